package com.sf.network.tcp;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponse;

/**
 * Hands responses and errors to callers on whatever thread the implementation's executor uses.
 */
public interface ITcpRespHandler {
    void toResponse(CResponse<?> paramCResponse, Runnable paramRunnable);

    void toResponse(ARequest<?> paramARequest, CResponse<?> paramCResponse);

    void toResponse(ARequest<?> paramARequest, CResponse<?> paramCResponse, Runnable paramRunnable);

    void toError(ARequest<?> paramARequest, NetworkError paramTcpError);
}
