/*
 * Runs callback work on a dedicated daemon HandlerThread. The constructor starts the thread and
 * binds a Handler to its looper, with this object as the Handler's callback. handleMessage
 * forwards each message to the wrapped callback only while Gather.hasError is false and both the
 * main thread and the current thread are alive. The send and remove helpers check for a null
 * handler. shutdown drops queued messages and then quits the looper.
 */
package com.sf.gather.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sf.gather.gather.Gather;

public class ThreadHandler implements Handler.Callback {
    private Handler handler;
    private Handler.Callback wrapCallback;

    public ThreadHandler(String threadName, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(threadName);
        // Marked as a daemon so the thread does not keep the process's JVM alive.
        thread.setDaemon(true);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // before it.
        this.handler = new Handler(thread.getLooper(), this);
        this.wrapCallback = callback;
    }

    public void shutdown(){
        // Queued messages are cleared first, so nothing more is dispatched once the looper quits.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        handler.getLooper().getThread().interrupt();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(!Gather.hasError) {
            if (Looper.getMainLooper().getThread().isAlive() && Thread.currentThread().isAlive()) {
                wrapCallback.handleMessage(msg);
            }
        }
        // Returning true marks the message as handled, so the Handler does nothing further with
        // it. Messages skipped by the checks above are silently dropped.
        return true;
    }

    public Handler getHandler(){
        return handler;
    }

    public void removeCallbacksAndMessages(Object token) {
        if(null!=handler)
            handler.removeCallbacksAndMessages(token);
    }

    public void removeMessages(int what) {
        if(null!=handler)
            handler.removeMessages(what);

    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        if(null!=handler)
            return handler.sendEmptyMessageDelayed(what, delayMillis);
        else
            return false;
    }

    public boolean sendEmptyMessage(int what) {
        if(null!=handler)
            return handler.sendEmptyMessage(what);
        else
            return false;
    }
}
