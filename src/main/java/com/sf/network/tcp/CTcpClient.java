/*
 * Runs one non-blocking TCP long connection over a SocketChannel and Selector, and moves queued
 * requests and decoded responses across it. reConnect closes any old channel, resets the retry
 * rule and calls initialize. initialize gets a channel from the address generator, configures it,
 * registers it with the inner Handler as its attachment, then starts the handshake: a channel-id
 * request when no id is stored, otherwise a connect request whose success marks the socket
 * available. Handler.handleWrite drains the queue manager's shared sending queue onto the channel,
 * and handleRead decodes incoming bytes and matches each response to an in-flight request by tag
 * or message id. setTcpQueueManager must run before initialize, because both initialize and the
 * Handler constructor read the queue manager; three volatile flags (connected, available,
 * reconnecting) carry connection state between the connecting code, the response callbacks and the
 * Handler.
 */
package com.sf.network.tcp;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.db.push.PushResponseBean;
import com.sf.network.tcp.address.HostManagerProxy;
import com.sf.network.tcp.address.IInetSocketAddressGen;
import com.sf.network.tcp.address.InetSocketAddressHorseRace;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.request.mqtt.CMqttDataHandler;
import com.sf.network.tcp.response.CResponse;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.network.tcp.retry.IRetryRule;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.HeartBeatUtil;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;
import com.sf.utils.NetworkUtils;
import com.sf.utils.StringUtils;
import com.sf.utils.WakeLockManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Comparator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

public class CTcpClient {

    public static boolean sNetworkQualityMode = false;
    public static String sHost;
    /** 网络连接状态标识 */
    private volatile boolean isSocketConnected = false;
    /**
     * True only after the connect pack succeeds; while false, handleWrite sends only requests
     * whose priority ordinal is above HIGH's, and reConnect is allowed to start.
     */
    private volatile boolean isSocketAvailable = false;
    /**
     * True while reConnect is running, so conn() does not start a second handshake and reConnect
     * is not re-entered; the connect callbacks and every failure path set it back to false.
     */
    private volatile boolean isSocketReconnected = false;
    /**
     * Built once on first use and rebuilt on later handshakes, so the same request object and its
     * listener are reused across reconnects.
     */
    private ARequest<?> channelIdReq;
    /**
     * Same lazy-build-then-rebuild pattern as channelIdReq; reusing the object lets the contains
     * check in sendConnRequest avoid queueing it twice.
     */
    private ARequest<?> connReq = null;

    /**
     * Replaced on every connect attempt; closeTcpClient and failed attempts set it to null, which
     * isSocketConnected() reports as not connected.
     */
    private SocketChannel socketChannel;
    private Selector selector;
    /**
     * Key of the current channel's registration with the selector; closeSelector cancels it, and
     * closeTcpClient sets it to null.
     */
    private SelectionKey selectionKey;
    /**
     * Attached to the selection key so code selecting on this selector can reach the read/write
     * logic through the key; created once and only cleared on later attempts.
     */
    private Handler handler;
    /** 请求重试 */
    private IRetryRule retryRule;
    /** 解码编码器 断线重连 建立连接 和 发送心跳包 */
    private IDataHandler<?> dataHandler;
    /**
     * Copied from the queue manager; receives results of requests whose command is not 0.
     */
    private ITcpRespHandler mainHandler;
    /**
     * Copied from the queue manager; receives results of requests with command 0 and the push data
     * and server heartbeat responses.
     */
    private ITcpRespHandler innerHandler;
    /**
     * Must be set through setTcpQueueManager before initialize or a Handler is created, since both
     * read it without a null check.
     */
    private CTcpQueueManager tcpQueueManager;
    /**
     * Despite its method name, it hands back the SocketChannel to use for a given timeout, or null
     * when none is available, which initialize turns into a ConnectException.
     */
    private IInetSocketAddressGen inetSocketAddressGen;

    /** 重试连接创建通道次数 */
    private int retryCount = 0;

