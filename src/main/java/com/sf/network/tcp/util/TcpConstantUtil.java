/*
 * Stores the TCP client's settings and server addresses in global and private preferences through
 * PreferenceManager, with ConcurrentHashMap caches in front. Settings are kept per name ("tcp",
 * "http", …) and per environment as versioned JSON strings. getConfigByCurrentEnv finds the
 * current env, takes the newest version and parses it; if that config is missing or cannot be
 * parsed, it drops that version and tries the next one. The typed getters read one key from that
 * JSON and return a TcpConstants default on any error. Address methods build InetSocketAddress
 * lists from stored carrier IP lists or built-in lists, and keep a per-network optimal address
 * with a timestamp. Writers update preferences and then clear the matching caches, and
 * initMainfestConfig must run first to fill TcpConstants and the app id.
 */
package com.sf.network.tcp.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sf.network.tcp.config.IpListConfig;
import com.sf.network.tcp.error.NetworkError;
import com.sf.utils.CommonConstans;
import com.sf.utils.LogUtils;
import com.sf.utils.ManifestUtils;
import com.sf.utils.NetworkUtils;
import com.sf.utils.SharedPrefUtils;
import com.sf.utils.StringUtils;
import com.sf.utils.niva.device.InfoUtil;
import com.sf.utils.niva.preference.PreferenceManager;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton: the one constant INSTANTCE owns every cache below, so all callers share one view
 * of the stored configuration.
 */
public enum TcpConstantUtil {
    INSTANTCE;

    /**
     * Private-preference key for the last address, kept as "host:port";
     * getInetSocketAddressFromPreference reads it and putInetSocketAddress2Preference writes it,
     * or clears it when given null.
     */
    public static final String INET_ADDR_KEY = "inet_addr_key";
    /**
     * The keys down to TCP_DEFAULT_WIFI_TIMEOUT_SLEEP are looked up in the parsed "tcp" config
     * JSON; the getters multiply timeout, heartbeat and sleep values by 1000 and buffer sizes by
     * 1024.
     */
    private static final String TCP_DEFAULT_CONN_TIMEOUT = "tcp_default_conn_timeout";
    private static final String TCP_DEFAULT_HEARTBEAT_TIMEOUT = "tcp_default_conn_timeout";
    private static final String TCP_DEFAULT_MAX_RETRIES = "tcp_default_max_retries";
    private static final String TCP_DEFAULT_BACKOFF_FACTOR = "tcp_default_backoff_factor";
    private static final String TCP_DEFAULT_2G_THREAD_COUNT = "tcp_default_2g_thread_count";
    private static final String TCP_DEFAULT_3G_THREAD_COUNT = "tcp_default_3g_thread_count";
    private static final String TCP_DEFAULT_4G_THREAD_COUNT = "tcp_default_4g_thread_count";
    private static final String TCP_DEFAULT_WIFI_THREAD_COUNT = "tcp_default_wifi_thread_count";
    private static final String TCP_DEFAULT_MOBILE_THREAD_COUNT = "tcp_default_mobile_thread_count";
    private static final String TCP_DEFAULT_2G_MAX_THREAD_COUNT = "tcp_default_2g_max_thread_count";
    private static final String TCP_DEFAULT_3G_MAX_THREAD_COUNT = "tcp_default_3g_max_thread_count";
    private static final String TCP_DEFAULT_4G_MAX_THREAD_COUNT = "tcp_default_4g_max_thread_count";
    private static final String TCP_DEFAULT_WIFI_MAX_THREAD_COUNT = "tcp_default_wifi_max_thread_count";
    private static final String TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT = "tcp_default_mobile_max_thread_count";
    private static final String TCP_DEFAULT_MOBILE_READ_TIMOUT = "tcp_default_mobile_read_timeout";
    private static final String TCP_DEFAULT_WIFI_READ_TIMOUT = "tcp_default_wifi_read_timeout";
    private static final String TCP_DEFAULT_REQUEST_TIMEOUT = "tcp_default_request_timeout";
    private static final String TCP_DEFAULT_READ_BUFFER_SIZE = "tcp_default_read_buffer_size";
    private static final String TCP_DEFAULT_WRITE_BUFFER_SIZE = "tcp_default_write_buffer_size";
    private static final String TCP_DEFAULT_WIFI_HEART = "tcp_default_wifi_heart";
    private static final String TCP_DEFAULT_MOBILE_HEART = "tcp_default_mobile_heart";
    private static final String TCP_DEFAULT_TRAFFIC_CLASS = "tcp_default_traffic_class";
    private static final String TCP_DEFAULT_WIFI_RESULT_QUEUE_COUNT = "tcp_default_wifi_queue_count";
    private static final String TCP_DEFAULT_MOBILE_RESULT_QUEUE_COUNT = "tcp_default_mobile_queue_count";
    private static final String TCP_DEFAULT_MOBILE_TIMEOUT_SLEEP = "tcp_default_mobile_timeout_sleep";
    private static final String TCP_DEFAULT_WIFI_TIMEOUT_SLEEP = "tcp_default_wifi_timeout_sleep";
    /**
     * Prefix of most global preference keys; being static final, it is computed once when the enum
     * class initializes, from TcpUtil.sAppId at that moment, and a later change to sAppId does not
     * alter it.
     */
    public static final String PREFIX = "teg_" + TcpUtil.sAppId;
    /**
     * CURRENT_ENV forms the env key; the carrier, CAP, DOMAIN and PORT suffixes are appended to
     * the PREFIX + env + "tcp" base that holds the address lists.
     */
    private static final String CURRENT_ENV = "current_env";
    private static final String CHINAMOBILE = "cmcc";
    private static final String UNICOM = "unicom";
    private static final String TELECOM = "telecom";
    private static final String CAP = "cap";
    private static final String DOMAIN = "domain";
    private static final String PORT = "port";
    private static final String TCP_DEFAULT_OPTIP_TIMEOUT = "tcp_default_optip_timeout";
    private static final String HTTP_REPORT_URL = "http_report_url";

