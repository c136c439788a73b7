/*
 * Runs the push connection as a started-and-bound Android service. Callers go through
 * bindNetWorkService, which packs the init config into a cached intent, starts the service and
 * binds to it. onStartCommand copies those extras into process-wide statics (debug flags, host
 * lists, context), builds the HTTP manager and opens the TCP channel if none is connected. Bound
 * clients then reach the mBinder stub, whose request methods forward to TcpUtil only while the
 * channel reports available. reConn swaps the release hosts and forces a reconnect, and onDestroy
 * closes the channel and drops the cached intent.
 */
package com.sf.network.tcp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sf.SfInitConfig;
import com.sf.andlib.log.FileLogFactory;
import com.sf.keepalive.KeepAliveUtils;
import com.sf.network.http.HttpConfig;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.tcp.address.ConfigHosts;
import com.sf.network.tcp.address.HostManagerProxy;
import com.sf.network.tcp.address.UniteConfigHosts;
import com.sf.network.tcp.config.IpListConfig;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;
import com.sf.utils.ManifestUtils;
import com.sf.utils.StringUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class SfPushService extends Service {

    private static final String TAG = "TAG_SfPushService";

    /**
     * Built once and reused by every bindNetWorkService call until onDestroy sets it back to null,
     * so a later call with a different config still sends the first config's extras.
     */
    private static Intent mIntentService = null;

    /** Action和extras标签配置 */
    private static final String ACTION_SERVICE_START = "sf_service_start";

    private static final String EXTRA_IS_DEBUG = "extra_is_debug";
    private static final String EXTRA_IS_LOG_2_FILE = "extra_is_log_2_file";
    private static final String EXTRA_RELEASE_HOSTS = "extra_release_hosts";
    private static final String EXTRA_DEFAULT_DOMAIN_LIST = "extra_default_domain_list";
    private static final String EXTRA_GET_DOMAIN_URL = "extra_get_domain_url";

    private static final boolean IS_DEBUG = true;

    /**
     * Starting the service before binding keeps it running after clients unbind, instead of its
     * life depending only on BIND_AUTO_CREATE bindings. A null context returns silently; config is
     * dereferenced only when the intent is first built, so a null config throws there and is
     * ignored on later calls.
     */
    public static void bindNetWorkService(Context context, ServiceConnection connection, SfInitConfig config) {
        if (context == null) {
            return;
        }
        if (mIntentService == null) {
            mIntentService = new Intent(context, SfPushService.class);
            mIntentService.setAction(ACTION_SERVICE_START);
            mIntentService.putExtra(EXTRA_IS_DEBUG, config.isDebug);
            mIntentService.putExtra(EXTRA_IS_LOG_2_FILE, config.isLog2File);
            mIntentService.putExtra(EXTRA_RELEASE_HOSTS, config.releaseHosts);
            mIntentService.putStringArrayListExtra(EXTRA_DEFAULT_DOMAIN_LIST, config.defaultDomainList);
            mIntentService.putExtra(EXTRA_GET_DOMAIN_URL, config.getDomainUrl);
        }

        context.startService(mIntentService);
        context.bindService(mIntentService, connection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Failures in log or keep-alive setup are only printed, so service creation continues
        // without them.
        try {
            FileLogFactory.initLogFactory(false, this);
            KeepAliveUtils.setOmmAdjLower(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // With START_STICKY the system may restart the service with a null intent; that case
            // and any other action skip setup entirely and still return START_STICKY.
            if (intent != null && !StringUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(ACTION_SERVICE_START)) {
                    if (IS_DEBUG) {
                        Log.d(TAG, "start Action:" + ACTION_SERVICE_START);
                    }
                    // Set first because the manifest, HTTP and TCP setup below all read
                    // TcpUtil.sContext.
                    TcpUtil.sContext = getApplicationContext();

                    // For an intent not built by bindNetWorkService these fall back to false for
                    // both flags and null for the strings and the list.
                    boolean isDebug = intent.getBooleanExtra(EXTRA_IS_DEBUG, false);
                    boolean isLog2File = intent.getBooleanExtra(EXTRA_IS_LOG_2_FILE, false);
                    String releaseHosts = intent.getStringExtra(EXTRA_RELEASE_HOSTS);
                    String getDomainUrl = intent.getStringExtra(EXTRA_GET_DOMAIN_URL);
                    ArrayList<String> defaultDomainList = intent.getStringArrayListExtra(EXTRA_DEFAULT_DOMAIN_LIST);
                    long t1 = System.currentTimeMillis();

                    // Logged before initHosts runs, so these show the values held before this
                    // start's hosts are applied.
                    Log.d(TAG, "debug host:" + IpListConfig.DEBUG_HOST);
                    Log.d(TAG, "release host:" + IpListConfig.CHINAL_MOBILE_HOST);
                    // 是否是测试环境
                    TcpUtil.sDebug = isDebug;
                    FileLogFactory.getDebugLoger().setOpen(isDebug);
                    FileLogFactory.setLog2File(isLog2File);

                    // (测试环境IP列表配置， 用户可配置)
                    initHosts(releaseHosts);

                    // (代码中配置， 用户可配置)
                    TcpConstantUtil.INSTANTCE.initMainfestConfig(TcpUtil.sContext);
                    // Taken after initHosts and initMainfestConfig have run, and the resulting
                    // list becomes HostManagerProxy's default hosts.
                    List<InetSocketAddress> localAddrList = TcpConstantUtil.INSTANTCE.getCachedInetSocketAddress();
                    HostManagerProxy.getInstance().setDefaultHosts(localAddrList);

                    // create default http config
                    HttpConfig config = new HttpConfig.Builder()
                            .builderDebug(isDebug)
                            .builderGetDomainsUrl(getDomainUrl)
                            .builderEmbeddedDomains(defaultDomainList)
                            .builderIgnoreCert(false)
                            .builderDefaultConnectTimeOut(20)
                            .builderDefaultReadTimeOut(10)
                            .builderDefaultWriteTimeOut(10)
                            .builderEngineType(2)
                            .build();
                    // Re-initialized on every start command with the values carried by that
                    // intent.
                    HttpTaskManager.getInstance().init(TcpUtil.sContext, config);

                    // Every bindNetWorkService call also triggers onStartCommand, so this check
                    // keeps repeated starts from opening a second channel while one is connected.
                    if (!TcpUtil.isConnect()) {
                        TcpUtil.initTcpChannel(TcpUtil.sContext);
                    }

                    long spend = System.currentTimeMillis() - t1;
                    if (IS_DEBUG) {
                        Log.d(TAG, "end Action:" + ACTION_SERVICE_START + ", cost time:" + spend);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 默认返回START_STICKY
        return Service.START_STICKY;
    }

    /**
     * Null or empty input falls back to the built-in hosts. Otherwise the whole string becomes the
     * China Mobile release host, the other carrier hosts are blanked and DOMAIN_HOST is left as it
     * was. The debug host is derived only with exactly one colon: "hostA,hostB:9000" gives
     * DEBUG_HOST "hostA:9000" and TEST_IPLIST {"hostA","9000"}, while "hostA:1,hostB:2" splits
     * into three parts, keeps the old debug host but still sets the release host. The ipArray
     * check skips input such as ",:9000", whose comma split is empty.
     */
    private void initHosts(String hosts) {
        if (StringUtils.isEmpty(hosts)) {
            TcpConstantUtil.INSTANTCE.clear4ChangeIPs();
            // 清除服务IP，使用内置配置IP地址
            initHostsInner();
        } else {
            String[] hostsArray = hosts.split(":");
            if (hostsArray.length == 2) {
                String[] ipArray = hostsArray[0].split(",");
                if (ipArray.length > 0) {
                    String hostIp = ipArray[0];
                    String hostPort = hostsArray[1];
                    IpListConfig.DEBUG_HOST = hostIp + ":" + hostPort;
                    TcpConstants.TEST_IPLIST = new String[]{hostIp, hostPort};
                }
            }
            // 赋值Release
            IpListConfig.CHINAL_MOBILE_HOST = hosts;
            IpListConfig.UNICOM_HOST = "";
            IpListConfig.TELECOM_HOST = "";
            IpListConfig.CAP_HOST = "";

            Log.d(TAG, "debug server:" + IpListConfig.DEBUG_HOST);
            Log.d(TAG, "release server:" + IpListConfig.CHINAL_MOBILE_HOST);
        }
    }

    /**
     * Copies every host category, including DOMAIN_HOST, from a new UniteConfigHosts, replacing
     * whatever an earlier initHosts call wrote.
     */
    private void initHostsInner() {
        ConfigHosts configHosts = new UniteConfigHosts();
        IpListConfig.DEBUG_HOST = configHosts.getDebugHost();
        IpListConfig.CHINAL_MOBILE_HOST = configHosts.getChinaMobileHosts();
        IpListConfig.UNICOM_HOST = configHosts.getUniComHosts();
        IpListConfig.TELECOM_HOST = configHosts.getTeleComHosts();
        IpListConfig.CAP_HOST = configHosts.getCapHosts();
        IpListConfig.DOMAIN_HOST = configHosts.getDefaultHosts();

        Log.d(TAG, "debug server:" + IpListConfig.DEBUG_HOST);
        Log.d(TAG, "release server CHINAL_MOBILE_HOST:" + IpListConfig.CHINAL_MOBILE_HOST + ";UNICOM_HOST:" +
                IpListConfig.UNICOM_HOST +
                ";TELECOM_HOST:" + IpListConfig.TELECOM_HOST + ";CAP_HOST:" + IpListConfig.CAP_HOST
                + ";DOMAIN_HOST:" + IpListConfig.DOMAIN_HOST + ";");
    }

    /**
     * Stub handed to bound clients. bindAlias, bindTags, startPush, stopPush and confirmMsg run
     * only when the channel is available, and otherwise drop the request without queuing or
     * reporting it; getChannelId and isStart just read shared state.
     */
    private final IConnManager.Stub mBinder = new IConnManager.Stub() {

        @Override
        public void bindAlias(String string) throws RemoteException {
            if (!isChannelEnable()) {
                return;
            }
            TcpUtil.sendBindAliasRequest(string);
        }

        // Returns false after asking TcpUtil to check the channel, so the caller's request is
        // still lost even if the check restores the link.
        private boolean isChannelEnable() {
            // 判断长连接是否畅通
            boolean isAvailable = TcpUtil.isAvailable();
            if (!isAvailable) {
                TcpUtil.checkTcpChannel();
                return false;
            }
            return true;
        }

        @Override
        public void bindTags(String string) throws RemoteException {
            if (!isChannelEnable()) {
                return;
            }
            TcpUtil.sendBindTagsRequest(string);
        }

        @Override
        public void startPush() throws RemoteException {
            if (!isChannelEnable()) {
                return;
            }
            TcpUtil.sendPushStartRequest();
        }

        @Override
        public void stopPush() throws RemoteException {
            if (!isChannelEnable()) {
                return;
            }
            TcpUtil.sendPushStopRequest();
        }

        @Override
        public void confirmMsg(long msgId) throws RemoteException {
            if (!isChannelEnable()) {
                return;
            }
            TcpUtil.sendAppReadRequest(msgId);
        }

        @Override
        public String getChannelId() {
            return ChannelIdUtils.INSTANCE.getChannelID();
        }

        @Override
        public boolean isStart() {
            // Any state value other than 1 reads as not started.
            return ChannelIdUtils.sState == 1;
        }

        // Accepts only "host:port" strings with a single colon; anything else is logged and
        // ignored before any state changes. Exceptions are printed rather than thrown back across
        // the binder.
        @Override
        public void reConn(String host) throws RemoteException {
            try {
                if (StringUtils.isEmpty(host)) {
                    LogUtils.d("hosts is null");
                    return;
                }
                String[] hostArray = host.split(":");
                if (hostArray.length != 2) {
                    LogUtils.d("hosts is invalid");
                    return;
                }
                // 清除缓存的IP
                TcpConstantUtil.INSTANTCE.clear4ChangeIPs();
                // 清除上一次成功的IP
                TcpConstantUtil.INSTANTCE.putInetSocketAddress2Preference(null);

                // Applies the new value as a start command would, so it also replaces the debug
                // host and blanks the other carrier hosts.
                initHosts(host);

                // The China Mobile address list is replaced directly from the new string before
                // the cached list is read and handed to HostManagerProxy.
                TcpConstants.CHINAMOBILE_IPLIST = ManifestUtils.splieConfigAddrs(host);
                List<InetSocketAddress> localAddrList = TcpConstantUtil.INSTANTCE.getCachedInetSocketAddress();
                HostManagerProxy.getInstance().setDefaultHosts(localAddrList);

                // Both socket flags are reset first so the reconnect starts from a not-available,
                // not-reconnected state.
                TcpUtil.setIsSocketAvailable(false);
                TcpUtil.setIsSocketReconnected(false);
                TcpUtil.reConnectTcpChannel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same stub instance.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the next bindNetWorkService builds a fresh intent from its own config.
        mIntentService = null;
        // 退出服务
        TcpUtil.closeTcpChannel(10101,
                new NetworkError(-1, "close sfpush service..."));
        
        if (IS_DEBUG) {
            Log.d(TAG, "end Action:onDestroy");
        }
    }

}
