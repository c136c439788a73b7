/*
 * Namespace for two enums: the request method, GET or POST, and the connection state.
 */
package com.sf.network.http.engine;

/**
 * HTTP请求方法与连接状态
 */
public class HttpNet {

    public enum HttpMethod {
        METHOD_GET, METHOD_POST
    }

    public enum NetState {
        STATE_DISCONNECT
    }
}
