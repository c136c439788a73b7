package com.valbevel.idss.queryidentity.result;

/**
 * SGS接口失败时的响应体
 */
public class SgsErrorMessage {
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
