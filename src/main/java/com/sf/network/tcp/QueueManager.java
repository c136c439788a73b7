/*
 * Contract of the TCP request queue: lifecycle (start, stop, check, reconnect), admission and
 * cancellation of requests, bulk failure through clearReqs, and the socket state flags shared with
 * the client.
 */
package com.sf.network.tcp;

import com.sf.network.tcp.request.ARequest;

public interface QueueManager {
    public abstract void start();

    public abstract void check();

    public abstract void stop();

    public abstract <T> ARequest<T> add(ARequest<T> request);

    public abstract void reConnect();

    public abstract void setIsSocketAvailable(boolean isAvailable);

    public abstract void setIsSocketReconnected(boolean isReconnected);

    public abstract boolean isSocketReconnected();

    public abstract void conn();

    public abstract void clearReqs(int code, Throwable throwable);

    public abstract void finish(ARequest<?> request);

    public abstract void cancel(Object requestTag);

    public boolean isAvailable();

    public boolean isConnect();
}
