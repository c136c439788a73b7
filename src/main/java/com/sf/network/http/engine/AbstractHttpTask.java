/*
 * Base for HTTP tasks: request fields that subclasses or builders set, and run state that the
 * engine writes. Requests default to a GET with an empty header map, response caching enabled and
 * a 60-second cache ttl. Timeouts left at 0 resolve to the engine's static defaults when read. Run
 * state is volatile, and onSetup clears the per-run parts before each execution.
 */
package com.sf.network.http.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP任务基类: 请求参数与执行状态, 由引擎读取
 */
public abstract class AbstractHttpTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /** 响应缓存默认有效期(毫秒) */
    public static final long DEFAULT_CACHE_TTL = 60 * 1000;

    protected String mUrl;
    protected HashMap<String, String> mHeaders = new HashMap<String, String>();
    protected HttpNet.HttpMethod mMethod = HttpNet.HttpMethod.METHOD_GET;
    protected HashMap<String, Object> mFormParams;
    protected byte[] mContent;
    /** 超时时间(秒), 0 表示使用引擎默认值 */
    protected int mConnectTimeOut;
    protected int mReadTimeOut;
    protected int mWriteTimeOut;
    /** 1 为高优先级 */
    protected int mPriority;
    protected boolean mIgnoreFallback;
    protected boolean mResponseCacheEnabled = true;
    protected long mCacheTtl = DEFAULT_CACHE_TTL;

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancel;
    private volatile int mHttpCode;
    private volatile boolean mHitResponseCache;
    private volatile long mDataLength;

    public boolean isCancel() {
        return mCancel;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public int getPriority() {
        return mPriority;
    }

    /** 引擎开始执行前调用: 清除上次执行的结果 */
    public void onSetup() {
        // Status and the cancel flag are left as they are; only the results of the previous run
        // are reset.
        mHttpCode = 0;
        mDataLength = 0;
        mHitResponseCache = false;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public boolean getIgnoreFallback() {
        return mIgnoreFallback;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public HttpNet.HttpMethod getMethod() {
        return mMethod;
    }

    public HashMap<String, Object> getFormParams() {
        return mFormParams;
    }

    public byte[] getContent() {
        return mContent;
    }

    public int getConnectionTimeOut() {
        // The default is read on every call, so a later HttpTaskManager.init also affects tasks
        // already built; mConnectTimeOut 0 with a default of 10 gives 10, and mConnectTimeOut 5
        // gives 5.
        return mConnectTimeOut > 0 ? mConnectTimeOut : AbstractHttpTaskEngine.DEFAULT_HTTP_CONNECT_TIME_OUT;
    }

    public int getReadTimeOut() {
        return mReadTimeOut > 0 ? mReadTimeOut : AbstractHttpTaskEngine.DEFAULT_HTTP_READ_TIME_OUT;
    }

    public int getWriteTimeOut() {
        return mWriteTimeOut > 0 ? mWriteTimeOut : AbstractHttpTaskEngine.DEFAULT_HTTP_WRITE_TIME_OUT;
    }

    public boolean isResponseCacheEnabled() {
        return mResponseCacheEnabled;
    }

    public long getCacheTtl() {
        return mCacheTtl;
    }

    public void setHitResponseCache(boolean hit) {
        mHitResponseCache = hit;
    }

    public void increaseDataLength(int length) {
        // Accumulates across calls within one run; onSetup resets it to 0.
        mDataLength += length;
    }
}
