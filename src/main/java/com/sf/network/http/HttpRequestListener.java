package com.sf.network.http;

/**
 * HTTP任务结果回调
 */
public interface HttpRequestListener {

    /**
     * @param taskId 任务id
     * @param result 响应内容
     * @return 是否已处理
     */
    boolean onSuccess(int taskId, String result);

    /**
     * @param errorCode HTTP响应码, 没有响应时为 EngineError 的错误码
     */
    void onFailed(int taskId, int errorCode, String errorMsg);
}
