package com.sf.network.tcp;

import android.os.Handler;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponse;
import com.sf.utils.LogUtils;

import java.util.concurrent.Executor;

/**
 * Delivers results through an executor: either a main-looper Handler or a thread pool.
 */
public class CTcpRespHandler implements ITcpRespHandler {
    private final Executor executor;

    public CTcpRespHandler(Handler paramHandler) {
        this.executor = new Executor() {
            public void execute(Runnable paramAnonymousRunnable) {
                // The boolean returned by Handler.post is ignored, so a runnable posted after the
                // looper quits never runs.
                paramHandler.post(paramAnonymousRunnable);
            }
        };
    }

    public CTcpRespHandler(Executor paramExecutor) {
        this.executor = paramExecutor;
    }


    public void toResponse(CResponse<?> resp, Runnable paramRunnable) {
        LogUtils.d("toResponse CResponse-msgId=%s",
                resp.getMessageId());
        // There is no request here, so no cancel or handled check is made; only the runner
        // executes.
        executor.execute(new TcpRespHandlerRunnable(resp, paramRunnable));
    }

    public void toResponse(ARequest<?> request, CResponse<?> paramCResponse) {
        toResponse(request, paramCResponse, null);
    }

    public void toResponse(ARequest<?> request, CResponse<?> paramCResponse, Runnable paramRunnable) {
        request.addEvent("post-response");
        executor.execute(new RespHandlerRunnable(request, paramCResponse, paramRunnable));
    }

    public void toError(ARequest<?> request, NetworkError paramTcpError) {
        LogUtils.d("toError request-msgId=%s", request.getMessageId());
        request.addEvent("post-error");
        // The error is wrapped in a failed response so it takes the same path as a normal result.
        CResponse<?> localCResponse = CResponse.error(paramTcpError);
        executor.execute(new RespHandlerRunnable(request, localCResponse, null));
    }


    private final class TcpRespHandlerRunnable implements Runnable {
        private final CResponse resp;
        private final Runnable runner;

        public TcpRespHandlerRunnable(CResponse resp, Runnable paramRunnable) {
            this.resp = resp;
            this.runner = paramRunnable;
        }

        public void run() {
            LogUtils.d("TcpRespHandlerRunnable CResponse-msgId=%s",
                    resp.getMessageId());

            if (runner != null) {
                runner.run();
            }
        }
    }


    private final class RespHandlerRunnable implements Runnable {
        private final ARequest req;
        private final CResponse resp;
        private final Runnable runner;

        public RespHandlerRunnable(ARequest req, CResponse resp, Runnable paramRunnable) {
            this.req = req;
            this.resp = resp;
            this.runner = paramRunnable;
        }

        public void run() {
            // A canceled request is finished without its callback or the runner.
            if (req.isCanceled()) {
                LogUtils.d("request-msgId=%s is canceled", req.getMessageId());
                req.finish("tcp-canceled-at-handle");
                return;
            }
            // respHandled makes the callback fire at most once, while the runner and finish still
            // run on every delivery.
            if (!req.isRespHandled()) {
                if (resp.isSuccess()) {
                    req.handleResponse(resp.result);
                } else {
                    req.handleError(resp.error);
                }
                req.respHandled();
            }
            if (runner != null) {
                runner.run();
            }
            req.finish("tcp-normal-close");

        }
    }
}
