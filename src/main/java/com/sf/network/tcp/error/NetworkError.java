/*
 * Carries either an error code with a message and cause, or a raw network response. The code stays
 * CODE_DEFAULT unless an int-taking constructor sets it.
 */
package com.sf.network.tcp.error;

import com.sf.network.tcp.response.CNetworkResponse;

/**
 * TCP 通道的网络异常，code 为错误码
 */
public class NetworkError extends Exception {

    private static final long serialVersionUID = 1L;

    /** 未指定错误码时的默认值 */
    public static final int CODE_DEFAULT = 10109;

    private int code = CODE_DEFAULT;

    /**
     * Kept apart from the Throwable message: with the cause-only constructor, getMsg gives
     * cause.getMessage() while getMessage() gives cause.toString().
     */
    private String msg;

    public final CNetworkResponse networkResponse;

    public NetworkError() {
        this.networkResponse = null;
    }

    public NetworkError(int code) {
        this(code, null, null);
    }

    public NetworkError(int code, String msg) {
        this(code, msg, null);
    }

    public NetworkError(int code, Throwable cause) {
        this(code, cause == null ? null : cause.getMessage(), cause);
    }

    public NetworkError(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
        this.networkResponse = null;
    }

    public NetworkError(String msg, Throwable cause) {
        super(msg, cause);
        this.msg = msg;
        this.networkResponse = null;
    }

    public NetworkError(Throwable cause) {
        super(cause);
        this.msg = cause == null ? null : cause.getMessage();
        this.networkResponse = null;
    }

    /**
     * Only this constructor sets networkResponse; msg stays null and code stays CODE_DEFAULT.
     */
    public NetworkError(CNetworkResponse response) {
        this.networkResponse = response;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