    private static String DEBUG_ENABLED = null;
    private static String REPORT_ENABLED = null;
    private static String SERVICE_ENABLED = null;
    /**
     * Parsed config per name; when no version exists, an empty JSONObject is cached, so the
     * getters fall back to defaults without reading preferences again.
     */
    private Map<String, JSONObject> constantMap = new ConcurrentHashMap<>();
    /**
     * Current env per name, mirrored from the global preference PREFIX + "current_env" + name.
     */
    private Map<String, String> envMap = new ConcurrentHashMap<>();
    /**
     * Candidate address lists keyed by full preference key; filled lazily and shuffled in place on
     * each read.
     */
    private Map<String, List<InetSocketAddress>> ipMap = new ConcurrentHashMap<>();
    /**
     * Optimal address per network key (PREFIX + IP-or-MAC on wifi, ISP + network type on mobile);
     * an entry is loaded only while it is fresh.
     */
    private Map<String, InetSocketAddress> optIpMap = new ConcurrentHashMap<>();
    /**
     * Cached report string; an empty value means getReportConfigInfo rebuilds it on the next call.
     */
    private String reportConfigInfo = "";

    // imei, md (model), conf (name.env: version), patch
    public String getReportConfigInfo() {
        // The cached string is returned until setReportConfigInfo("") or one of the clear methods
        // empties it.
        if (!StringUtils.isEmpty(reportConfigInfo)) return reportConfigInfo;

        // The result has the shape {"imei":"…","md":"…","conf":{"tcp.env":7,…,"patch.online":1}}.
        // Each helper call adds its entry with a trailing comma, so the fixed patch entry closes
        // the list without a dangling comma.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"imei\":\"").append(InfoUtil.getIMEI(TcpUtil.sContext)).append("\",");
        sb.append("\"md\":\"").append(Build.MODEL).append("\",");
        sb.append("\"conf\":{");

        getReportConfigInfo(sb, "tcp");
        getReportConfigInfo(sb, "http");
        getReportConfigInfo(sb, "upload");
        getReportConfigInfo(sb, "download");
        sb.append("\"").append("patch").append(".")
                .append("online").append("\":").append(1);
        sb.append("}}");
        reportConfigInfo = sb.toString();
        return reportConfigInfo;
    }

    /**
     * Appends "name.env":version, using the current env of name and the newest version stored for
     * that env.
     */
    private void getReportConfigInfo(StringBuilder sb, String name) {
        String env = getCurrentEnv(name);
        String versions = getVersionsByNameEnv(name, env);
        String version = "0";

        // Only the first (newest) version counts: a list "7,6," gives 7, and an empty or missing
        // list gives 0. Either way the value is written unquoted.
        if (!StringUtils.isEmpty(versions)) version = versions.split(",")[0];
        sb.append("\"").append(name).append(".").append(env).append("\":").append(version).append(",");

    }

    /**
     * Fast path without the lock: a cached object is returned without touching preferences.
     */
    public JSONObject getConfigByCurrentEnv(String name) {
        if (constantMap.containsKey(name)) {
            try {
                return constantMap.get(name);
            } catch (Exception e) {
                constantMap.remove(name);
                return getConfigByCurrentEnv(name);
            }
        }
        // Misses are serialized on the class lock, which the preference readers below also take.
        // Java monitors are reentrant, so the nested calls and the recursive retry do not block
        // this thread.
        synchronized (TcpConstantUtil.class) {
            String envStr = getCurrentEnv(name);
            String versionStr = getVersionsByNameEnv(name, envStr);

            if (!StringUtils.isEmpty(versionStr)) {
                // The first entry is the newest, because putVersionByNameEnv always puts a new
                // version in front.
                String version = versionStr.split(",")[0];
                // Key order differs between the two stores: the version list lives under PREFIX +
                // name + env, but each config lives under PREFIX + env + name + version.
                String configStr = getConfigByNameEnvVersion(name, envStr, version);
                if (!StringUtils.isEmpty(configStr)) {
                    try {
                        JSONObject config = new JSONObject(configStr);
                        constantMap.put(name, config);
                        return config;
                    } catch (JSONException e) {
                        LogUtils.e(e, "new jsonobject error!");
                        // An unparsable config is handled the same as a missing one; see the
                        // rollback below.
                        return rollbackConfigByVersion(name, envStr, versionStr, version);
                    }
                } else {
                    // A missing config drops that version and retries. For example, versions
                    // "3,2," with no config for 3 are rewritten to "2,", and version 2 is tried
                    // next. This repeats until the list is empty, where initConstants ends the
                    // recursion.
                    return rollbackConfigByVersion(name, envStr, versionStr, version);
                }
            } else {
                // No version is stored: an empty object is cached, so every getter's getInt or
                // getString throws and returns its TcpConstants default.
                return initConstants(name);
            }
        }
    }

    /**
     * Caches and returns an empty config; nothing is written to preferences.
     */
    private JSONObject initConstants(String name) {
        JSONObject object = new JSONObject();
        constantMap.put(name, object);
        return object;
    }

    private JSONObject rollbackConfigByVersion(String name, String env, String versionStr, String version) {
        // The shortened list is written to preferences, so the dropped version stays dropped after
        // a restart.
        String newVersionStr = removeVersion(versionStr, version);

        putVersionsByNameEnv(name, env, newVersionStr);
        return getConfigByCurrentEnv(name);
    }

    /**
     * Rebuilds the comma list without version and without empty entries, and keeps a trailing
     * comma whenever anything remains: ("3,2,1,", "2") gives "3,1,", and ("", "x") gives "".
     */
    private static String removeVersion(String versionStr, String version) {
        StringBuilder sb = new StringBuilder();
        for (String v : versionStr.split(",")) {
            if (v.isEmpty() || v.equals(version)) continue;
            sb.append(v).append(",");
        }
        return sb.toString();
    }