    /**
     * Any null argument is replaced with a default: the MQTT data handler, the horse-race address
     * generator, and the default connect retry rule.
     */
    public CTcpClient(IDataHandler<?> dataHandler, IInetSocketAddressGen inetSocketAddressGen, IRetryRule retryRule){
        if(dataHandler == null){
            this.dataHandler = new CMqttDataHandler();
        }else {
            this.dataHandler = dataHandler;
        }
        if(inetSocketAddressGen == null){
            this.inetSocketAddressGen = new InetSocketAddressHorseRace();
        }else {
            this.inetSocketAddressGen = inetSocketAddressGen;
        }
        if(retryRule == null){
            this.retryRule = CDefaultRetryRule.getDefaultConnRetryRule();
        }else {
            this.retryRule = retryRule;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Loops over connect attempts until one completes without error or the retry limit is reached;
     * it can return without a connection, so callers must check isSocketConnected afterwards as
     * reConnect does.
     */
    private void initialize() throws IOException {
        while (true) {
            NetworkError networkError = null;
            try {
                LogUtils.e("TCP connecting %s", retryRule.getCurrentRetryCount());
                // The Handler is kept across attempts; only its buffers are reset, so bytes from
                // an earlier channel cannot leak into the new one.
                if(handler == null){
                    handler = new Handler();
                }else {
                    handler.clear();
                }
                socketChannel = inetSocketAddressGen.getInetSocketAddress(retryRule.getCurrentTimeout());
                if(socketChannel == null){
                    throw new ConnectException("no useable ip");
                }
                // The read timeout applies to the socket's blocking stream; the channel is
                // switched to non-blocking just below.
                socketChannel.socket().setSoTimeout(TcpConstantUtil.INSTANTCE.getTcpDefaultReadTimeout()); // nSOTimeout，单位：毫秒
                socketChannel.socket().setTcpNoDelay(true);
                socketChannel.socket().setKeepAlive(true);

                try {
                    socketChannel.socket().setPerformancePreferences(3, 2, 1); // 偏好：连接时间 3，延迟 2，带宽 1
                    // Each kernel buffer is half the matching app buffer but at least 16384 bytes:
                    // a configured read size of 65536 gives 32768, while 20000 gives 10000, which
                    // is raised to 16384. The write buffer below follows the same rule.
                    socketChannel.socket().setReceiveBufferSize(TcpConstantUtil.INSTANTCE.getTcpReadBufferSize() / 2 < 16384 ? 16384 : TcpConstantUtil.INSTANTCE.getTcpReadBufferSize() / 2);
                    socketChannel.socket().setSendBufferSize(TcpConstantUtil.INSTANTCE.getTcpWriteBufferSize() / 2 < 16384 ? 16384 : TcpConstantUtil.INSTANTCE.getTcpWriteBufferSize() / 2);
                    socketChannel.socket().setTrafficClass(TcpConstantUtil.INSTANTCE.getTcpTrafficClass());
                } catch (Throwable t) {
                    t.printStackTrace();
                    LogUtils.e(t, "set RecvBuffer or SendBuffer failed!");
                }

                // Must come before register, because a channel still in blocking mode cannot be
                // registered with a selector.
                socketChannel.configureBlocking(false);

                // 建立Selector
                if(selector == null){
                    selector = Selector.open();
                }
                // The selector may have been closed by a previous failed attempt or by
                // closeTcpClient, so a closed one is replaced rather than reused.
                if(selector != null && !selector.isOpen()){
                    selector = Selector.open();
                }
                // register can block while another thread is inside select on this selector;
                // waking the selector first lets that select return so registration can proceed.
                selector.wakeup();
                selectionKey = socketChannel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ, handler);
                // Set before the handshake starts, so an exception from connTcpClient still goes
                // through the failure path that clears it.
                isSocketConnected = true;
                // The input thread is interrupted only once the channel is registered and the flag
                // is set, and only when it is not already marked interrupted.
                if(! tcpQueueManager.getInputThread().isInterrupted()){
                    tcpQueueManager.getInputThread().interrupt();
                }
                // TCP Connect
                connTcpClient();
            } catch (IOException e) {
                networkError = new NetworkError("socket connect io error", e);
            } catch (Throwable t) {
                networkError = new NetworkError("socket connect unknow error", t);
            } finally {
                // With closeRetryCount 2, the thread sleeps 2000 ms here, and
                // attemptRetryOnException then sleeps again for half the retry rule's current
                // timeout.
                if (networkError != null) {
                    try {
                        isSocketConnected = false;
                        int closeRetryCount = retryRule.getCurrentRetryCount();
                        // From the third retry on, initialize gives up by returning instead of
                        // throwing, after closing the selector and channel of the last attempt.
                        if(closeRetryCount >= 3){
                            if(selector != null){
                                selector.close();
                            }
                            if (socketChannel != null) {
                                socketChannel.close();
                                socketChannel = null;
                            }
                            // Returning inside finally ends initialize with isSocketConnected
                            // still false, which reConnect turns into a "tcp connect give up"
                            // exception.
                            return;
                        }
                        Thread.sleep(closeRetryCount * 1000);
                        // Any exception from the sleep or from this retry step, including the
                        // give-up that attemptRetryOnException rethrows, is only printed here, so
                        // the loop still goes on to the next attempt.
                        attemptRetryOnException(networkError.getMessage(), networkError);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Logs the whole cause chain, so the underlying socket error shows up as well
                    // as the NetworkError wrapper.
                    for (Throwable cause = networkError; cause != null; cause = cause.getCause()) {
                        LogUtils.e(cause, "CTcpClient initialize error:%s", cause.getMessage());
                        cause.printStackTrace();
                    }
                }
                if (!isSocketConnected) {
                    if(selector != null){
                        LogUtils.e("close selector! isSocketConnected:%s", isSocketConnected);
                        selector.close();
                    }
                    if (socketChannel != null) {
                        LogUtils.e("close socket! isSocketConnected:%s", isSocketConnected);
                        socketChannel.close();
                        socketChannel = null;
                    }
                }
            }
            // 连接失败时重新尝试，直到重试次数用完
            if (networkError == null) {
                // Only a clean attempt leaves networkError null; any error goes round the loop
                // again.
                return;
            }
        }
    }

    /**
     * Skipped while reConnect is running, because initialize already starts the handshake through
     * connTcpClient.
     */
    public void conn() {
        if (!isSocketReconnected) {
            connTcpClient();
        }
    }

    protected void connTcpClient() {
        // With no stored channel id the client must first obtain one; that request's success
        // callback then sends the connect request.
        if(channIdIsNull()){
            sendChannelIdRequest();
        }else{
            sendConnRequest();
        }
    }

    /**
     * The listener's flag changes are the only place isSocketAvailable becomes true, which
     * unblocks normal-priority sending in handleWrite.
     */
    private void sendConnRequest() {
        if (connReq == null) {
            connReq = dataHandler.getConnPack(new CResponseListener<String>() {
                @Override
                public void onSuccess(String data) {
                    isSocketAvailable = true;
                    isSocketReconnected = false;
                    try {
                        LogUtils.e("tcpDataReceive connPack success channelId="+ ChannelIdUtils.INSTANCE.getChannelID());
                        // Wakes a thread blocked in select on this selector after the socket has
                        // become available.
                        selector.wakeup();
                        TcpUtil.sendNetWorkStatusBrocast(10000, "connect success");
                        TcpUtil.sendStartResendRequest();
                        HostManagerProxy.getInstance().reset();
                        // An alias is bound again only when one is stored and
                        // ChannelIdUtils.sState is 1.
                        if (!StringUtils.isEmpty(ChannelIdUtils.sAlias) && ChannelIdUtils.sState == 1){
                            TcpUtil.sendBindAliasRequest(ChannelIdUtils.sAlias);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtils.e("tcpDataReceive connPack success Exception:" + e.getMessage());
                    }
                }

                @Override
                public void onFail(NetworkError error) {
                    try {
                        LogUtils.e("tcpDataReceive connPack fail msg=%s, channelId=%s", error.getMessage(), ChannelIdUtils.INSTANCE.getChannelID());
                        // 清空等待重发包队列
                        tcpQueueManager.clearReqs(10004, error);
                        // Queued requests are failed with code 10004 before the broadcast, so no
                        // request keeps waiting on a connection that was refused.
                        TcpUtil.sendNetWorkStatusBrocast(10004, "connect fail");
                        // Error code 20002 triggers a full re-init of the connection; any other
                        // code only clears the changed IP list.
                        if(error.getCode() != 20002){
                            TcpConstantUtil.INSTANTCE.clear4ChangeIPs();
                        }else {
                            isSocketAvailable = false;
                            isSocketReconnected = false;
                            // reInit connect
                            TcpUtil.reInitConnect();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtils.e("tcpDataReceive connPack fail Exception:" + e.getMessage());
                    }finally {
                        // Runs after either branch, so both flags are false whatever happened
                        // above, even if the broadcast or re-init threw.
                        isSocketAvailable = false;
                        isSocketReconnected = false;
                    }
                }
            });
        }else{
            connReq.rebuild();
        }
        // The request may still be waiting in currentReqs from an earlier send; adding it again
        // would put the same object in the queue twice.
        if(!tcpQueueManager.getCurrentReqs().contains(connReq)){
            tcpQueueManager.add(connReq);
        }
    }
    /**
     * 连接之前需要发送获取ChannelId的请求
     */
    private void sendChannelIdRequest() {
        // Same reuse rule as connReq: built once with its listener, rebuilt on later calls.
        if (channelIdReq == null) {
            channelIdReq = dataHandler.getGenChannelIdPack(new CResponseListener<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // A reply without a channelId key throws a JSONException, which the catch
                        // below only logs, so no connect request follows in that case.
                        String channelId = new JSONObject(data).getString("channelId");
                        if (!TextUtils.isEmpty(channelId)) {
                            ChannelIdUtils.INSTANCE.saveChannelID(channelId);
                            sendConnRequest();
                        } else {
                            // An empty id is only logged; no connect request is sent and nothing
                            // is retried from here.
                            LogUtils.d("The channleid is null!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("The CMqttPushGenChannelIdRequest error:" + e.getMessage());
                    }
                }

                @Override
                public void onFail(NetworkError error) {
                    try {
                        // A channel id stored earlier is enough to connect, so the failure counter
                        // is reset and the connect request goes out anyway.
                        if(! StringUtils.isEmpty(ChannelIdUtils.INSTANCE.getChannelID())){
                            // 已有ChannelId，直接发送连接请求
                            retryCount = 0;
                            sendConnRequest();
                        }else{
                            // This callback does not resend; it only counts. retryCount goes 0 to
                            // 1, 2, 3 and 4 on the first four failures, so the fifth failure sees
                            // 4 > 3, broadcasts failure code 10118 and resets the counter.
                            if(retryCount > 3){
                                PushResponseBean bean = new PushResponseBean();
                                bean.setSuccess(false);
                                bean.setType(5);
                                bean.setCode(10118);
                                bean.setErrorMsg("create channelID fail");
                                TcpUtil.sendPushResponseBrocast(bean);
                                retryCount = 0;
                                isSocketConnected = false;
                            }else{
                                retryCount++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("The CMqttPushGenChannelIdRequest error:" + e.getMessage());
                    }
                }
            });
        } else {
            channelIdReq.rebuild();
        }
        // A request still sitting in currentReqs is not queued again; only the log line differs.
        if(!tcpQueueManager.getCurrentReqs().contains(channelIdReq)){
            tcpQueueManager.add(channelIdReq);
            LogUtils.e("TCP start send channelIdReq!");
        }else{
            LogUtils.e("TCP start sending channelIdReq!");
        }
    }

    private boolean channIdIsNull(){
        return StringUtils.isEmpty(ChannelIdUtils.INSTANCE.getChannelID());
    }

    /**
     * Passes false so the reconnecting flag is cleared, unlike reConnect, which closes with true
     * to keep its own guard set.
     */
    public void close() {
        closeTcpClient(false);
    }

    /**
     * The argument overwrites the reconnecting flag; the channel and key fields are set to null in
     * finally even if closing throws.
     */
    private void closeTcpClient(boolean isSocketReconnected) {
        LogUtils.d("tcpclient close!");
        isSocketAvailable = false;
        this.isSocketReconnected = isSocketReconnected;
        try {
            closeSelector();
            if (socketChannel != null) {
                socketChannel.close();
                LogUtils.d("check-channel:socketChannel is close");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(e, "TCP close exception");
        } finally {
            socketChannel = null;
            selectionKey = null;
        }
    }

    /**
     * Returns true without doing anything when a reconnect is already running, the socket is
     * already available, or there is no network; it returns false only after a failed attempt.
     */
    public boolean reConnect() {
        boolean isConn = false;
        boolean hasNetWork = NetworkUtils.isNetworkConnected(TcpUtil.sContext);
        LogUtils.d("isSocketReconnected=%s, isSocketAvailable=%s, hasNetWork=%s", isSocketReconnected, isSocketAvailable, hasNetWork);
        if (! isSocketReconnected && ! isSocketAvailable && hasNetWork) {
            try {
                // Set before any work so concurrent callers fall into the else branch, and
                // closeTcpClient(true) below keeps it true.
                isSocketReconnected = true;
                HeartBeatUtil.INSTANCE.onLongLinkConnecting(); // 进入长链路建立连接
                WakeLockManager.getWakeCpu(TcpUtil.sContext, "teg_tcp_connect");
                closeTcpClient(true);
                // The retry counter restarts for each reconnect, so initialize's give-up check
                // after three retries counts only this attempt's retries.
                retryRule.init();
                initialize();
                if (!isSocketConnected) {
                    throw new ConnectException("tcp connect give up");
                }
                HeartBeatUtil.INSTANCE.onLongLinkEstablished(); // 长链路成功建立
                isConn = true;
            } catch (Throwable e) {
                e.printStackTrace();
                isSocketAvailable = false;
                isSocketReconnected = false;
                // Every waiting request is failed with code 10001 so callers are not left waiting
                // on a connection that could not be made.
                tcpQueueManager.clearReqs(10001, e);
            } finally {
                // The heartbeat is started and the wake lock released after both success and
                // failure.
                HeartBeatUtil.INSTANCE.onHeartbeatStart(); // 开始发送心跳包
                WakeLockManager.stopWakeCpu("teg_tcp_connect");
            }
        }else {
            isConn = true;
        }
        return isConn;
    }

    /**
     * Synchronized so two threads cannot both see a missing or closed selector and each open a new
     * one.
     */
    public synchronized Selector getSelector() throws Exception {
        if(selector == null){
            selector =  Selector.open();
        }
        if(selector != null && !selector.isOpen()){
            selector = Selector.open();
        }
        return selector;
    }

    public SelectionKey getSelectionKey() {
        return selectionKey;
    }

    /**
     * Because it goes through getSelector, a null or already closed selector is replaced by a new
     * one here, which is then closed straight away.
     */
    private void closeSelector() throws Exception {
        Selector selector = getSelector();
        if (selectionKey != null) {
            // Wakes any select in progress before the key is cancelled and the selector closed.
            selector.wakeup();
            selectionKey.cancel();
        }
        if (selector != null) {
            selector.close();
        }
    }

    /**
     * 连接异常时的重试处理
     */
    private void attemptRetryOnException(String tag, NetworkError error) throws Exception {
        // The retry rule signals giving up by throwing; otherwise the thread waits half of the new
        // timeout, for example 5000 ms for a 10000 ms timeout.
        try {
            retryRule.retry(error);
            Thread.sleep((int) (retryRule.getCurrentTimeout() / 2));
        } catch (Throwable e) {
            // The channel-exception broadcast is sent only when the tag passed in is exactly
            // "10004".
            if("10004".equals(tag)){
                TcpUtil.sendNetWorkStatusBrocast(10004, "channel exception");
            }
            LogUtils.e("%s-timeout-giveup [timeout=%s]", tag, retryRule.getCurrentTimeout());
            isSocketAvailable = false;
            isSocketReconnected = false;
            // 清除等待队列
            tcpQueueManager.clearReqs(10004, new NetworkError(10001));
            throw e;
        }
        LogUtils.d("%s-retry [timeout=%s]", tag, retryRule.getCurrentTimeout());
    }

    /**
     * Must be called before initialize or new Handler(), which read the queue manager's threads
     * and shared queues.
     */
    public void setTcpQueueManager(CTcpQueueManager tcpManager) {
        this.tcpQueueManager = tcpManager;
        this.mainHandler = tcpManager.getMainHandler();
        this.innerHandler = tcpManager.getInnerHandler();
    }

    public boolean isSocketReconnected() {
        return isSocketReconnected;
    }

    public void setIsSocketReconnected(boolean isSocketReconnected) {
        this.isSocketReconnected = isSocketReconnected;
    }

    public void setIsSocketAvailable(boolean isSocketAvailable) {
        this.isSocketAvailable = isSocketAvailable;
    }

    public boolean isSocketAvailable() {
        return isSocketAvailable;
    }

    public boolean isSocketConnected() {
        // Copies the field first so a concurrent close that sets it to null cannot cause a null
        // dereference between the check and the call.
        SocketChannel socketChannel = this.socketChannel;
        if(socketChannel == null)
            return false;
        return socketChannel.isConnected();
    }

    /**
     * Holds the read and write buffers for one client and works on the queue manager's shared
     * queues; read and write are synchronized on the Handler, so the two never run at the same
     * time on one Handler.
     */
    final class Handler {

        /**
         * Short-lived list of responses decoded from a single read; handleRead empties it before
         * returning.
         */
        private Queue<CResponse<?>> responses;
        private PriorityBlockingQueue<ARequest<?>> sendingReqs;
        private Queue<ARequest<?>> currentReqs;
        private Map<String, Queue<ARequest<?>>> pendingReqs;

        private ByteBuffer readBuffer = ByteBuffer.allocateDirect(TcpConstantUtil.INSTANTCE.getTcpReadBufferSize());
        private ByteBuffer writeBuffer = ByteBuffer.allocateDirect(TcpConstantUtil.INSTANTCE.getTcpWriteBufferSize());

        public Handler() {
            // Reversed comparison so higher priority comes out first: comparing 5 with 2 returns
            // -1, so the priority 5 response sorts ahead.
            responses = new PriorityBlockingQueue<CResponse<?>>(100, new Comparator<CResponse<?>>(){
                @Override
                public int compare(CResponse<?> lhs, CResponse<?> rhs) {
                    if (lhs.getPriority() < rhs.getPriority()) { // PriorityBlockingQueue 若要大的优先级高，返回 1
                        return 1;
                    } else if (lhs.getPriority() > rhs.getPriority()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // These are the queue manager's own collections, shared with it, not copies;
            // tcpQueueManager must already be set.
            sendingReqs = tcpQueueManager.getSendingReqs();
            currentReqs = tcpQueueManager.getCurrentReqs();
            pendingReqs = tcpQueueManager.getPendingReqs();
            clear();
        }

        /**
         * Each response is delivered at most once through the message id match, because the inner
         * loop breaks after the first request with the same id.
         */
        public synchronized void handleRead(SocketChannel socketChannel) throws Exception {
            if(!isSocketConnected()){
                LogUtils.d("isSocketConnected is false");
                return;
            }
            handleData(socketChannel, responses);
            try {
                for (final CResponse<?> response : responses) {
                    String rspTag = response.getTag();
                    long rspMsgId = response.getMessageId();
                    // Push data is handed to the data handler and skips request matching, since no
                    // request is waiting for it.
                    if(TcpConstants.TCP_PUSH_DATA.equals(rspTag) && dataHandler.isPushData(response)){
                        LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s TCP_PUSH_DATA ack", rspMsgId, rspTag);
                        innerHandler.toResponse(response, new Runnable() {
                            @Override
                            public void run() {
                                dataHandler.handleCResponse(response);
                            }
                        });
                        continue;

                    }else if(TcpConstants.TCP_HEARTBEATSERVER.equals(rspTag)){
                        // 处理服务器心跳
                        LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s TCP_HEARTBEATSERVER ack", rspMsgId, rspTag);
                        // Unlike push data there is no continue, so a server heartbeat also goes
                        // through the matching loop below, where it removes a waiting
                        // TCP_HEARTBEATSERVER request.
                        innerHandler.toResponse(response, new Runnable() {
                            @Override
                            public void run() {
                                dataHandler.handleCResponse(response);
                            }
                        });
                    }

                    for (ARequest<?> request : currentReqs) {
                        String reqTag = request.getReqTag();
                        long reqMsgId = request.getMessageId();
                        // 已处理过响应的请求直接结束
                        if (request.isRespHandled()) {
                            LogUtils.d("the request messageId=%s, tag=%s isRespHandled", reqMsgId, reqTag);
                            request.finish("tcp-respHandled");
                            continue;
                        }
                        if(!StringUtils.isEmpty(rspTag)){
                            // Connect and heartbeat acks match by tag alone; the continue stays in
                            // the inner loop, so one ack can answer every waiting request with
                            // that tag.
                            if (TcpConstants.TCP_CONN.equals(rspTag)) { // Ack
                                if(TcpConstants.TCP_CONN.equals(reqTag)){
                                    LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s, reqMsgId=%s reqTag=%s TCP_CONN ack", rspMsgId, rspTag, reqMsgId, reqTag);
                                    handleResponse(request, response);
                                    continue;
                                }

                            }else if(TcpConstants.TCP_HEARTBEAT.equals(rspTag)){
                                if(TcpConstants.TCP_HEARTBEAT.equals(reqTag)) {
                                    LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s, reqMsgId=%s reqTag=%s TCP_HEARTBEAT ack", rspMsgId, rspTag, reqMsgId, reqTag);
                                    HeartBeatUtil.INSTANCE.detectSuccess(); // 心跳探测成功
                                    handleResponse(request, response);
                                    continue;
                                }
                            }else if(TcpConstants.TCP_HEARTBEATSERVER.equals(rspTag)){
                                if(TcpConstants.TCP_HEARTBEATSERVER.equals(reqTag)) {
                                    LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s, reqMsgId=%s reqTag=%s TCP_HEARTBEATSERVER ack", rspMsgId, rspTag, reqMsgId, reqTag);
                                    currentReqs.remove(request);
                                    continue;
                                }
                            }
                        }

                        // Requests not matched by tag are matched by message id, and only the
                        // first match is answered.
                        if(rspMsgId == reqMsgId){
                            LogUtils.d("tcpDataReceive rspMsgId=%s, rspTag=%s, reqMsgId=%s reqTag=%s ack", rspMsgId, rspTag, reqMsgId, reqTag);
                            handleResponse(request, response);
                            break;
                        }
                    }
                }
            } finally {
                // Cleared in finally, so responses that matched no request are dropped and never
                // seen by a later read.
                if (responses != null) {
                    responses.clear();
                }
            }
        }

        /**
         * A read of 0 bytes changes nothing and leaves the buffer in write mode for the next read.
         */
        private void handleData(SocketChannel socketChannel, Queue<CResponse<?>> cResponses) throws Exception {
            int count = socketChannel.read(readBuffer);
            LogUtils.e("readBuffer:"+count);
            if (count == -1) {
                // -1 表示 TCP 连接已经断开
                throw new SocketException("socket channel read return -1");
            }
            if(count > 0){
                readBuffer.flip();
                // With a single byte, flip gives position 0 and limit 1; compact then copies that
                // byte to index 0 and sets position 1, so the next read appends after it.
                if (readBuffer.remaining() > 1) {
                    dataHandler.decode(readBuffer, cResponses);
                } else {
                    // 数据不足，保留已读入的字节等待下次读取
                    readBuffer.rewind();
                    readBuffer.compact();
                }
            }
        }

        /**
         * Besides the request itself, every request waiting in pendingReqs under the same cache
         * key gets the same response, and that key's waiting list is removed.
         */
        private void handleResponse(ARequest<?> request, CResponse<?> response ) {
            toResponse(request, response);
            LogUtils.d("response currentReqs size=%s remove request msgId=%s", currentReqs.size(), request.getMessageId());
            currentReqs.remove(request);
            LogUtils.d("response currentReqs size=%s",  currentReqs.size());
            // The lock is the shared map itself, so this check-and-remove cannot interleave with
            // other code that locks the same map.
            synchronized (pendingReqs) {
                String cacheKey = request.getCacheKey();
                Queue<ARequest<?>> waitingRequests = pendingReqs.remove(cacheKey);
                if (waitingRequests != null) {
                    for (ARequest<?> waiting : waitingRequests) {
                        toResponse(waiting, response);
                    }
                    LogUtils.d("Releasing %d waiting requests for cacheKey=%s.",  waitingRequests.size(), cacheKey);

                }
            }
        }

        /**
         * Command 0 routes to the inner handler, any other command to the main handler.
         */
        private void toResponse(final ARequest<?> request, final CResponse<?> response) {
            request.addEvent("tcp-toResponse-complete");
            if(request.getCommand() == 0){
                innerHandler.toResponse(request, response);
            }else{
                mainHandler.toResponse(request, response);
            }
        }

        /**
         * Failure counterpart of handleResponse: the request and every request waiting under the
         * same cache key get the same error.
         */
        public void handleError(ARequest<?> request, NetworkError error) {
            LogUtils.e("request msgId=%s, NetworkError msg=%s ", request.getMessageId(), error.getMessage());
            toError(request, error);
            LogUtils.d("response currentReqs size=%s remove request msgId=%s", currentReqs.size(), request.getMessageId());
            currentReqs.remove(request);
            synchronized (pendingReqs) {
                String cacheKey = request.getCacheKey();
                Queue<ARequest<?>> waitingRequests = pendingReqs.remove(cacheKey);
                if (waitingRequests != null) {
                    for (ARequest<?> waiting : waitingRequests) {
                        toError(waiting, error);
                    }
                    LogUtils.d("Releasing %d waiting requests for cacheKey=%s.", waitingRequests.size(), cacheKey);
                }
            }
        }

        private void toError(final ARequest<?> request, final NetworkError error) {
            request.addEvent("tcp-toError-complete");
            if(request.getCommand() == 0){
                innerHandler.toError(request, error);
            }else{
                mainHandler.toError(request, error);
            }
        }

        /**
         * Sends until the queue is empty or, while the socket is not yet available, until the head
         * request's priority ordinal is not above HIGH's; that request stays queued for a later
         * call.
         */
        public synchronized void handleWrite(SocketChannel socketChannel) throws Exception {
            if(!isSocketConnected()){
                LogUtils.d("isSocketConnected is false");
                return;
            }
            try{
                while (true) {
                    ARequest<?> sendingReq = sendingReqs.peek();
                    if (sendingReq == null) {
                        break;
                    }
                    int reqPriority = sendingReq.getPriority().ordinal();
                    LogUtils.d("the network isSocketAvailable=%s, req-priority=%s", isSocketAvailable, reqPriority);
                    // 通道不可用时，只发送高于 HIGH 优先级的请求
                    if (isSocketAvailable) {
                        // 正常读队列
                        sendingReq = sendingReqs.take();
                    } else if (ARequest.Priority.HIGH.ordinal() >= reqPriority) {
                        // 优先级不够不处理
                        break;
                    } else {
                        // Only requests whose priority ordinal is above HIGH's reach here while
                        // the socket is unavailable, which lets the handshake requests go out.
                        sendingReq = sendingReqs.take();
                    }
                    if (sendingReq.isCanceled()) {
                        LogUtils.d("request msgId=%s isCanceled", sendingReq.getMessageId());
                        sendingReq.finish("tcp-discard-cancelled");
                        continue;
                    }
                    // 封装 byte 数组
                    byte[] cmd = sendingReq.getTcpData();
                    // Requests with no bytes to send are finished here and never written.
                    if(cmd == null || cmd.length <= 0){
                        LogUtils.d("request msgId=%s getTcpData is null or 0", sendingReq.getMessageId());
                        sendingReq.finish("tcp-data-null");
                        continue;
                    }
                    sendingReq.addEvent("tcp-sendingReqs-take");
                    String sendTag = sendingReq.getReqTag();
                    if(TcpConstants.TCP_HEARTBEATSERVER.equals(sendTag)) {
                        // A server heartbeat expects no reply, so it is finished before sending
                        // rather than left waiting for a match.
                        sendingReq.finish("tcp-send-noAck-close"); // 无需应答，发送即结束
                    }
                    // The send time is taken just before writing, so any time measured from it
                    // starts at the actual send.
                    sendingReq.setReqBirthTime(SystemClock.elapsedRealtime());
                    int count = sendingReq.getTcpData() != null ? sendingReq.getTcpData().length : 0;
                    // 打印日志
                    LogUtils.d("tcpDataRaw send-params:tag=%s, messageId=%s, url=%s, count=%s",sendingReq.getCacheKey(), sendingReq.getMessageId(), sendingReq.getUrl(),  count);
                    // The write loops until every byte is out, so completion is only marked after
                    // the whole request has been handed to the channel.
                    handleWrite(socketChannel, cmd);
                    sendingReq.addEvent("tcp-send-complete");
                    sendingReq.handleWriteComplete();
                }
            } finally{
                // The timeout thread is interrupted after every pass, even one that sent nothing
                // or threw.
                if(! tcpQueueManager.getTimeOutThread().isInterrupted()){
                    tcpQueueManager.getTimeOutThread().interrupt();
                }
            }
        }

        /**
         * The payload must fit in writeBuffer; a larger array makes put throw
         * BufferOverflowException and nothing is sent.
         */
        private void handleWrite(SocketChannel socketChannel, byte[] postData) throws Exception {
            int count = 0;
            if (postData.length > 0) {
                writeBuffer.clear();
                writeBuffer.put(postData, 0, postData.length);
                writeBuffer.flip();
                count = socketChannel.write(writeBuffer);
            }
            LogUtils.d("tcpDataRaw tcp-send-sendCount %d, writeBuffer-hasRemaining=%s", count, writeBuffer.hasRemaining());
            //如果发送缓冲区还有没发送出去的数据，就继续发送
            while (writeBuffer.hasRemaining()) {
                // 把未发送的数据移到开头，再切换为读模式
                writeBuffer.compact();
                // compact moves the unsent bytes to the front and flip makes them readable: if 60
                // of 100 bytes went out, the remaining 40 end up at positions 0 to 39 for the next
                // write.
                writeBuffer.flip();
                socketChannel.write(writeBuffer);
            }
            writeBuffer.clear();
        }

        /**
         * Drops any partly read or unsent bytes; called on construction and before each connect
         * attempt so a new channel starts with empty buffers.
         */
        public void clear() {
            readBuffer.clear();
            writeBuffer.clear();
        }
    }
}
