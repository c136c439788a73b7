/*
 * Concrete task that Builder fills with the request fields inherited from AbstractHttpTask, plus a
 * task id, context, listener and optional Handler. While the engine runs it, HttpTaskManager
 * collects the response bytes into mResponse and stores the success or failure callback in
 * mOutcome. When the engine reports the task finished, that callback is taken and run, or posted
 * to the Handler when one is set. The task id is passed back to the listener so callers can tell
 * tasks apart.
 */
package com.sf.network.http;

import android.content.Context;
import android.os.Handler;

import com.sf.network.http.engine.AbstractHttpTask;
import com.sf.network.http.engine.HttpNet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * HTTP请求任务, 由 Builder 构建, 交给 HttpTaskManager.startHttpTask 执行
 */
public class HttpRequestTask extends AbstractHttpTask {

    private int mTaskId;
    private Context mContext;
    private HttpRequestListener mListener;
    private Handler mHandler;
    /** 下载的响应内容 */
    final ByteArrayOutputStream mResponse = new ByteArrayOutputStream();
    /** 任务结束时交给监听器的结果回调 */
    volatile Runnable mOutcome;

    private HttpRequestTask() {
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    /** 回调所在的Handler, 为空时在执行任务的线程回调 */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public HttpRequestListener getListener() {
        return mListener;
    }

    public static class Builder {
        private final HttpRequestTask mTask = new HttpRequestTask();

        public Builder builderContext(Context context) {
            mTask.mContext = context;
            return this;
        }

        public Builder builderListener(HttpRequestListener listener) {
            mTask.mListener = listener;
            return this;
        }

        public Builder builderHeaders(HashMap<String, String> headers) {
            // A null map keeps the base class's empty HashMap, so headers are never replaced with
            // null here.
            if (headers != null) {
                mTask.mHeaders = headers;
            }
            return this;
        }

        public Builder builderMethod(HttpNet.HttpMethod method) {
            mTask.mMethod = method;
            return this;
        }

        public Builder builderUrl(String url) {
            mTask.mUrl = url;
            return this;
        }

        public Builder builderContent(byte[] content) {
            mTask.mContent = content;
            return this;
        }

        /** true: 连接失败时不切换域名 */
        public Builder buildIgnoreFallback(boolean ignoreFallback) {
            mTask.mIgnoreFallback = ignoreFallback;
            return this;
        }

        /** 连接超时(秒) */
        public Builder builderConnectTimeOut(int connectTimeOut) {
            mTask.mConnectTimeOut = connectTimeOut;
            return this;
        }

        public Builder builderIsWriteCache(boolean isWriteCache) {
            mTask.mResponseCacheEnabled = isWriteCache;
            return this;
        }

        /** 表单参数, 值为 HttpTaskFilePart 时上传文件 */
        public Builder builderFormParams(HashMap<String, Object> formParams) {
            mTask.mFormParams = formParams;
            return this;
        }

        public Builder builderTaskId(int taskId) {
            mTask.mTaskId = taskId;
            return this;
        }

        /**
         * Returns the same instance every time, so one Builder yields one task, and setters called
         * after build alter that task.
         */
        public HttpRequestTask build() {
            return mTask;
        }
    }
}
