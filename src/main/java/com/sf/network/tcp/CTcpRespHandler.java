/*
 * Delivers TCP results to requests on a chosen Executor, which is either a Handler's looper, by
 * posting each task, or a supplied executor such as a thread pool. Each call wraps its work in a
 * Runnable. The request-bound variants check for cancellation, hand the result or error to the
 * request unless it already reports handling, run an optional callback, then finish the request.
 */
package com.sf.network.tcp;

import android.os.Handler;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponse;
import com.sf.utils.LogUtils;

import java.util.concurrent.Executor;

public class CTcpRespHandler implements ITcpRespHandler {
    private final Executor executor;

    public CTcpRespHandler(Handler handler) {
        this.executor = new Executor() {
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    public CTcpRespHandler(Executor executor) {
        this.executor = executor;
    }


    /**
     * Used when there is no request: the task only logs the message id and runs runner if one is
     * given.
     */
    public void toResponse(CResponse<?> resp, Runnable runner) {
        LogUtils.d("toResponse CResponse-msgId=%s",
                resp.getMessageId());
        executor.execute(new TcpRespHandlerRunnable(resp, runner));
    }

    public void toResponse(ARequest<?> request, CResponse<?> resp) {
        toResponse(request, resp, null);
    }

    public void toResponse(ARequest<?> request, CResponse<?> resp, Runnable runner) {
        request.addEvent("post-response");
        executor.execute(new RespHandlerRunnable(request, resp, runner));
    }

    public void toError(ARequest<?> request, NetworkError error) {
        LogUtils.d("toError request-msgId=%s", request.getMessageId());
        request.addEvent("post-error");
        // The error is wrapped in a failed CResponse, so it takes the same path as a response,
        // including the cancellation check.
        CResponse<?> errorResponse = CResponse.error(error);
        executor.execute(new RespHandlerRunnable(request, errorResponse, null));
    }


    private final class TcpRespHandlerRunnable implements Runnable {
        private final CResponse resp;
        private final Runnable runner;

        public TcpRespHandlerRunnable(CResponse resp, Runnable runner) {
            this.resp = resp;
            this.runner = runner;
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

        public RespHandlerRunnable(ARequest req, CResponse resp, Runnable runner) {
            this.req = req;
            this.resp = resp;
            this.runner = runner;
        }

        public void run() {
            // A canceled request is finished with the tag tcp-canceled-at-handle, and neither its
            // listener nor runner is called.
            if (req.isCanceled()) {
                LogUtils.d("request-msgId=%s is canceled", req.getMessageId());
                req.finish("tcp-canceled-at-handle");
                return;
            }
            // Delivery is skipped if the request already reports its response handled, but runner
            // still runs and the request is still finished.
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
