/*
 * Process-wide singleton that configures the HTTP engine and turns engine callbacks into
 * HttpRequestListener results; init must run before startHttpTask. init writes the debug,
 * certificate and timeout statics on AbstractHttpTaskEngine, creates a fresh OkHttp3Engine with
 * this manager as its listener, and sets up domain fallback when embedded domains are given.
 * Download callbacks buffer bytes in the task's mResponse, onDownloadComplete or onError stores
 * one pending outcome on the task, and onTaskFinished delivers it.
 */
package com.sf.network.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sf.network.http.engine.AbstractHttpTask;
import com.sf.network.http.engine.AbstractHttpTaskEngine;
import com.sf.network.http.engine.EngineError;
import com.sf.network.http.engine.HttpNet;
import com.sf.network.http.engine.OkHttp3Engine;
import com.sf.network.http.fallback.FallbackInitConfig;
import com.sf.network.http.fallback.FallbackManager;

import java.nio.charset.Charset;

/**
 * HTTP任务管理: 初始化引擎与域名降级, 执行任务并把结果交给任务的 HttpRequestListener
 */
public class HttpTaskManager implements AbstractHttpTaskEngine.EngineListener {

    private static final String TAG = "HttpTaskManager";
    /** 配置未指定时的超时时间(秒) */
    private static final int DEFAULT_TIME_OUT = 10;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile HttpTaskManager sInstance;

    /**
     * Replaced as a whole by each init; startHttpTask reads it once into a local, so a concurrent
     * init cannot swap it in the middle of the call.
     */
    private volatile AbstractHttpTaskEngine mEngine;

    private HttpTaskManager() {
    }

    public static HttpTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param debug      调试模式
     * @param engineType 引擎类型, 2: OkHttp3
     * @param ignoreCert 忽略https证书校验
     */
    public void init(Context context, boolean debug, int engineType, boolean ignoreCert) {
        init(context, new HttpConfig.Builder()
                .builderDebug(debug)
                .builderEngineType(engineType)
                .builderIgnoreCert(ignoreCert)
                .build());
    }

    /**
     * 按配置初始化, 再次调用时完全替换之前的配置; 配置了内置域名时初始化域名降级(FallbackManager)
     */
    public synchronized void init(Context context, HttpConfig config) {
        AbstractHttpTaskEngine.IS_DEBUG = config.debug;
        AbstractHttpTaskEngine.IS_IGNORE_CERT = config.ignoreCert;
        // A configured value of 0 or less falls back to 10 seconds: defaultReadTimeOut 30 gives
        // 30, while leaving it at 0 gives 10.
        AbstractHttpTaskEngine.DEFAULT_HTTP_CONNECT_TIME_OUT =
                config.defaultConnectTimeOut > 0 ? config.defaultConnectTimeOut : DEFAULT_TIME_OUT;
        AbstractHttpTaskEngine.DEFAULT_HTTP_READ_TIME_OUT =
                config.defaultReadTimeOut > 0 ? config.defaultReadTimeOut : DEFAULT_TIME_OUT;
        AbstractHttpTaskEngine.DEFAULT_HTTP_WRITE_TIME_OUT =
                config.defaultWriteTimeOut > 0 ? config.defaultWriteTimeOut : DEFAULT_TIME_OUT;

        // OkHttp3 (engineType 2) is the only engine there is.
        AbstractHttpTaskEngine engine = new OkHttp3Engine();
        // Set before mEngine is assigned, so any task started through startHttpTask reaches this
        // manager's callbacks.
        engine.setListener(this);
        mEngine = engine;

        // A null or empty domain list skips fallback setup, and this call then does not touch
        // FallbackManager.
        if (config.embeddedDomains != null && !config.embeddedDomains.isEmpty()) {
            FallbackManager.getInstance().init(context, new FallbackInitConfig(
                    config.embeddedDomains, config.getDomainsUrl, config.nearestUrl));
        }
    }

    public void startHttpTask(HttpRequestTask task) {
        AbstractHttpTaskEngine engine = mEngine;
        if (engine == null) {
            throw new IllegalStateException("HttpTaskManager is not initialized");
        }
        engine.performHttpTask(task);
    }

    @Override
    public void onTaskStart(AbstractHttpTaskEngine engine, AbstractHttpTask task) {
    }

    @Override
    public void onTaskSetup(AbstractHttpTaskEngine engine, AbstractHttpTask task) {
    }

    @Override
    public void onConnectResponse(AbstractHttpTaskEngine engine, AbstractHttpTask task, int httpCode) {
    }

    /**
     * Clears bytes from any earlier download of this task, so the result holds only the current
     * body.
     */
    @Override
    public void onDownloadStart(AbstractHttpTaskEngine engine, AbstractHttpTask task, boolean fromCache) {
        ((HttpRequestTask) task).mResponse.reset();
    }

    @Override
    public void onDownloadData(AbstractHttpTaskEngine engine, AbstractHttpTask task, byte[] data, int length,
                               boolean fromCache) {
        ((HttpRequestTask) task).mResponse.write(data, 0, length);
    }

    @Override
    public void onDownloadComplete(AbstractHttpTaskEngine engine, AbstractHttpTask task, boolean fromCache) {
        final HttpRequestTask t = (HttpRequestTask) task;
        // The whole body is decoded as UTF-8; the listener call waits for onTaskFinished.
        final String result = new String(t.mResponse.toByteArray(), UTF_8);
        t.mOutcome = new Runnable() {
            @Override
            public void run() {
                if (t.getListener() != null) {
                    t.getListener().onSuccess(t.getTaskId(), result);
                }
            }
        };
    }

    @Override
    public void onError(AbstractHttpTaskEngine engine, AbstractHttpTask task, EngineError error, Throwable e) {
        final HttpRequestTask t = (HttpRequestTask) task;
        // A real HTTP status takes precedence: a 500 response reports 500, while a failure with no
        // response (httpCode still 0 after onSetup) reports error.code, such as -2 for
        // ERROR_CONNECT.
        final int code = t.getHttpCode() > 0 ? t.getHttpCode() : error.code;
        final String msg = e == null ? error.name() : e.toString();
        if (AbstractHttpTaskEngine.IS_DEBUG) {
            Log.w(TAG, "task " + t.getTaskId() + " failed: " + code + " " + msg);
        }
        t.mOutcome = new Runnable() {
            @Override
            public void run() {
                if (t.getListener() != null) {
                    t.getListener().onFailed(t.getTaskId(), code, msg);
                }
            }
        };
    }

    @Override
    public void onCancel(AbstractHttpTaskEngine engine, AbstractHttpTask task) {
    }

    @Override
    public void onConnectionStateChanged(AbstractHttpTaskEngine engine, AbstractHttpTask task, HttpNet.NetState state) {
    }

    @Override
    public void onTaskFinished(AbstractHttpTaskEngine engine, AbstractHttpTask task) {
        HttpRequestTask t = (HttpRequestTask) task;
        Runnable callback = t.mOutcome;
        // Cleared before running, so a repeated onTaskFinished for the same task delivers nothing
        // more.
        t.mOutcome = null;
        // A run that ends with neither a completed download nor an error, such as a cancel,
        // produces no listener callback.
        if (callback == null) {
            return;
        }
        // The result is handed on only once the engine is done with the task, so a listener that
        // throws cannot turn a success into a second, failed callback.
        Handler handler = t.getHandler();
        // With a Handler, the listener runs on that Handler's thread; without one, it runs on the
        // thread that calls onTaskFinished.
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
