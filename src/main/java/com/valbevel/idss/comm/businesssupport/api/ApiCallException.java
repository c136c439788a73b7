/*
 * Checked exception that IdssApi emits through onError when the HTTP layer reports a failure; it
 * carries the failure text from onFailed as its message.
 */
package com.valbevel.idss.comm.businesssupport.api;

/**
 * Api请求失败时，使用
 */
public class ApiCallException extends Exception {
    public ApiCallException() {
        super();
    }

    public ApiCallException(String message) {
        super(message);
    }

    public ApiCallException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiCallException(Throwable cause) {
        super(cause);
    }
}
