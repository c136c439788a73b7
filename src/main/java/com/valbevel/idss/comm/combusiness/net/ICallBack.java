/*
 * Receives a request's outcome: decoded data on success, or a string error code and message.
 */
package com.valbevel.idss.comm.combusiness.net;

/**
 * http请求数据回调
 */

public interface ICallBack {
    void onSuccess(int businessId, String data);
    void onFailed(int businessId, String errorCode, String errorMsg);
}
