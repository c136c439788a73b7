/*
 * Lets the app take over token errors; returning true stops the caller's onFailed.
 */
package com.valbevel.idss.comm.combusiness.net;

/**
 * token过期的回调
 */

public interface ITokenErrorCallback {
    boolean dealTokenError(String errorCode, String errorMsg);
}