    /**
     * Returns the cached env, or reads it from preferences and caches it. Any exception returns
     * CommonConstans.DEFAULT_ENV.
     */
    public String getCurrentEnv(String name) {
        try {
            if (envMap.containsKey(name)) {
                try {
                    return envMap.get(name);
                } catch (Exception e) {
                    envMap.remove(name);
                    return getCurrentEnv(name);
                }
            }

            // If the stored value is null, ConcurrentHashMap.put throws NullPointerException. The
            // outer catch then returns the default env and nothing is cached, so the next call
            // reads preferences again.
            String envStr = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(PREFIX + CURRENT_ENV + name);
            envMap.put(name, envStr);
            return envMap.get(name);
        } catch (Exception e) {
        }
        return CommonConstans.DEFAULT_ENV;
    }

    /**
     * Returns false for an empty name or an unchanged env; otherwise it stores the new env and
     * drops all in-memory caches. It returns true only for "tcp" or "all", after those also clear
     * the stored optimal addresses.
     */
    public boolean putCurrentEnv(String name, String newEnv) throws Exception {
        if (StringUtils.isEmpty(name)) return false;
        String envStr = getCurrentEnv(name);
        LogUtils.d("envStr" + envStr);
        // newEnv must be non-null, because equals is called on it.
        if (newEnv.equals(envStr)) return false;
        PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(PREFIX + CURRENT_ENV + name, newEnv);
        envMap.remove(name);
        // The whole cache set is flushed, not only the entry for name, so the report string,
        // configs and address lists that depend on env are all rebuilt.
        clear4ChangeEnv();
        if (!"tcp".equals(name) && !"all".equals(name)) return false;
        clearOptimalInetSocketAddress();
        return true;
    }

    /**
     * Returns the comma list of versions for name and env, newest first, or "" if the read throws.
     */
    public String getVersionsByNameEnv(String name, String env) {
        synchronized (TcpConstantUtil.class) {
            String config = "";
            try {
                config = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(PREFIX + name + env);
            } catch (Exception e) {
                LogUtils.e(e, "get env,name and version config error!");
            }
            return config;
        }
    }

    /**
     * Moves newVersion to the front and drops any earlier copy: "2,1," plus 3 gives "3,2,1,",
     * "2,1," plus 1 gives "1,2,", and an empty list plus 3 gives "3,". It does not take the class
     * lock itself; putConfigByNameEnvVersion calls it while holding that lock. Returns 0, or -1 on
     * failure.
     */
    public int putVersionByNameEnv(String name, String env, String newVersion) {
        try {
            String versionStr = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(PREFIX + name + env);
            versionStr = StringUtils.isEmpty(versionStr) ? "" : versionStr;
            versionStr = removeVersion(versionStr, newVersion);
            versionStr = newVersion + "," + versionStr;
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(PREFIX + name + env, versionStr);
            return 0;
        } catch (Exception e) {
            LogUtils.e(e, "put the env&name's version info error!");
        }
        return -1;
    }

    /**
     * Overwrites the whole version list as given; rollback passes the list with its failed version
     * already removed.
     */
    public int putVersionsByNameEnv(String name, String env, String newVersionStr) {
        try {
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(PREFIX + name + env, newVersionStr);
            return 0;
        } catch (Exception e) {
            LogUtils.e(e, "put the env&name's version info error!");
        }
        return -1;
    }

    /**
     * Writes only when the stored list contains newVersion followed by a comma. removeVersion then
     * drops exact matches only, and 0 is returned whether or not anything was removed.
     */
    public int delVersionByNameEnv(String name, String env, String newVersion) {
        try {
            String versionStr = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(PREFIX + name + env);
            if (!StringUtils.isEmpty(versionStr) && versionStr.contains(newVersion + ",")) {
                versionStr = removeVersion(versionStr, newVersion);
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(PREFIX + name + env, versionStr);
            }
            return 0;
        } catch (Exception e) {
            LogUtils.e(e, "put the env&name's version info error!");
        }
        return -1;
    }

    /**
     * Returns the raw JSON string of one config version, or "" if the read throws.
     */
    public String getConfigByNameEnvVersion(String name, String env, String version) {
        synchronized (TcpConstantUtil.class) {
            String config = "";
            try {
                config = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(PREFIX + env + name + version);
            } catch (Exception e) {
                LogUtils.e(e, "get env,name and version config error!");
            }
            return config;
        }
    }

    /**
     * Any empty argument returns -1. The config is stored before its version is recorded as
     * newest, so a failed store never adds the version. The cached parsed object is left alone;
     * the new version is parsed only after clear4ChangeConfig(name) or an env change.
     */
    public int putConfigByNameEnvVersion(String name, String env, String version, String config) {
        synchronized (TcpConstantUtil.class) {
            try {
                if (StringUtils.isEmpty(name)
                        || StringUtils.isEmpty(env) || StringUtils.isEmpty(version) || StringUtils.isEmpty(config)) {
                    return -1;
                }
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(PREFIX + env + name + version, config);
            } catch (Exception e) {
                LogUtils.e(e, "put env,name and version config error!");
                return -1;
            }
            return putVersionByNameEnv(name, env, version);
        }
    }

