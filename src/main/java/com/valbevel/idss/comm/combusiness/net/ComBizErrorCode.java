/*
 * Holds string error codes that ICallBack.onFailed receives for failures detected on the client,
 * such as parse errors.
 */
package com.valbevel.idss.comm.combusiness.net;

/**
 * 异常错误码总类
 */

public final class ComBizErrorCode {

    public static final String ERROR_JSON_PARSE = "-100";
    public static final String ERROR_HTTP_RESULT_EMPTY = "-101";
    public static final String ERROR_RESULT_EMPTY = "-102";

    private ComBizErrorCode(){

    }
}
