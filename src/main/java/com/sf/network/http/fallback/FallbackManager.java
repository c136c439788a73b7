/*
 * Keeps one process-wide base URI that HTTP requests are built on, and switches it between
 * candidate hosts by probing them. init stores the config and, on a three-thread pool, builds the
 * helpers, registers a network receiver, marks the manager ready and calls update. switchDomain
 * first runs initAvailableHosts with no fresh list, so cached hosts are used; when online, it then
 * asks NearestAccessHost for a nearby host and, on either outcome, has resetHosts POST for the
 * server's host list. Each result flows into initAvailableHosts, which merges, probes, persists
 * and picks curBaseUri.
 */
package com.sf.network.http.fallback;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.sf.network.http.HttpRequestListener;
import com.sf.network.http.HttpRequestTask;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.http.engine.AbstractHttpTaskEngine;
import com.sf.network.http.engine.HttpNet;
import com.sf.utils.LocationUtils;
import com.sf.network.http.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FallbackManager implements IFallBackManager {

    /** * 动态HTTP配置的命名空间 */
    public static final String LOCAL_NEARESTACCESS_HOSTS = "local_nearestAccess_hosts";
    /**
     * With LOCAL_NEARESTACCESS_HOSTS above, these keys name the FallbackDaoImpl entries for probe
     * results, the reachable nearest host and the last host list sent by the server.
     */
    public static final String LOCAL_AVAILABLE_HOSTS = "local_available_hosts";
    public static final String LOCAL_UNAVAILABLE_HOSTS = "local_unavailable_hosts";
    public static final String HTTP_HOSTS = "http_hosts";
    /**
     * This pool is shared by setup, switching and result handling; a blocking probe holds one of
     * the three threads for up to ten seconds.
     */
    private static final int THREAD_COUNT = 3;
    private static final String TAG = "FallbackManager";
    private static final boolean IS_DEBUG = AbstractHttpTaskEngine.IS_DEBUG;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FallbackManager sFallbackManager = null;
    /**
     * This is the pool getNextHost draws from first. It may be the same object as
     * randomUnAvailableHost when no host proved reachable, which reset checks by identity.
     */
    private RandomHost randomAvailableHosts;
    /**
     * Seeded with the configured default hosts in init and later replaced by the unreachable list
     * whenever that list is non-empty.
     */
    private RandomHost randomUnAvailableHost;
    private List<String> defaultHosts;
    private Context context;
    private ExecutorService mThreadExecutor = null;
    /**
     * True while initAvailableHosts runs; switchDomain returns early meanwhile, so overlapping
     * switch requests are dropped rather than queued.
     */
    private boolean checkAvailable;
    /**
     * Returned by getBaseUri and prefixed to the paths of the host-list and nearest-host requests.
     */
    private String curBaseUri;
    /**
     * Last host reported by NearestAccessHost; a failed lookup leaves it unchanged, and whenever
     * it is set it is added to the probe list.
     */
    private String nearestAccessHost;
    private String getHostUrl;
    private NearestAccessHost nearAccess;
    private DnsAvailableCheck dnsAvailableCheck;
    private FallbackDaoImpl fallbackDao;

    /**
     * isInit is set at once in init, so getBaseUri can already answer from defaultHosts. isReady
     * is set only after the background setup has built the helpers that switchDomain uses.
     */
    private boolean isInit;
    private volatile boolean isReady;
    /**
     * Serializes initAvailableHosts runs, which can be queued at the same time by switchDomain and
     * by both resetHosts callbacks.
     */
    private final Object hostsLock = new Object();

    private FallbackManager() {
        mThreadExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    public static FallbackManager getInstance() {
        if (sFallbackManager == null) {
            synchronized (FallbackManager.class) {
                if (sFallbackManager == null) {
                    sFallbackManager = new FallbackManager();
                }
            }
        }
        return sFallbackManager;
    }

    @Override
    public void init(final Context pContext, final FallbackInitConfig initConfig) {
        if (pContext == null) {
            throw new RuntimeException("context is null");
        }
        isInit = true;
        context = pContext.getApplicationContext();
        defaultHosts = initConfig.defaultHosts;
        // Setup runs on the pool, so fallbackDao, nearAccess and dnsAvailableCheck stay null until
        // it finishes; the update call at its end starts the first switch.
        mThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nearAccess = new NearestAccessHost(context, initConfig.nearestAccessUrl);
                fallbackDao = new FallbackDaoImpl();
                dnsAvailableCheck = new DnsAvailableCheck();
                fallbackDao.init(context);
                randomUnAvailableHost = new RandomHost(initConfig.getDefaultHosts());
                getHostUrl = initConfig.getHostsUrl();
                NetWorkReceiver.registerReceiver(context);
                isReady = true;
                update();
            }
        });
    }

    private boolean isEmpty(List<String> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    private List<String> toHostsList(String json) {
        try {
            if (IS_DEBUG) {
                Log.d(TAG, "domain=" + json);
            }
            if (json == null || json.trim().equals("")) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            boolean success = jsonObject.optBoolean("success");
            if (!success) {
                return null;
            }
            String result = jsonObject.getString("obj");
            String[] domains = result.split(",");

            if (domains == null || domains.length == 0) {
                return null;
            }
            List<String> hosts = new ArrayList<String>();
            for (String host : domains) {
                hosts.add(host);
            }
            return hosts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The unreachable pool is used only when the reachable pool is null or empty; the result is
     * null when both are.
     */
    private String getNextHost() {
        String host = null;
        if (randomAvailableHosts != null && !randomAvailableHosts.isEmpty()) {
            host = randomAvailableHosts.nextHost();
            if (IS_DEBUG) {
                Log.d(TAG, "use http domain host list! domain=" + host);
            }
        } else if (randomUnAvailableHost != null && !randomUnAvailableHost.isEmpty()) {
            host = randomUnAvailableHost.nextHost();
            if (IS_DEBUG) {
                Log.d(TAG, "use default domain host list! domain=" + host);
            }
        }
        return host;
    }

    /**
     * Deduplicates in place through a HashSet, so element order is not kept and the list must be
     * modifiable.
     */
    public static void removeDuplicate(List list) {
        HashSet hs = new HashSet(list);
        list.clear();
        list.addAll(hs);
    }

    @Override
    public synchronized void update() {
        // Only isInit is checked here; switchDomain also needs isReady, so calls made before setup
        // ends do nothing.
        if (!isInit) {
            return;
        }
        switchDomain();
    }

    @Override
    public void switchDomain() {
        if (!isInit || !isReady) {
            return;
        }
        if (checkAvailable) {
            return;
        }
        mThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Re-picks from cached data first, so a base URI is set even when offline or
                // before the lookups below answer.
                initAvailableHosts(null);  //如果有优质网络域名，有限访问
                if (NetWorkUtil.isNetworkConnected(context)) {
                    Location location = LocationUtils.getLocation(context);
                    // Without a location fix, the lookup is sent with coordinates 0,0.
                    double longitude = 0d;
                    double latitude = 0d;
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                    }
                    // Both outcomes continue to resetHosts, so the host list is still fetched when
                    // the nearest-host lookup fails.
                    nearAccess.getNearAccessHost(longitude, latitude, new NearestAccessListener() {
                        @Override
                        public void onSuccess(String host) {
                            nearestAccessHost = host;
                            if (IS_DEBUG) {
                                Log.d(TAG, "nearestAccessHost =" + nearestAccessHost);
                            }
                            resetHosts();
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            if (IS_DEBUG) {
                                Log.d(TAG, "nearestAccessHost errorMsg=" + errorMsg + " errorCode=" + errorCode);
                            }
                            resetHosts();
                        }
                    });
                }
            }
        });
    }


    /**
     * POSTs an empty JSON body to getBaseUri() + getHostUrl and passes the parsed host list, or
     * null on any failure, to initAvailableHosts. When getHostUrl is null, no request is sent and
     * this round ends here.
     */
    private void resetHosts() {
        if (IS_DEBUG) {
            Log.d(TAG, "get from http:" + getHostUrl);
        }
        HttpRequestListener listener = new HttpRequestListener() {
            @Override
            public boolean onSuccess(int taskId, final String result) {

                // Moving the handling onto the pool means the blocking probe in initAvailableHosts
                // does not run on the thread that delivered the callback.
                mThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        List<String> hosts = null;
                        if (result != null && !result.trim().equals("")) {
                            hosts = toHostsList(result);
                        }
                        initAvailableHosts(hosts);
                    }
                });
                return true;
            }

            @Override
            public void onFailed(int taskId, int errorCode, String errorMsg) {
                mThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        initAvailableHosts(null);
                    }
                });

            }
        };

        if (getHostUrl != null) {

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("content-type", "application/json");
            byte[] content = "".getBytes();

            HttpRequestTask httpRequestTask = (new HttpRequestTask.Builder())
                    .builderContext(context)
                    .builderListener(listener)
                    .builderHeaders(headers)
                    .builderMethod(HttpNet.HttpMethod.METHOD_POST)
                    .builderUrl(getBaseUri() + getHostUrl)
                    .buildIgnoreFallback(true)
                    .builderContent(content)
                    .build();
            HttpTaskManager.getInstance().startHttpTask(httpRequestTask);
        }
    }

    /**
     * Merges server, default and nearest hosts, probes them when online or reloads the saved
     * results when offline, then rebuilds the pools and picks curBaseUri. A fresh non-empty
     * httpHosts is saved; otherwise the last saved list is loaded.
     */
    private void initAvailableHosts(List<String> httpHosts) {
        synchronized (hostsLock) {
        try {
            checkAvailable = true;
            List<String> hostsAvailable = null;
            List<String> hostsUnavailable = null;
            String nearestAccess = null;

            if (!isEmpty(httpHosts)) {
                fallbackDao.save(HTTP_HOSTS, httpHosts);
                if (IS_DEBUG) {
                    Log.d(TAG, "save to dao");
                }
            } else {
                httpHosts = fallbackDao.getHosts(HTTP_HOSTS);
                if (IS_DEBUG) {
                    Log.d(TAG, "get from dao");
                }
            }

            // When offline this stays defaultHosts, which then seeds the unreachable list if none
            // was saved.
            List<String> allHttpHosts = defaultHosts;

            if (NetWorkUtil.isNetworkConnected(context)) {
                if (IS_DEBUG) {
                    Log.d(TAG, "dnsAvailableCheck.blockCheck(); before");
                }

                // When httpHosts is non-null, the merge adds into that list object itself, so it
                // grows to include the defaults and the nearest host.
                if (httpHosts == null) {
                    allHttpHosts = new ArrayList<String>();
                } else {
                    allHttpHosts = httpHosts;
                }

                if (!isEmpty(defaultHosts)) {
                    allHttpHosts.addAll(defaultHosts);
                }

                if (nearestAccessHost != null) {
                    allHttpHosts.add(nearestAccessHost);
                }

                // Removing duplicates before probing means, for example, that a nearest host also
                // present in the server list is probed once.
                removeDuplicate(allHttpHosts);

                dnsAvailableCheck.setCheckHosts(allHttpHosts);
                dnsAvailableCheck.blockCheck();
                if (IS_DEBUG) {
                    Log.d(TAG, "dnsAvailableCheck.blockCheck(); after");
                }
                hostsAvailable = dnsAvailableCheck.getAvailable();
                hostsUnavailable = dnsAvailableCheck.getUnavailable();
                // The nearest host becomes the base only if it passed this probe; otherwise null
                // is saved, which FallbackDaoImpl writes as an empty value.
                if (nearestAccessHost != null && !isEmpty(hostsAvailable)) {
                    for (String host : hostsAvailable) {
                        if (nearestAccessHost.equals(host)) {
                            nearestAccess = nearestAccessHost;
                            break;
                        }
                    }
                }
                // The DAO skips empty lists, so an empty result leaves the earlier saved list for
                // that key in place.
                fallbackDao.save(LOCAL_AVAILABLE_HOSTS, hostsAvailable);
                fallbackDao.save(LOCAL_UNAVAILABLE_HOSTS, hostsUnavailable);
                fallbackDao.save(LOCAL_NEARESTACCESS_HOSTS, nearestAccess);
            } else {
                // Offline, saved probe results are reused; if missing, they fall back to the
                // server list and to a copy of the merged list.
                hostsAvailable = fallbackDao.getHosts(LOCAL_AVAILABLE_HOSTS);
                hostsUnavailable = fallbackDao.getHosts(LOCAL_UNAVAILABLE_HOSTS);
                nearestAccess = fallbackDao.getHost(LOCAL_NEARESTACCESS_HOSTS);

                if (isEmpty(hostsAvailable)) {
                    hostsAvailable = httpHosts;

                }
                if (isEmpty(hostsUnavailable)) {
                    hostsUnavailable = allHttpHosts == null ? null : new ArrayList<String>(allHttpHosts);
                }

                if (nearestAccess == null || nearestAccess.trim().equals("")) {
                    nearestAccess = null;
                }
            }

            if (!isEmpty(hostsAvailable)) {
                removeDuplicate(hostsAvailable);
            }
            if (!isEmpty(hostsUnavailable)) {
                removeDuplicate(hostsUnavailable);
            }

            // The unreachable pool is replaced only by a non-empty list, so the default pool from
            // init survives a round with no failures. When nothing is reachable, both pool fields
            // point to the same object.
            if (!isEmpty(hostsUnavailable)) {
                randomUnAvailableHost = new RandomHost(hostsUnavailable);
            }
            if (isEmpty(hostsAvailable)) {
                randomAvailableHosts = randomUnAvailableHost;
                if (IS_DEBUG) {
                    Log.d(TAG, "use default");
                }
            } else {
                randomAvailableHosts = new RandomHost(hostsAvailable);
            }

            synchronized (FallbackManager.class) {
                try {
                    if (IS_DEBUG) {
                        Log.d(TAG, "nearestAccess:" + nearestAccess);
                        Log.d(TAG, "hostsAvailable:" + hostsAvailable);
                        Log.d(TAG, "hostsUnavailable:" + hostsUnavailable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reachable or saved nearest host wins. Otherwise the next pool host is taken;
                // if it is null or equal to the current base URI, the pools are reset and drawn
                // again so the switch tries to move off the current host.
                if (nearestAccess != null && !nearestAccess.trim().equals("")) {
                    curBaseUri = nearestAccess;
                } else {
                    String host = getNextHost();
                    if (host == null || host.equals(curBaseUri)) {
                        reset();
                        host = getNextHost();
                        curBaseUri = host;
                    } else {
                        curBaseUri = host;
                    }
                }
                if (IS_DEBUG) {
                    Log.d(TAG, "switchDomain:" + curBaseUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so an exception does not leave later switchDomain calls blocked.
            checkAvailable = false;
        }
        }
    }

    /**
     * Picks a host lazily when none is set, falling back to the first default host. Before setup
     * finishes this gives defaultHosts[0]; with no configured hosts it can return null.
     */
    @Override
    public String getBaseUri() {
        if (!isInit) {
            return null;
        }
        if (curBaseUri == null || curBaseUri.trim().equals("")) {
            curBaseUri = getNextHost();
        }

        if (curBaseUri == null || curBaseUri.trim().equals("")) {
            if (defaultHosts != null && defaultHosts.size() > 0) {
                curBaseUri = defaultHosts.get(0);
            }
        }

        if (IS_DEBUG) {
            Log.d(TAG, "curBaseUri:" + curBaseUri);
        }

        return curBaseUri;
    }

    @Override
    public synchronized void reset() {
        if (!isInit) {
            return;
        }
        if (IS_DEBUG) {
            Log.d(TAG, "reset");
        }
        // When both fields share one object it is reset once; nothing happens while either pool is
        // still null.
        if (randomAvailableHosts != null && randomUnAvailableHost != null) {
            if (randomAvailableHosts != randomUnAvailableHost) {
                randomAvailableHosts.reset();
                randomUnAvailableHost.reset();
            } else {
                randomUnAvailableHost.reset();
            }
        }
    }
}