    /**
     * Each getter below reads one key from the "tcp" config. On any exception, such as a missing
     * key or a non-numeric value, it returns the TcpConstants default.
     */
    public int getTcpTrafficClass() {
        try {
            return getConstantByTcp().getInt(TCP_DEFAULT_TRAFFIC_CLASS);
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_TRAFFIC_CLASS;
    }

    public int getTcpWriteBufferSize() {
        try {
            // A stored 8 becomes 8 * 1024 = 8192.
            return getConstantByTcp().getInt(TCP_DEFAULT_WRITE_BUFFER_SIZE) * 1024;
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_WRITE_BUFFER_SIZE;
    }

    public int getTcpReadBufferSize() {
        try {
            return getConstantByTcp().getInt(TCP_DEFAULT_READ_BUFFER_SIZE) * 1024;
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_READ_BUFFER_SIZE;
    }

    public int getTcpDefaultTimeoutSleep() {
        try {
            // Wifi is checked before mobile. When neither is connected, no exception occurs and
            // the mobile default at the end is returned. A stored value of 5 becomes 5000.
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_TIMEOUT_SLEEP) * 1000;

            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_TIMEOUT_SLEEP) * 1000;
        } catch (Exception e) {
            // The fallback repeats the connection checks to pick the matching default.
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_WIFI_TIMEOUT_SLEEP;
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_MOBILE_TIMEOUT_SLEEP;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_TIMEOUT_SLEEP;
    }

    public int getTcpHeartSecond() {
        try {
            // A wifi heartbeat of 30 becomes 30000; the default branches follow the same order as
            // the timeout sleep.
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_HEART) * 1000;

            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_HEART) * 1000;
        } catch (Exception e) {
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_WIFI_HEART;
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_MOBILE_HEART;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_HEART;
    }

    public int getTcpResultQueueCount() {
        try {
            // Queue counts are returned unscaled, unlike the timeouts.
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_RESULT_QUEUE_COUNT);

            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_RESULT_QUEUE_COUNT);
        } catch (Exception e) {
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_WIFI_RESULT_QUEUE_COUNT;
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return TcpConstants.TCP_DEFAULT_MOBILE_RESULT_QUEUE_COUNT;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_RESULT_QUEUE_COUNT;
    }

