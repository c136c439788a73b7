/*
 * Wraps raw response bytes; the array is kept as passed, without copying.
 */
package com.sf.network.tcp.response;

/**
 * 网络层的原始应答，随异常一起交给调用方
 */
public class CNetworkResponse {

    public final byte[] data;

    public CNetworkResponse(byte[] data) {
        this.data = data;
    }
}
