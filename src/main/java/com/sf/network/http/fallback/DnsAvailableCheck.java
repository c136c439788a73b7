/*
 * Probes a list of base URLs in parallel and sorts them into reachable and unreachable lists. The
 * caller sets the list with setCheckHosts, runs blockCheck off the main thread, then reads
 * getAvailable and getUnavailable. Each blockCheck that gets past its null check replaces both
 * result lists, so reads before the first such run return null. Each URL gets its own callable
 * that only opens and closes a connection, and a URL counts as available when that connect
 * finishes within the timeouts.
 */
package com.sf.network.http.fallback;

import android.util.Log;

import com.sf.network.http.engine.AbstractHttpTaskEngine;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DnsAvailableCheck {
    /**
     * 超时时间
     */
    private static final int TIME_OUT = 10000;
    /**
     * The caller's list object is kept and shuffled in place by blockCheck, so the caller sees the
     * new order.
     */
    private List<String> checkHosts;// 需要检测的host列表
    /**
     * Both result lists are rebuilt from scratch by each blockCheck and stay null until the first
     * run that has a host list.
     */
    private ArrayList<String> totalAvailableList; // 可用的服务
    private ArrayList<String> totalUnavailableList;// 不可用的服务

    protected static final boolean DEBUG = AbstractHttpTaskEngine.IS_DEBUG;
    private static final String TAG = "DnsAvailableCheck";

    public List<String> getAvailable() {
        return totalAvailableList;
    }

    public List<String> getUnavailable() {
        return totalUnavailableList;
    }

    /**
     * 设置需要检测host，比如 http://a.domain.com
     *
     * @param checkHosts 域名列表
     */
    public void setCheckHosts(List<String> checkHosts) {
        this.checkHosts = checkHosts;
    }

    /**
     * One probe per URL: call returns the URL itself when a connection could be opened and
     * connected, and null for a null URL or any exception, such as a malformed URL, failed
     * handshake, refused connection or timeout.
     */
    private static final class DnsAvailabelCallable implements Callable<String> {

        private final String hostName;

        public DnsAvailabelCallable(String hostName) {
            this.hostName = hostName;
        }

        public String getHostName() {
            return hostName;
        }

        @Override
        public String call() {
            if (hostName == null) {
                return null;
            }

            SSLContext sslcontext = null;
            try {
                URL url = new URL(hostName);

                // A URL containing "https" gets a fresh SSLContext; the null key and trust
                // managers mean the platform defaults are used, and the context is applied only to
                // this connection's socket factory.
                if (hostName.indexOf("https") != -1) {
                    sslcontext = SSLContext.getInstance("SSL");
                    sslcontext.init(null,
                            null,
                            new SecureRandom());
                }
                if (DEBUG) {
                    Log.d(TAG, "ip:" + url.getHost() + " port:" + url.getPort());
                }
                URLConnection connection = url.openConnection();

                if (sslcontext != null) {
                    // If the URL does not actually open an HttpsURLConnection, this cast throws
                    // and the catch below reports the host as unreachable.
                    final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                    httpsURLConnection.setSSLSocketFactory(sslcontext
                            .getSocketFactory());
                }

                connection.setDoOutput(true);
                connection.setReadTimeout(TIME_OUT);
                connection.setConnectTimeout(TIME_OUT);
                // Success is judged by connect() alone: no request body is written and no response
                // is read before the connection is closed.
                connection.connect();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            } catch (Exception e) {
                return null;
            }
            return hostName;
        }

    }

    /**
     * 阻塞式检测，调用时请在开启子线程调用
     */
    public void blockCheck() {

        // 没有检测列表，不进行检测
        if (checkHosts == null) {
            return;
        }

        //为了公平打乱服务列表
        ExecutorService exec = null;
        try {
            // Results are collected in task order, so this shuffle also sets the order of the
            // available and unavailable lists.
            Collections.shuffle(checkHosts);
            // One thread per URL so all probes run at once; an empty list makes this throw
            // IllegalArgumentException, which the Throwable handler turns into two empty lists.
            exec = Executors.newFixedThreadPool(checkHosts.size());

            ArrayList<DnsAvailabelCallable> tasks = new ArrayList<DnsAvailabelCallable>();
            for (int i = 0; i < checkHosts.size(); i++) {
                tasks.add(new DnsAvailabelCallable(checkHosts.get(i)));
            }
            // invokeAll returns when every task is done or TIME_OUT has passed, cancelling
            // unfinished tasks; get() on those then throws and the URL is filed as unavailable.
            List<Future<String>> statusList = exec.invokeAll(tasks, TIME_OUT, TimeUnit.MILLISECONDS);
            totalAvailableList = new ArrayList<String>();
            totalUnavailableList = new ArrayList<String>();
            Iterator<DnsAvailabelCallable> taskItr = tasks.iterator();
            for (Future<String> status : statusList) {
                // taskItr advances in step with statusList because invokeAll returns futures in
                // task order; the name comes from the task so failed futures can still be filed.
                String hostName = taskItr.next().getHostName();
                try {
                    String resutHostName = status.get();
                    if (resutHostName != null) {

                        totalAvailableList.add(resutHostName);
                    } else {
                        totalUnavailableList.add(hostName);
                    }
                } catch (Exception e) {
                    totalUnavailableList.add(hostName);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            totalAvailableList = new ArrayList<String>();
            // On any unexpected failure every URL is reported unavailable, and an interrupt is
            // re-asserted so code higher up can still see it.
            totalUnavailableList = new ArrayList<String>(checkHosts);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            if (exec != null) {
                // shutdown does not wait here; pool threads end once their current probes return.
                exec.shutdown();
            }
        }
    }

}
