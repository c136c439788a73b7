/*
 * Checked exception carrying a download failure message and, optionally, its cause.
 */
package com.sf.download.net;

/**
 * 下载失败的原因
 */
public class NdError extends Exception {

    public NdError(String message) {
        super(message);
    }

    public NdError(String message, Throwable cause) {
        super(message, cause);
    }
}
