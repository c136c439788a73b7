/*
 * Retries a request inside OkHttp's interceptor chain until it gets a 2xx response or has made
 * maxRetry extra attempts. It sleeps sleepTime milliseconds before each retry.
 */
package com.sf.gather.http;

import com.sf.gather.log.DebugLoger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private int maxRetry = 0;
    private long sleepTime;

    public RetryInterceptor(int maxRetry, long sleepTime) {
        this.maxRetry = maxRetry;
        this.sleepTime = sleepTime;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //这里获取请求返回的数据
        Response response = chain.proceed(request);
        //如果此次请求没结果，进行重试，前提是设置了重试次数
        int retryNum = 0;
        // With maxRetry 2 the server is called at most 3 times. An IOException from proceed is not
        // retried and propagates to the caller.
        while (!response.isSuccessful() && retryNum < maxRetry) {
            retryNum++;
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                DebugLoger.e("Tag.SfGather", null, e);
            }
            DebugLoger.d("RetryInterceptor", request.url() + "; num：" + retryNum);
            // The previous response is closed before the next attempt so its connection is
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
