/*
 * Unchecked wrapper, so a checked cause can be rethrown without throws clauses.
 */
package com.sf.sgs.access.protocol;

/**
 * 协议编解码异常
 */
public class MqttException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MqttException(Throwable cause) {
        super(cause);
    }
}
