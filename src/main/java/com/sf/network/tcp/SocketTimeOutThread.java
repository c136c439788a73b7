/*
 * Enforces request timeouts over the manager's current and sending queues. While both queues are
 * empty it sleeps until interrupted. Otherwise it peeks at the head of currentReqs and computes
 * the time left from the request's birth time, timeout and elapsedRealtime. If time remains, it
 * asks the input thread to send and sleeps that long. An expired request is removed from both
 * queues and given to its retry rule; a retry re-stamps it and moves it to the tail of both
 * queues. A rethrown error is handled by request tag, ending in a client close, a HeartBeatUtil
 * check, a log line, or the handler's error callback.
 */
package com.sf.network.tcp;

import android.os.SystemClock;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.retry.IRetryRule;
import com.sf.network.tcp.util.HeartBeatUtil;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;

import java.util.Queue;

public class SocketTimeOutThread extends Thread {

    private CTcpQueueManager tcpQueueManager;
    /**
     * Queue references are taken once from the manager at construction; this thread removes and
     * re-adds requests through them.
     */
    private Queue<ARequest<?>> sendingReqs;
    private Queue<ARequest<?>> currentReqs;
    private CTcpClient tcpClient;
    private volatile boolean isStop = false;

    public SocketTimeOutThread(CTcpQueueManager manager) {
        tcpQueueManager = manager;
        sendingReqs = manager.getSendingReqs();
        currentReqs = manager.getCurrentReqs();
        tcpClient = manager.getTcpClient();
    }

