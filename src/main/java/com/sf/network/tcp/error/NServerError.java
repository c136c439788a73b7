/*
 * NetworkError for a reachable server that failed to process the request, optionally carrying its
 * response.
 */
package com.sf.network.tcp.error;

import com.sf.network.tcp.response.CNetworkResponse;

/**
 * 指示服务器错误的异常类，请求的服务器是有效的，但有错误处理查询。
 */
public class NServerError extends NetworkError {
    public NServerError(CNetworkResponse response) {
        super(response);
    }

    public NServerError() {
        super();
    }
}
