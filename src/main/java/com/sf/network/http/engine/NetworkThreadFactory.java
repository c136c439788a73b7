/*
 * Thread factory that makes daemon threads, so they do not keep the process alive, numbered from 1
 * per factory as "name-1", "name-2".
 */
package com.sf.network.http.engine;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络线程工厂: 线程名为 name-序号, 后台优先级
 */
public class NetworkThreadFactory implements ThreadFactory {

    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger(1);

    public NetworkThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The priority is set inside the new thread because setThreadPriority applies to
                // the calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, mName + "-" + mCount.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
