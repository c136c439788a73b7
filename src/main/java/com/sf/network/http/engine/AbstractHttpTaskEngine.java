/*
 * Base class for HTTP engines: holds process-wide settings in static fields, which
 * HttpTaskManager.init overwrites, and one EngineListener that receives task lifecycle callbacks.
 * Subclasses run tasks on a pool, optionally after a delay, or on the calling thread.
 */
package com.sf.network.http.engine;

/**
 * HTTP任务引擎基类: 全局配置与任务执行过程的回调
 */
public abstract class AbstractHttpTaskEngine {

    /** 调试模式, 由 HttpTaskManager.init 设置 */
    public static boolean IS_DEBUG = false;
    /** 忽略https证书校验 */
    public static boolean IS_IGNORE_CERT = false;
    /** 默认超时时间(秒) */
    public static int DEFAULT_HTTP_CONNECT_TIME_OUT = 10;
    public static int DEFAULT_HTTP_READ_TIME_OUT = 10;
    public static int DEFAULT_HTTP_WRITE_TIME_OUT = 10;

    protected volatile boolean mIsRunning = true;
    /**
     * Set through setListener; HttpTaskManager does this before it makes the engine available to
     * startHttpTask.
     */
    protected EngineListener mListener;

    /**
     * 任务执行过程的回调
     */
    public interface EngineListener {
        void onTaskStart(AbstractHttpTaskEngine engine, AbstractHttpTask task);

        void onTaskSetup(AbstractHttpTaskEngine engine, AbstractHttpTask task);

        void onConnectResponse(AbstractHttpTaskEngine engine, AbstractHttpTask task, int httpCode);

        void onDownloadStart(AbstractHttpTaskEngine engine, AbstractHttpTask task, boolean fromCache);

        /**
         * length gives how many bytes of data are valid.
         */
        void onDownloadData(AbstractHttpTaskEngine engine, AbstractHttpTask task, byte[] data, int length, boolean fromCache);

        void onDownloadComplete(AbstractHttpTaskEngine engine, AbstractHttpTask task, boolean fromCache);

        void onError(AbstractHttpTaskEngine engine, AbstractHttpTask task, EngineError error, Throwable e);

        void onCancel(AbstractHttpTaskEngine engine, AbstractHttpTask task);

        void onConnectionStateChanged(AbstractHttpTaskEngine engine, AbstractHttpTask task, HttpNet.NetState state);

        /**
         * HttpTaskManager treats this as the last callback of a run and delivers the stored result
         * only here.
         */
        void onTaskFinished(AbstractHttpTaskEngine engine, AbstractHttpTask task);
    }

    public void setListener(EngineListener listener) {
        mListener = listener;
    }

    public abstract String getName();

    public abstract String getDisplayName();

    /** 在线程池中执行任务 */
    public abstract void performHttpTask(AbstractHttpTask task);

    /** 延迟 delay 毫秒后在线程池中执行任务 */
    public abstract void performHttpTask(AbstractHttpTask task, long delay);

    /** 在当前线程执行任务 */
    public abstract void runHttpTask(AbstractHttpTask task);

    public abstract String getLogTag();
}
