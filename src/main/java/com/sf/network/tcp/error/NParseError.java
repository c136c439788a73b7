/*
 * NetworkError for data that cannot be parsed, created empty, from a CNetworkResponse, or from a
 * throwable cause.
 */
package com.sf.network.tcp.error;

import com.sf.network.tcp.response.CNetworkResponse;

public class NParseError extends NetworkError {
    public NParseError() {
        super();
    }

    public NParseError(CNetworkResponse networkResponse) {
        super(networkResponse);
    }

    public NParseError(Throwable cause) {
        super(cause);
    }
}
