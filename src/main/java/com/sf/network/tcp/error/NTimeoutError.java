/*
 * NetworkError for a network timeout; it carries no message, cause or response.
 */
package com.sf.network.tcp.error;

/**
 * 网络超时异常类
 */
public class NTimeoutError extends NetworkError {
    public NTimeoutError() {
        super();
    }

}
