/*
 * Process-wide singleton that queues TCP requests for a CTcpClient and routes their results. add()
 * checks and registers each request. Requests tagged connect, heartbeat, channel-id or
 * server-heartbeat go straight into the queues. Other requests need an available socket and are
 * coalesced by cache key in pendingReqs, so only the first request with a given key is sent. A
 * sent request sits in both currentReqs (everything in flight, oldest first) and sendingReqs (not
 * yet written, highest priority first), and the input thread's sendMsg() is called. add() and
 * check() dereference tcpClient, so init() must run first.
 */
package com.sf.network.tcp;

import android.os.Handler;
import android.os.Looper;

import com.sf.network.tcp.address.IInetSocketAddressGen;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.retry.IRetryRule;
import com.sf.network.tcp.util.HeartBeatUtil;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;
import com.sf.utils.NetworkUtils;
import com.sf.utils.StringUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CTcpQueueManager implements QueueManager {
    /**
     * Set while clearReqs() runs; a call made while it is set returns at once instead of failing
     * the same requests again.
     */
    private volatile boolean isClearReqs = false;
    /**
     * Set for the duration of conn(); Java monitors are reentrant, so this flag is what stops a
     * second conn() on the same thread from connecting inside the first.
     */
    private volatile boolean isSync = false;

    private CTcpClient tcpClient;
    /**
     * Delivers results on the Android main looper; toError() uses it for requests whose command is
     * not 0.
     */
    private ITcpRespHandler mainHandler;
    /**
     * Delivers results on a worker pool; toError() uses it for requests whose command is 0.
     */
    private ITcpRespHandler innerHandler;

    /**
     * Source of request sequence numbers; getSeq() pre-increments, so the first request gets 1.
     */
    private AtomicInteger seq = new AtomicInteger();

    /**
     * Maps a cache key to the requests waiting behind the one already sent with that key. A null
     * value means one request is in flight and none wait yet. Guarded by mLock.
     */
    private Map<String, Queue<ARequest<?>>> pendingReqs = new HashMap<>();

    /**
     * 当前队列，包含三个状态的请求
     * 1. 排队中，等待发送
     * 2. 发送中
     * 3. 正在 socketIO 写入和读取数据
     */
    private final Queue<ARequest<?>> currentReqs = new PriorityBlockingQueue<>(100, new Comparator<ARequest<?>>() {
        // Orders by birth time, so the oldest request is at the head; equal times compare as 0,
        // and their relative order is unspecified.
        @Override
        public int compare(ARequest<?> first, ARequest<?> second) {
            if (first.getReqBirthTime() < second.getReqBirthTime()) {
                return -1;
            } else if (first.getReqBirthTime() > second.getReqBirthTime()) {
                return 1;
            }
            return 0;
        }
    });

    /**
     * 发送队列，包含未发送的请求
     */
    private final PriorityBlockingQueue<ARequest<?>> sendingReqs = new PriorityBlockingQueue<>(
            100, new Comparator<ARequest<?>>() {
        // Reversed ordinal order, so a larger priority ordinal sorts first: compare(2, 0) gives
        // -1, so the ordinal-2 request is polled before the ordinal-0 one.
        @Override
        public int compare(ARequest<?> first, ARequest<?> second) {
            if (first.getPriority().ordinal() < second.getPriority().ordinal()) {
                return 1;
            } else if (first.getPriority().ordinal() > second.getPriority().ordinal()) {
                return -1;
            }
            return 0;
        }
    });

    private SocketTimeOutThread timeOutThread;
    private SocketInputThread inputThread;

    public CTcpClient getTcpClient() {
        return tcpClient;
    }

    public ITcpRespHandler getMainHandler() {
        return mainHandler;
    }

    public ITcpRespHandler getInnerHandler() {
        return innerHandler;
    }

    public PriorityBlockingQueue<ARequest<?>> getSendingReqs() {
        return sendingReqs;
    }

    public Queue<ARequest<?>> getCurrentReqs() {
        return currentReqs;
    }

    public Map<String, Queue<ARequest<?>>> getPendingReqs() {
        return pendingReqs;
    }

    public SocketInputThread getInputThread() {
        return inputThread;
    }

    public SocketTimeOutThread getTimeOutThread() {
        return timeOutThread;
    }

    /**
     * Static lock around pendingReqs, a plain HashMap used both by caller threads in add() and by
     * clearReqs().
     */
    private static Object mLock = new Object();
    /**
     * Eagerly created singleton; the private constructor leaves all wiring to init().
     */
    private static CTcpQueueManager sCTcpQueueManager = new CTcpQueueManager();

    private CTcpQueueManager() {
    }

    public static CTcpQueueManager getInstance() {
        return sCTcpQueueManager;
    }

    /**
     * @param handler         数据处理handler
     * @param addressGen      地址回调
     * @param socketRetryRule 重连规则
     */
    public void init(IDataHandler<?> handler, IInetSocketAddressGen addressGen, IRetryRule socketRetryRule) {
        // Each collaborator is created only once, so a later init() keeps the first handler,
        // address generator and retry rule; the client is always re-pointed at this manager.
        if (mainHandler == null) {
            mainHandler = new CTcpRespHandler(new Handler(Looper.getMainLooper()));
        }

        if (innerHandler == null) {
            // When the bounded queue is full and all threads are busy, CallerRunsPolicy runs the
            // delivery on the submitting thread instead of rejecting it.
            innerHandler = new CTcpRespHandler(
                    new ThreadPoolExecutor(TcpConstantUtil.INSTANTCE.getTcpDefaultThreadCount(),
                            TcpConstantUtil.INSTANTCE.getTcpMaxThreadCount(), 60, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(TcpConstantUtil.INSTANTCE.getTcpResultQueueCount()),
                            new MyPoolFactory(), new ThreadPoolExecutor.CallerRunsPolicy()));
        }
        if (tcpClient == null) {
            tcpClient = new CTcpClient(handler, addressGen, socketRetryRule);
        }
        tcpClient.setTcpQueueManager(this);
    }


    /**
     * Asks any previous input and timeout threads to stop, then creates and starts a fresh pair.
     */
    @Override
    synchronized public void start() {
        if (inputThread != null) {
            inputThread.stopThread();
        }
        inputThread = new SocketInputThread(this);
        if (timeOutThread != null) {
            timeOutThread.stopThread();
        }
        timeOutThread = new SocketTimeOutThread(this);
        inputThread.start();
        timeOutThread.start();
    }

    /**
     * Does nothing before init(). Otherwise it stops both threads and drops their references, so a
     * later check() or start() builds new ones, then closes the client.
     */
    @Override
    synchronized public void stop() {
        if (tcpClient == null) {
            return;
        }
        if (inputThread != null) {
            inputThread.stopThread();
        }
        inputThread = null;
        if (timeOutThread != null) {
            timeOutThread.stopThread();
        }
        timeOutThread = null;
        tcpClient.close();
    }

    @Override
    public void reConnect() {
        check();
    }

    /**
     * Fails queued requests with one NetworkError built from code and throwable. Unsent requests
     * are first merged into currentReqs and sendingReqs is emptied. Then each current request
     * except those tagged connect or heartbeat is removed and failed, along with every request
     * parked in pendingReqs under its cache key. Requests tagged channel-id or server-heartbeat
     * are not spared.
     */
    @Override
    public void clearReqs(int code, Throwable throwable) {
        if (isClearReqs) {
            return;
        }
        isClearReqs = true;
        for (ARequest<?> unsent : sendingReqs) {
            if (!currentReqs.contains(unsent)) {
                currentReqs.add(unsent);
            }
        }
        sendingReqs.clear();
        for (ARequest<?> request : currentReqs) {
            String str = request.getReqTag();
            if (!StringUtils.isEmpty(str)) {
                if (TcpConstants.TCP_CONN.equals(str)
                        || TcpConstants.TCP_HEARTBEAT.equals(str)) {
                    continue;
                }
            }
            currentReqs.remove(request);
            NetworkError networkError = null;
            try {
                // If building the error throws, null is passed on to toError().
                networkError = new NetworkError(code, throwable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toError(request, networkError);
            String cacheKey = request.getCacheKey();
            Queue<ARequest<?>> polls;
            synchronized (mLock) {
                // Removing the key also means the next add() with that key is sent rather than
                // parked.
                polls = pendingReqs.remove(cacheKey);
            }
            if (polls != null) {
                for (ARequest<?> arequest : polls) {
                    toError(arequest, networkError);
                }
            }
        }
        isClearReqs = false;
        return;
    }

    /**
     * Requests with command 0 get their error on the worker pool; all others get it on the main
     * looper.
     */
    private void toError(ARequest<?> arequest, NetworkError networkError) {
        LogUtils.d("cancel-toError cacheKey=%s ,command=%d",
                arequest.getCacheKey(), arequest.getCommand());
        if (arequest.getCommand() == 0) {
            innerHandler.toError(arequest, networkError);
        } else {
            mainHandler.toError(arequest, networkError);
        }
    }

    /**
     * Restarts whichever worker thread has died. Then, when the socket is neither reconnected nor
     * available, it interrupts the input thread unless that thread's interrupt flag is already
     * set.
     */
    @Override
    synchronized public void check() {
        inputThreadCheck();
        timeOutThreadCheck();
        if (!tcpClient.isSocketReconnected()) {
            if (!tcpClient.isSocketAvailable()) {
                if (!inputThread.isInterrupted()) {
                    inputThread.interrupt();
                }
            }
        }

    }

    /**
     * Asks the client to connect; any Throwable from that falls back to the client's reConnect().
     */
    @Override
    synchronized public void conn() {
        if (isSync) {
            return;
        }
        isSync = true;
        if (tcpClient != null) {
            try {
                tcpClient.conn();
            } catch (Throwable throwable) {
                tcpClient.reConnect();
            }
        }
        isSync = false;
    }

    public int getSeq() {
        return seq.incrementAndGet();
    }

    /**
     * Names pool threads SocketConnectWorker-1, SocketConnectWorker-2 and so on, in creation
     * order.
     */
    private final class MyPoolFactory implements ThreadFactory {
        private int index = 0;

        @Override
        public Thread newThread(Runnable r) {
            index++;
            return new Thread(r, "SocketConnectWorker-" + index);
        }
    }

    /**
     * 根据请求tag来取消请求
     *
     * @param requestTag requestTag
     */
    @Override
    public void cancel(final Object requestTag) {
        // A null tag throws rather than matching nothing; matching calls the tag's equals() with
        // each request's reqTag.
        if (requestTag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }

        cancel(new RequestFilter() {
            @Override
            public boolean compare(ARequest<?> request) {
                return requestTag.equals(request.getReqTag());
            }
        });
    }


    /**
     * 通过调用cancel使request无效，之后TCP返回后直接被抛弃掉
     */
    public void cancel(RequestFilter filter) {
        // Only marks requests still in currentReqs as canceled; they stay queued, and
        // CTcpRespHandler drops their result when it sees the flag. Requests parked in pendingReqs
        // are not visited.
        for (ARequest<?> arequest : currentReqs) {
            if (filter.compare(arequest)) {
                arequest.cancel();
            }
        }
    }

    @Override
    public void finish(ARequest<?> request) {
    }

    /**
     * Removes the request only from currentReqs; sendingReqs and pendingReqs are left unchanged.
     */
    public void removeReqs(ARequest request) {
        if (currentReqs != null && currentReqs.contains(request)) {
            currentReqs.remove(request);
        }
    }

    /**
     * Returns the request itself, or null when a connect, heartbeat or channel-id request is
     * already in currentReqs. Failures are reported through request.handleError() rather than
     * thrown. After the network check, the finally block runs on every path and interrupts the
     * timeout thread whenever the client reports no connection.
     */
    @Override
    public <T> ARequest<T> add(ARequest<T> request) {
        if (request == null) {
            LogUtils.d("request-requestBean ARequest is null");
            return request;
        }
        // With no network the request fails with code 10004 before it gets a sequence number.
        if (!NetworkUtils.isNetworkConnected(TcpUtil.sContext)) {
            LogUtils.d("request-requestBean ARequest no network");
            request.handleError(new NetworkError(10004, "no network"));
            return request;
        }

        String str = request.getReqTag();
        request.getMessageId();
        String cacheKey = request.getCacheKey();
        try {
            request.setSendQueue(this);
            request.setSeq(getSeq());
            // A missing tag is only logged; the request continues as an ordinary one.
            if (StringUtils.isEmpty(str)) {
                LogUtils.d("request-requestBean tag is null");
            } else {
                if (TcpConstants.TCP_CONN.equals(str)) {
                    // The duplicate check uses contains(), and so ARequest.equals(), against
                    // everything in flight, so a second connect is refused while the first is
                    // queued or running.
                    if (currentReqs.contains(request)) {
                        LogUtils.d("request-requestBean repeat conn");
                        return null;
                    } else {
                        return addCommon(request);
                    }
                } else if (TcpConstants.TCP_HEARTBEAT.equals(str)) {
                    if (currentReqs.contains(request)) {
                        LogUtils.d("request-requestBean repeat heartbeat");
                        return null;
                    }else {
                        return addCommon(request);
                    }

                } else if (TcpConstants.TCP_CHANNEL_ID.equals(str)) {
                    if (currentReqs.contains(request)) {
                        LogUtils.d("request-requestBean repeat channelId");
                        return null;
                    } else {
                        return addCommon(request);
                    }
                } else if (TcpConstants.TCP_HEARTBEATSERVER.equals(str)) {
                    // Server heartbeats are always queued, with no duplicate check.
                    return addCommon(request);
                }
            }

            // Ordinary requests, including any tag not handled above, need an available socket;
            // otherwise they fail with code 10117 and HeartBeatUtil.detect() is called.
            if (!tcpClient.isSocketAvailable()) {
                LogUtils.d("request-requestBean isSocketAvailable=false");
                request.handleError(new NetworkError(10117));
                HeartBeatUtil.INSTANCE.detect();
                return request;
            }

            synchronized (mLock) {
                // Coalescing by cache key: the first request with a key records a null entry and
                // is sent, and later ones with that key are appended to a list instead of being
                // sent. For example, two adds with key k send the first and park the second under
                // k; clearReqs() fails both together.
                if (pendingReqs.containsKey(cacheKey)) {
                    Queue<ARequest<?>> queue = pendingReqs.get(cacheKey);
                    if (queue == null) {
                        queue = new LinkedList<>();
                    }
                    queue.add(request);
                    pendingReqs.put(cacheKey, queue);
                } else {
                    pendingReqs.put(cacheKey, null);
                    return addCommon(request);
                }
            }

        } catch (Exception e) {
            LogUtils.d("request-requestBean Exception msg=" + e.getMessage());
            e.printStackTrace();
            // Any exception while queueing fails the request with code 10109, and the request is
            // still returned.
            request.handleError(new NetworkError(10109));
        } finally {
            // Read once into a local, so the null check and the interrupt use the same thread
            // object even if stop() or timeOutThreadCheck() replaces the field meanwhile.
            SocketTimeOutThread timeoutWorker = timeOutThread;
            if (!tcpClient.isSocketConnected()) {
                if (timeoutWorker != null && !timeoutWorker.isInterrupted()) {
                    timeoutWorker.interrupt();
                }
            }
        }
        return request;
    }

    private <T> ARequest<T> addCommon(ARequest<T> request) {
        // The request goes into both queues before sendMsg(), so the input thread finds it in
        // sendingReqs; inputThread must exist, so start() must have run.
        currentReqs.add(request);
        sendingReqs.add(request);
        inputThread.sendMsg();
        return request;
    }

    /**
     * 检测inputThread
     **/
    private void inputThreadCheck() {
        // Treats a missing or dead input thread as failed, asks any old one to stop and starts a
        // replacement.
        if (inputThread == null ||
                !inputThread.isAlive() ||
                inputThread.getState().equals(Thread.State.TERMINATED)) {
            if (inputThread != null) {
                inputThread.stopThread();
            }
            inputThread = new SocketInputThread(this);
            inputThread.start();
        }
    }

    /**
     * 检测timeoutThread
     **/
    private void timeOutThreadCheck() {
        // Logs the timeout thread's state, then replaces it in the same way when it is missing or
        // dead.
        LogUtils.d("timeoutThread status=%s", timeOutThread == null ? "null" :
                timeOutThread.isInterrupted() + ", alive=" + timeOutThread.isAlive() +
                        ", state=" + timeOutThread.getState());
        if (timeOutThread == null ||
                !timeOutThread.isAlive() ||
                timeOutThread.getState().equals(Thread.State.TERMINATED)) {
            if (timeOutThread != null) {
                timeOutThread.stopThread();
            }
            timeOutThread = new SocketTimeOutThread(this);
            timeOutThread.start();
        }
    }

    /**
     * Reports false before init() instead of throwing; isAvailable() does the same.
     */
    @Override
    public boolean isConnect() {
        return tcpClient != null && tcpClient.isSocketConnected();
    }

    @Override
    public boolean isAvailable() {
        return tcpClient != null && tcpClient.isSocketAvailable();
    }

    @Override
    public void setIsSocketAvailable(boolean isAvailable) {
        tcpClient.setIsSocketAvailable(isAvailable);
    }

    @Override
    public void setIsSocketReconnected(boolean reconnected) {
        tcpClient.setIsSocketReconnected(reconnected);
    }

    @Override
    public boolean isSocketReconnected() {
        return tcpClient.isSocketReconnected();
    }

    /**
     * 请求过滤器，用于控制通过tag来取消请求
     */
    public interface RequestFilter {
        /**
         * Returns true for each request that cancel(RequestFilter) should mark canceled.
         */
        boolean compare(ARequest<?> request);
    }


}
