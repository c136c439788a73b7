/*
 * NetworkError for missing network connectivity, optionally wrapping the underlying cause.
 */
package com.sf.network.tcp.error;

/**
 * 无网络异常类
 */
public class NNoConnectionError extends NetworkError {

    public NNoConnectionError() {
        super();
    }

    public NNoConnectionError(Throwable reason) {
        super(reason);
    }

}