    // network types: 10 wifi, 1/2 mobile, 3 2G, 4 3G, 5 4G
    public int getTcpDefaultThreadCount() {
        // NetworkUtils reports the type codes listed in the comment above.
        int type = NetworkUtils.getActiveNetworkType(TcpUtil.sContext);
        try {
            // Type -1 is thrown as a NetworkError only to jump to the default switch. A type
            // outside the listed cases matches neither switch and returns the mobile default.
            if (type == -1) throw new NetworkError(10109, "tcp unknow network type!");
            switch (type) {
                case 1:
                case 2:
                    return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_THREAD_COUNT);
                case 10:
                    return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_THREAD_COUNT);
                case 3:
                    return getConstantByTcp().getInt(TCP_DEFAULT_2G_THREAD_COUNT);
                case 4:
                    return getConstantByTcp().getInt(TCP_DEFAULT_3G_THREAD_COUNT);
                case 5:
                    return getConstantByTcp().getInt(TCP_DEFAULT_4G_THREAD_COUNT);
            }
        } catch (Exception e) {
        }
        // Same mapping, with built-in defaults; reached on -1, on a missing or non-integer config
        // key, or on an unlisted type.
        switch (type) {
            case -1:
                return TcpConstants.TCP_DEFAULT_MOBILE_THREAD_COUNT;
            case 1:
            case 2:
                return TcpConstants.TCP_DEFAULT_MOBILE_THREAD_COUNT;
            case 10:
                return TcpConstants.TCP_DEFAULT_WIFI_THREAD_COUNT;
            case 3:
                return TcpConstants.TCP_DEFAULT_2G_THREAD_COUNT;
            case 4:
                return TcpConstants.TCP_DEFAULT_3G_THREAD_COUNT;
            case 5:
                return TcpConstants.TCP_DEFAULT_4G_THREAD_COUNT;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_THREAD_COUNT;
    }


    /**
     * 最大线程数
     */
    public int getTcpMaxThreadCount() {
        // Mirrors getTcpDefaultThreadCount, with the max-count keys and defaults.
        int type = NetworkUtils.getActiveNetworkType(TcpUtil.sContext);
        try {
            if (type == -1) throw new NetworkError(10109, "tcp unknow network type!");
            switch (type) {
                case 1:
                case 2:
                    return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT);
                case 10:
                    return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_MAX_THREAD_COUNT);
                case 3:
                    return getConstantByTcp().getInt(TCP_DEFAULT_2G_MAX_THREAD_COUNT);
                case 4:
                    return getConstantByTcp().getInt(TCP_DEFAULT_3G_MAX_THREAD_COUNT);
                case 5:
                    return getConstantByTcp().getInt(TCP_DEFAULT_4G_MAX_THREAD_COUNT);
            }
        } catch (Exception e) {
        }
        switch (type) {
            case -1:
                return TcpConstants.TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT;
            case 1:
            case 2:
                return TcpConstants.TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT;
            case 10:
                return TcpConstants.TCP_DEFAULT_WIFI_MAX_THREAD_COUNT;
            case 3:
                return TcpConstants.TCP_DEFAULT_2G_MAX_THREAD_COUNT;
            case 4:
                return TcpConstants.TCP_DEFAULT_3G_MAX_THREAD_COUNT;
            case 5:
                return TcpConstants.TCP_DEFAULT_4G_MAX_THREAD_COUNT;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_MAX_THREAD_COUNT;
    }

    public int getTcpDefaultReadTimeout() {
        try {
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_WIFI_READ_TIMOUT) * 1000;
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return getConstantByTcp().getInt(TCP_DEFAULT_MOBILE_READ_TIMOUT) * 1000;
        } catch (Exception e) {
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_WIFI_READ_TIMOUT;
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_MOBILE_READ_TIMOUT;
        }
        return TcpConstants.TCP_DEFAULT_MOBILE_READ_TIMOUT;
    }

    public int getTcpDefaultConnTimeout() {
        try {
            // One config value covers all networks. Only the fallback looks at the network: mobile
            // gets the mobile default, and wifi or no network gets the wifi default.
            return getConstantByTcp().getInt(TCP_DEFAULT_CONN_TIMEOUT) * 1000;
        } catch (Exception e) {
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) return TcpConstants.TCP_DEFAULT_MOBILE_CONN_TIMOUT;
            return TcpConstants.TCP_DEFAULT_WIFI_CONN_TIMOUT;
        }
    }

    public int getTcpDefaultHeartBeatTimeout() {
        try {
            // A stored value is multiplied by 1000. The fallback picks the mobile default when
            // mobile is connected, and the wifi one otherwise.
            return getConstantByTcp().getInt(TCP_DEFAULT_HEARTBEAT_TIMEOUT) * 1000;
        } catch (Exception e) {
            if (NetworkUtils.isMobileConnected(TcpUtil.sContext))
                return TcpConstants.TCP_DEFAULT_MOBILE_HEARTBEAT_TIMOUT;
            return TcpConstants.TCP_DEFAULT_WIFI_HEARTBEAT_TIMOUT;
        }
    }

    public int getTcpDefaultTimeout() {
        try {
            return getConstantByTcp().getInt(TCP_DEFAULT_REQUEST_TIMEOUT) * 1000;
        } catch (Exception e) {
            // The network type is checked only on fallback. Wifi, 2G, 3G and 4G have their own
            // defaults; any other type, including 1, 2 and -1, leaves the switch and gets the
            // OTHER default.
            int type = NetworkUtils.getActiveNetworkType(TcpUtil.sContext);
            switch (type) {
                case 10:
                    return TcpConstants.TCP_DEFAULT_WIFI_TIMEOUT;
                case 3:
                    return TcpConstants.TCP_DEFAULT_2G_TIMEOUT;
                case 4:
                    return TcpConstants.TCP_DEFAULT_3G_TIMEOUT;
                case 5:
                    return TcpConstants.TCP_DEFAULT_4G_TIMEOUT;
            }
        }
        return TcpConstants.TCP_DEFAULT_OTHER_TIMEOUT;
    }

    public int getTcpDefaultMaxRetries() {
        try {
            return getConstantByTcp().getInt(TCP_DEFAULT_MAX_RETRIES);
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_MAX_RETRIES;
    }

    public int getTcpDefaultConnMaxRetries() {
        try {
            // Reads the same config key as getTcpDefaultMaxRetries; only the default differs.
            return getConstantByTcp().getInt(TCP_DEFAULT_MAX_RETRIES);
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_CONN_MAX_RETRIES;
    }

    public float getTcpDefaultBackoffFactor() {
        try {
            // The value is read as a string and parsed, so anything that is not a float string
            // ends in the default.
            String backoffFactor = getConstantByTcp().getString(TCP_DEFAULT_BACKOFF_FACTOR);
            return Float.parseFloat(backoffFactor);
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_BACKOFF_FACTOR;
    }

    public int getTcpDefaultOptipTimeout() {
        try {
            // Returned unscaled; getOptimalInetSocketAddress compares it directly with an age in
            // milliseconds.
            return getConstantByTcp().getInt(TCP_DEFAULT_OPTIP_TIMEOUT);
        } catch (Exception e) {
        }
        return TcpConstants.TCP_DEFAULT_OPTIP_TIMEOUT;
    }

    /**
     * Every tcp getter resolves through getConfigByCurrentEnv, so they share its cache and its
     * version rollback.
     */
    private JSONObject getConstantByTcp() {
        return getConfigByCurrentEnv("tcp");
    }

    public String getHttpReportUrl() {
        try {
            // Report URL from the "http" config; the built-in URL is returned when the key is
            // absent.
            return getConstantByHttp().getString(HTTP_REPORT_URL);
        } catch (Exception e) {
        }
        return TcpConstants.HTTP_REPORT_URL;
    }

    private JSONObject getConstantByHttp() {
        return getConfigByCurrentEnv("http");
    }

    /**
     * The lookup key depends on the connection: PREFIX + IP-or-MAC on wifi, ISP + network type on
     * mobile, without PREFIX. Returns null when neither is connected, when nothing fresh is
     * stored, or on error.
     */
    public InetSocketAddress getOptimalInetSocketAddress() {
        try {
            if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) {
                String ssid = NetworkUtils.getIpOrMac(TcpUtil.sContext);
                StringBuilder sb = new StringBuilder(32);
                sb.append(PREFIX).append(ssid);
                return getOptimalInetSocketAddress(sb.toString());
            } else if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) {
                StringBuilder sb = new StringBuilder(32);
                sb.append(NetworkUtils.getIsp(TcpUtil.sContext)).append(NetworkUtils.getActiveNetworkType(TcpUtil.sContext));
                return getOptimalInetSocketAddress(sb.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e, "get optimal inetSocketAddress error!");
        }
        return null;
    }

    private InetSocketAddress getOptimalInetSocketAddress(String name) throws Exception {
        if (!optIpMap.containsKey(name)) {
            String ipAndPort = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(name);
            if (!StringUtils.isEmpty(ipAndPort)) {
                String[] ipAndPorts = ipAndPort.split(",");
                // The stored value is "host,port,timestampMillis", and it is cached only if
                // younger than the optip timeout. With a timeout of 5000, a value saved at t is
                // used at t+4000, but ignored at t+6000 and read again from preferences on every
                // later call. Once cached, its age is not checked again.
                if ((System.currentTimeMillis() - Long.parseLong(ipAndPorts[2])) < getTcpDefaultOptipTimeout())
                    optIpMap.put(name, new InetSocketAddress(ipAndPorts[0], Integer.parseInt(ipAndPorts[1])));
            }
        }
        return optIpMap.get(name);
    }

    /**
     * Writes "ip,port,now" under the wifi key, the mobile key, or both if both report connected.
     * getAddress() is dereferenced, so the address must be resolved.
     */
    public void putOptimalInetSocketAddress(InetSocketAddress inetSocketAddress) throws Exception {
        StringBuilder name = new StringBuilder();
        if (NetworkUtils.isWifiConnected(TcpUtil.sContext)) {
            name = new StringBuilder(32);
            name.append(PREFIX).append(NetworkUtils.getIpOrMac(TcpUtil.sContext));
            StringBuilder sb = new StringBuilder(64);
            sb.append(inetSocketAddress.getAddress().getHostAddress()).append(",");
            sb.append(inetSocketAddress.getPort()).append(",");
            sb.append(System.currentTimeMillis());// 增加时间戳
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name.toString(), sb.toString());
        }
        if (NetworkUtils.isMobileConnected(TcpUtil.sContext)) {
            name = new StringBuilder(32);
            name.append(NetworkUtils.getIsp(TcpUtil.sContext)).append(NetworkUtils.getActiveNetworkType(TcpUtil.sContext));
            StringBuilder sb = new StringBuilder(64);
            sb.append(inetSocketAddress.getAddress().getHostAddress()).append(",");
            sb.append(inetSocketAddress.getPort()).append(",");
            sb.append(System.currentTimeMillis());// 增加时间戳
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name.toString(), sb.toString());
        }
        // Only the entry for the last key built is dropped: the mobile key when both are
        // connected, and an empty key when neither is. The next get then reloads it with the new
        // timestamp.
        optIpMap.remove(name.toString());
    }

    /**
     * Blanks the wifi and mobile keys for the current network, which the getter treats as nothing
     * stored, and empties the whole in-memory map.
     */
    public void clearOptimalInetSocketAddress() {
        try {
            StringBuilder sb = new StringBuilder(32);
            sb.append(PREFIX).append(NetworkUtils.getIpOrMac(TcpUtil.sContext));
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(sb.toString(), "");

            sb = new StringBuilder(32);
            sb.append(NetworkUtils.getIsp(TcpUtil.sContext)).append(NetworkUtils.getActiveNetworkType(TcpUtil.sContext));
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(sb.toString(), "");
            // 删除(各环境都被清空)
            optIpMap.clear();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e, "clear optimal inetsocketaddress error");
        }
    }

    public void addBlackIntetSocketAddress(InetSocketAddress inetSocketAddress) {

        if(inetSocketAddress == null) return;

        try {
            // Entries are "ip:port" strings. The address is saved, the list is read back, and the
            // address is saved again if the list lacks it; both outcomes are logged.
            String ipport = inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort();

            SharedPrefUtils.addBlackIpList(TcpUtil.sContext, ipport);

            boolean isBlack = false;
            for (String blackip: TcpConstantUtil.INSTANTCE.getBlackIps()) {
                if(blackip.equals(ipport)){
                    isBlack = true;
                    break;
                }
            }
            if(!isBlack) {
                LogUtils.d("black-re-save:%s", ipport);
                SharedPrefUtils.addBlackIpList(TcpUtil.sContext, ipport);
            }else{
                LogUtils.d("black-save-success:%s", ipport);
            }
        } catch (Exception e) {
            LogUtils.d("black-save-err:%s", e.getMessage());
        }
    }
    public void clearBlackIntetSocketAddress(){
        // Clears only the blacklist in SharedPrefUtils; the caches here are untouched.
        SharedPrefUtils.clearBlackIpList(TcpUtil.sContext);
    }

    public ArrayList<String> getBlackIps(){
        return SharedPrefUtils.getBlackIpList(TcpUtil.sContext);
    }
    /**
     * 传入地址与当前最优地址不一致时，重新赋值
     */
    public boolean redirectOptimalInetSocketAddress(InetSocketAddress inetSocketAddress) throws Exception {
        try {
            InetSocketAddress optimalAddress = getOptimalInetSocketAddress();
            // Compares host names and ports. getHostName() may do a reverse lookup on an address
            // created from an IP. A match returns false, and nothing is written.
            if (optimalAddress != null && optimalAddress.getHostName().equals(inetSocketAddress.getHostName())
                    && optimalAddress.getPort() == inetSocketAddress.getPort()) {
                return false;
            }
            String name;
            name = PREFIX + NetworkUtils.getIpOrMac(TcpUtil.sContext);
            // The host name, not the IP, is written under both the wifi and the mobile key,
            // whichever network is active. The map is then cleared, so the next get reads the new
            // value with its fresh timestamp. Any Throwable returns false.
            String value = inetSocketAddress.getHostName() + "," + inetSocketAddress.getPort() +
                    "," + System.currentTimeMillis();
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name, value);
            name = new StringBuilder(32).append(NetworkUtils.getIsp(TcpUtil.sContext))
                    .append(NetworkUtils.getActiveNetworkType(TcpUtil.sContext)).toString();
            PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name, value);

            optIpMap.clear();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e, "clear optimal inetsocketaddress error");
            return false;
        }
        return true;
    }

    public List<InetSocketAddress> getCachedInetSocketAddress() {
        List<InetSocketAddress> inetSocketAddresses = new ArrayList<>();
        // Base key PREFIX + env + "tcp". The suffixes port, cmcc, unicom, telecom, cap and domain
        // hold comma lists written by putCachedInetSocketAddress.
        String name = PREFIX + getCurrentEnv("tcp") + "tcp";
        List<String> ports = TcpConstants.PORTS;
        try {
            // A stored port list replaces TcpConstants.PORTS for every carrier list and for the
            // domain list.
            String port = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(name + PORT);
            if (!StringUtils.isEmpty(port)) {
                ports = new ArrayList<>();
                String[] portarr = port.split(",");
                for (String porti : portarr) {
                    ports.add(porti);
                }
            }
            List<InetSocketAddress> list;
            // Lists are joined in carrier order; each is shuffled within itself, but never across
            // carriers.
            list = getCachedInetSocketAddress(name + CHINAMOBILE, ports, TcpConstants.CHINAMOBILE_IPLIST);
            if (list != null) {
                inetSocketAddresses.addAll(list);
            }
            list = getCachedInetSocketAddress(name + UNICOM, ports, TcpConstants.UNICOM_IPLIST);
            if (list != null) {
                inetSocketAddresses.addAll(list);
            }
            list = getCachedInetSocketAddress(name + TELECOM, ports, TcpConstants.TELECOM_IPLIST);
            if (list != null) {
                inetSocketAddresses.addAll(list);
            }
            list = getCachedInetSocketAddress(name + CAP, ports, TcpConstants.CAP_IPLIST);
            if (list != null) {
                inetSocketAddresses.addAll(list);
            }
            // 取到ip就直接返回
            if (inetSocketAddresses.size() > 0) {
                return inetSocketAddresses;
            }

        } catch (Exception e) {
            // An exception while gathering also falls through to the domain list.
            LogUtils.e(e, "get cached InetSocketAddress error!");
        }
        // 如果未取到ip,就取域名
        return getCachedInetSocketAddress(name + DOMAIN, ports, TcpConstants.DOMAIN);
    }

    /**
     * Matches by "ip:port" text and logs every entry visited up to the match. Because the return
     * sits in finally, any exception yields the result found so far.
     */
    private boolean checkIsExist(List<InetSocketAddress> inetAddresses, InetSocketAddress checkInetAddress) {
        boolean result = false;
        try {
            String hostname = checkInetAddress.getAddress().getHostAddress() + ":" + checkInetAddress.getPort();

            try{
                StringBuffer sbuf = new StringBuffer();
                for (InetSocketAddress ip : inetAddresses) {
                    String iport = ip.getAddress().getHostAddress() + ":" + ip.getPort();
                    sbuf.append(iport+",");
                    if(iport.equals(hostname)){
                        result = true;
                        break;
                    }
                }
                LogUtils.d("black-ip-wifi-checkcheck:%s",sbuf.toString());
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }

    }


    /**
     * The built-in rows are always parsed, but they are used only when the key has no stored list.
     */
    public List<InetSocketAddress> getCachedInetSocketAddress(String name, List<String> ports, String[][] host) {
        List<InetSocketAddress> hostList = parseToInetSocketAddress(host);
        if (!ipMap.containsKey(name)) {
            List<InetSocketAddress> remoteHostList = null;
            try {
                String ip = PreferenceManager.getInstantce(TcpUtil.sContext).getGlobal(name);
                if (!StringUtils.isEmpty(ip)) {
                    remoteHostList = new ArrayList<>();
                    List<String> ips = Arrays.asList(ip.split(","));

                    // Every stored IP is paired with every port, grouped by port: ips "a,b" with
                    // ports ["80","443"] give a:80, b:80, a:443, b:443.
                    for (String port : ports) {
                        for (String host2 : ips) {
                            InetSocketAddress inetAddr = new InetSocketAddress(host2, Integer.parseInt(port));
                            remoteHostList.add(inetAddr);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e, "get cached %s InetSocketAddress error!", name);
            }
            // If nothing is stored, or the read throws before the list exists, the built-in rows
            // are cached. If parsing fails partway, the entries built so far are cached. Either
            // way the entry stays until ipMap is cleared.
            if (remoteHostList != null) {
                ipMap.put(name, remoteHostList);
            } else {
                ipMap.put(name, hostList);
            }
        }
        // The cached list itself is shuffled and returned, so callers share it and its order
        // changes on each call.
        Collections.shuffle(ipMap.get(name));
        return ipMap.get(name);
    }

    public InetSocketAddress getInetSocketAddressFromPreference() {
        String json = "";
        try {
            json = PreferenceManager.getInstantce(TcpUtil.sContext).getPrivate(INET_ADDR_KEY);
        } catch (Exception e) {
            LogUtils.e(e, "get cached InetSocketAddress from Preference error!");
        }
        // Only "host:port" with exactly two parts is accepted; other shapes, including IPv6
        // literals with extra colons, return null. A non-numeric port throws NumberFormatException
        // to the caller.
        if (json != null) {
            String[] arr = json.split(":");
            if (arr.length == 2) {
                int port = Integer.parseInt(arr[1]);
                InetSocketAddress currentAdd = new InetSocketAddress(arr[0], port);
                return currentAdd;
            }
        }
        return null;
    }

    public boolean putInetSocketAddress2Preference(String address) {
        boolean result = false;
        try {
            // Returns the result of the preference write, or false on exception; clear4ChangeIPs
            // passes null to clear the key.
            result = PreferenceManager.getInstantce(TcpUtil.sContext).putPrivate(INET_ADDR_KEY, address);
        } catch (Exception e) {
            LogUtils.e(e, "put cached InetSocketAddress into Preference error!");
        }
        return result;
    }

    /**
     * Each row is {host, port}; null or empty input gives an empty list.
     */
    private List<InetSocketAddress> parseToInetSocketAddress(String[][] host) {
        List<InetSocketAddress> ipList = new ArrayList<>();
        if (host != null && host.length > 0) {
            for (String[] s : host) {
                InetSocketAddress inetAddr = new InetSocketAddress(s[0], Integer.parseInt(s[1]));
                ipList.add(inetAddr);
            }
        }

        return ipList;
    }

    /**
     * Stores each non-empty carrier, cap and domain list under name + key. For the lists to be
     * read, name must be the PREFIX + env + "tcp" base used by getCachedInetSocketAddress().
     * Missing keys leave the old value in place.
     */
    public void putCachedInetSocketAddress(String name, JSONObject newInfos) throws Exception {
        if (newInfos.has(CHINAMOBILE)) {
            String newIps = newInfos.getString(CHINAMOBILE);
            if (!StringUtils.isEmpty(newIps)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + CHINAMOBILE, newIps);
            }
        }
        if (newInfos.has(UNICOM)) {
            String newIps = newInfos.getString(UNICOM);
            if (!StringUtils.isEmpty(newIps)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + UNICOM, newIps);
            }
        }
        if (newInfos.has(TELECOM)) {
            String newIps = newInfos.getString(TELECOM);
            if (!StringUtils.isEmpty(newIps)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + TELECOM, newIps);
            }
        }
        if (newInfos.has(CAP)) {
            String newIps = newInfos.getString(CAP);
            if (!StringUtils.isEmpty(newIps)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + CAP, newIps);
            }
        }
        if (newInfos.has(DOMAIN)) {
            String newIps = newInfos.getString(DOMAIN);
            if (!StringUtils.isEmpty(newIps)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + DOMAIN, newIps);
            }
        }
        // Drops address lists, optimal addresses and the last stored address. ipMap is rebuilt
        // lazily on the next read, which then sees the port written below.
        clear4ChangeIPs();
        if (newInfos.has(PORT)) {
            String port = newInfos.getString(PORT);
            if (!StringUtils.isEmpty(port)) {
                PreferenceManager.getInstantce(TcpUtil.sContext).putGlobal(name + PORT, port);
            }
        }
        LogUtils.d("updateIps" + newInfos.toString());
    }

    public void setReportConfigInfo(String reportConfigInfo) {
        this.reportConfigInfo = reportConfigInfo;
    }

    /**
     * 根据网络环境取心跳间隔([min,max))
     */
    public int getTcpMinHeartSecond() {
        int type = NetworkUtils.getActiveNetworkType(TcpUtil.sContext);
        // Wifi, 3G and 4G share the OTHER bounds; 2G and every other type, including mobile 1/2
        // and -1, use the 2G bounds.
        switch (type) {
            case 10:
                return TcpConstants.TCP_MIN_OTHER_HEART;
            case 3:
                return TcpConstants.TCP_MIN_2G_HEART;
            case 4:
                return TcpConstants.TCP_MIN_OTHER_HEART;
            case 5:
                return TcpConstants.TCP_MIN_OTHER_HEART;
            default:
                return TcpConstants.TCP_MIN_2G_HEART;
        }
    }

    public int getTcpMaxHeartSecond() {
        int type = NetworkUtils.getActiveNetworkType(TcpUtil.sContext);
        // Same mapping as the min bound.
        switch (type) {
            case 10:
                return TcpConstants.TCP_MAX_OTHER_HEART;
            case 3:
                return TcpConstants.TCP_MAX_2G_HEART;
            case 4:
                return TcpConstants.TCP_MAX_OTHER_HEART;
            case 5:
                return TcpConstants.TCP_MAX_OTHER_HEART;
            default:
                return TcpConstants.TCP_MAX_2G_HEART;
        }
    }

    /**
     * Drops one parsed config, so the next getter parses the newest stored version.
     */
    public void clear4ChangeConfig(String name) {
        constantMap.remove(name);
        setReportConfigInfo(""); // 清空后,信息就变化了哦
    }

    /**
     * Only in-memory state is dropped; preferences keep their values and are read again lazily.
     */
    public void clear4ChangeEnv() {
        envMap.clear();
        setReportConfigInfo(""); // 清空后,信息就变化了哦
        constantMap.clear();
        ipMap.clear();
        optIpMap.clear();
    }

    public void clear4ChangeIPs() {
        ipMap.clear();
        clearOptimalInetSocketAddress();
        putInetSocketAddress2Preference(null);
    }

    /**
     * Also sets the three flags to "" rather than back to their initial null.
     */
    public void clear() {
        setReportConfigInfo("");
        constantMap.clear();
        envMap.clear();
        optIpMap.clear();
        ipMap.clear();
        DEBUG_ENABLED = "";
        REPORT_ENABLED = "";
        SERVICE_ENABLED = "";
    }

    public void initMainfestConfig(final Context context) {
        // Each built-in list is filled only while unset, so later calls keep the first values.
        // Call this before the address getters, which fall back to these lists and to PORTS.
        if (TcpConstants.DOMAIN == null) {
            String[][] config = ManifestUtils.splieConfigAddrs(IpListConfig.DOMAIN_HOST);
            TcpConstants.DOMAIN = config;
        }
        if (TcpConstants.PORTS == null) {
            List<String> portsList = new ArrayList<>();
            if (!TextUtils.isEmpty(IpListConfig.PORTS)) {
                String[] ports = IpListConfig.PORTS.split(",");
                for (String p : ports) {
                    portsList.add(p);
                }
            }
            TcpConstants.PORTS = portsList;
        }
        if (TcpConstants.CHINAMOBILE_IPLIST == null) {
            String[][] config = ManifestUtils.splieConfigAddrs(IpListConfig.CHINAL_MOBILE_HOST);
            TcpConstants.CHINAMOBILE_IPLIST = config;
        }
        if (TcpConstants.UNICOM_IPLIST == null) {
            String[][] config = ManifestUtils.splieConfigAddrs(IpListConfig.UNICOM_HOST);
            TcpConstants.UNICOM_IPLIST = config;
        }
        if (TcpConstants.TELECOM_IPLIST == null) {
            String[][] config = ManifestUtils.splieConfigAddrs(IpListConfig.TELECOM_HOST);
            TcpConstants.TELECOM_IPLIST = config;
        }
        if (TcpConstants.CAP_IPLIST == null) {
            String[][] config = ManifestUtils.splieConfigAddrs(IpListConfig.CAP_HOST);
            TcpConstants.CAP_IPLIST = config;
        }
        if (TcpConstants.TEST_IPLIST == null) {
            // DEBUG_HOST is split on ':' into its parts.
            String[] config = IpListConfig.DEBUG_HOST.split(":");
            TcpConstants.TEST_IPLIST = config;
        }
        if (TextUtils.isEmpty(TcpConstants.TCP_DEFAULT_CLIENT_NAME)) {
            TcpConstants.TCP_DEFAULT_CLIENT_NAME = context.getPackageName();
        }
        // The app id must be positive after the manifest is read; otherwise a RuntimeException is
        // thrown.
        if (TcpUtil.sAppId <= 0) {
            TcpUtil.sAppId = ManifestUtils.getAppId(context);
            if (TcpUtil.sAppId <= 0) {
                throw new RuntimeException("please make sure the AndroidManifest.xml file AppId is not null");
            }
        }
    }
}
