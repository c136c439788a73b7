/*
 * Receives one request's outcome: the result on success, the NetworkError otherwise.
 */
package com.sf.network.tcp.response;

import com.sf.network.tcp.error.NetworkError;

/**
 * 请求结果回调
 */
public interface CResponseListener<T> {

    void onSuccess(T result);

    void onFail(NetworkError error);
}
