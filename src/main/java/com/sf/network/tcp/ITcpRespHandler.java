/*
 * Contract for handing TCP responses and errors to requests, optionally followed by a runnable, on
 * a thread the implementation chooses.
 */
package com.sf.network.tcp;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponse;

public interface ITcpRespHandler {
    void toResponse(CResponse<?> resp, Runnable runner);

    void toResponse(ARequest<?> request, CResponse<?> resp);

    void toResponse(ARequest<?> request, CResponse<?> resp, Runnable runner);

    void toError(ARequest<?> request, NetworkError error);
}