    public void stopThread() {
        isStop = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The sleep is ended only by an interrupt; the outer handler then re-enters the
                // loop and checks the queues again.
                while (currentReqs.isEmpty() && sendingReqs.isEmpty()) {
                    if (this.isInterrupted()) {
                        this.interrupted();
                    }
                    LogUtils.d("sleep max_value");
                    Thread.sleep(Long.MAX_VALUE);
                }

                ARequest<?> request;
                while ((request = currentReqs.peek()) != null) {
                    // Time left = timeout − (now − birth). Example: timeout 10000, birth 5000, now
                    // 12000 gives 3000 ms; now 16000 gives −1000, so the request has timed out.
                    long sleepDeleTime = request.getTimeoutMs() - SystemClock.elapsedRealtime() + request.getReqBirthTime();
                    LogUtils.d("sleep time=%s, reqTag=%s", sleepDeleTime, request.getReqTag());
                    if (sleepDeleTime <= 0) {
                        try {
                            // Removed from both queues before retrying, so a retry re-adds it at
                            // the tail; if the retry rule throws, the request stays out of both
                            // queues.
                            currentReqs.remove(request);
                            sendingReqs.remove(request);
                            attemptRetryOnException(request, new NetworkError(10107));
                        } catch (NetworkError networkError) {
                            Throwable e = networkError;
                            String reqTag = request.getReqTag();
                            if (!StringUtils.isEmpty(reqTag)) {
                                if (TcpConstants.TCP_CONN.equals(reqTag)) { //连接超时
                                    e = new NetworkError(20000, "connPack timeOut. wait next heartbeat.");
                                    tcpClient.close();
                                    // A timed-out connection packet closes the client and clears
                                    // the switch-IP state.
                                    TcpConstantUtil.INSTANTCE.clear4ChangeIPs();
                                } else if (TcpConstants.TCP_HEARTBEAT.equals(reqTag)) { //心跳超时
                                    Throwable heartBeatEx = HeartBeatUtil.INSTANCE.detectFail();
                                    if (heartBeatEx != null) {
                                        e = heartBeatEx;
                                    }
                                } else if (TcpConstants.TCP_PUSH_ACK.equals(reqTag)) { //推送ACK超时-不处理
                                    e = new NetworkError(20000, "pushAckPack timeOut.ignore.");
                                } else if (TcpConstants.TCP_HEARTBEATSERVER.equals(reqTag)) {
                                    LogUtils.d("TCP_HEARTBEATSERVER timeOut.");
                                } else {
                                    bizTimeOutHandle(request, e);
                                }
                            } else {
                                bizTimeOutHandle(request, e);
                            }

                            while (e != null) {
                                LogUtils.e(e, e.getMessage());
                                e.printStackTrace();
                                e = e.getCause();
                            }
                        } catch (Throwable e) {
                            Throwable ex = new NetworkError("other reason timeOut.", e);
                            String reqTag = request.getReqTag();
                            if (!StringUtils.isEmpty(reqTag)) {
                                if (TcpConstants.TCP_CONN.equals(reqTag)) { //连接超时
                                    ex = new NetworkError(20000, "connPack timeOut. wait next heartbeat.");
                                    tcpClient.close();
                                    TcpConstantUtil.INSTANTCE.clear4ChangeIPs();
                                } else if (TcpConstants.TCP_HEARTBEAT.equals(reqTag)) { //心跳超时
                                    Throwable heartBeatEx = HeartBeatUtil.INSTANCE.detectFail();
                                    if (heartBeatEx != null) {
                                        ex = heartBeatEx;
                                    }
                                } else if (TcpConstants.TCP_PUSH_ACK.equals(reqTag)) { //推送ACK超时-不处理
                                    ex = new NetworkError(20000, "pushAckPack timeOut.ignore.");
                                } else if (TcpConstants.TCP_HEARTBEATSERVER.equals(reqTag)) {
                                    LogUtils.d("TCP_HEARTBEATSERVER timeOut.");
                                } else {
                                    bizTimeOutHandle(request, ex);
                                }
                            } else {
                                bizTimeOutHandle(request, ex);
                            }

                            while (ex != null) {
                                LogUtils.e(ex, ex.getMessage());
                                ex.printStackTrace();
                                ex = ex.getCause();
                            }
                        }
                    } else {
                        // Before waiting out the head's remaining time, the input thread flags
                        // pending writes. A request added during the sleep is not seen until the
                        // sleep ends or is interrupted.
                        tcpQueueManager.getInputThread().sendMsg();
                        if (this.isInterrupted()) {
                            this.interrupted();
                        }
                        Thread.sleep(sleepDeleTime);
                    }
                }
            } catch (InterruptedException e) {
                LogUtils.e("socketTimeOutThread interrupted!");
                if (isStop) {
                    break;
                }
                continue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a heartbeat detect first and falls back to the manager's check if it throws. The cast
     * holds for both callers, which always pass a NetworkError here.
     */
    private void bizTimeOutHandle(ARequest<?> request, Throwable e) {
        if(tcpClient == null) return ;
        try {
            HeartBeatUtil.INSTANCE.detect();
        }catch (Exception ex){
            tcpQueueManager.check();
        }
        tcpClient.getHandler().handleError(request, (NetworkError) e);
    }

    /**
     * 超时后按请求的重试规则重试；连接包和心跳包不重试，直接抛出
     *
     * @param error 本次超时的错误
     */
    private void attemptRetryOnException(ARequest<?> request, NetworkError error) throws NetworkError {
        // Connection and heartbeat packets rethrow at once without consulting the rule. Other
        // requests are requeued only if retry returns normally; a NetworkError it throws goes to
        // the caller's handler.
        IRetryRule retryPolicy = request.getRetryRule();
        try {
            String reqTag = request.getReqTag();
            if (!StringUtils.isEmpty(reqTag) && (TcpConstants.TCP_CONN.equals(reqTag) || TcpConstants.TCP_HEARTBEAT.equals(reqTag))) {
                throw error;
            } else {
                LogUtils.e("request begain Retry-url=%s", request.getUrl());
                retryPolicy.retry(error);
            }
        } catch (NetworkError e) {
            throw e;
        }
        tryAgain(request);
    }

    /**
     * 再次尝试
     */
    private void tryAgain(ARequest<?> request) {
        //下面实现请求的重试放在currentrequeue的尾部。
        request.setReqBirthTime(SystemClock.elapsedRealtime()); //该请求重新计时
        //先取出原有的请求对象，再存放进队列的尾部
        currentReqs.remove(request);
        // Remove-then-add puts the request at the tail. The new birth time restarts its deadline,
        // and sendMsg asks for write interest so it is sent again.
        currentReqs.add(request);

        sendingReqs.remove(request);
        sendingReqs.add(request);
        tcpQueueManager.getInputThread().sendMsg();
    }
}
