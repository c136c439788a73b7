/*
 * Keeps one process-wide handle to a push service wrapper, binds it on a background thread, and
 * then polls until the remote service reports open, recording the result in sendMode.
 * initTcpChannel must run before any push or query method, because mTcpRemoteService is only
 * assigned there and every other method forwards straight to it. The isCheck flag, shared with the
 * worker thread, stops a second check from starting while one is running. The worker clears it in
 * finally, whether the bind succeeds or throws.
 */
package com.sf.network.tcp;

import android.content.Context;
import android.util.Log;

import com.sf.SfInitConfig;
import com.sf.network.tcp.service.TcpServiceWrapper;

public final class TcpManager {

    private static final String TAG = "SfSdkManager";
    private static final boolean IS_DEBUG = true;
    private static volatile TcpManager sInstance;
    /**
     * The loop in checkServiceOpen runs for i = 0..24, so there are up to 25 checks with a sleep
     * after each failure, about 12.5 s in all.
     */
    private static final int CHECK_CONN_COUNT = 24;          //检测远程服务是否开启的最大轮询次数，每次间隔500ms
    public static final int STATUS_FAIL = -1;
    public static final int STATUS_SUCCESS = 1;

    private volatile int sendMode = STATUS_FAIL;
    private volatile boolean isCheck = false;
    private TcpServiceWrapper mTcpRemoteService;

    private TcpManager() {
    }

    public static TcpManager getInstance() {
        if (sInstance == null) {
            synchronized (TcpManager.class) {
                if (sInstance == null) {
                    sInstance = new TcpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 绑定推送服务，并在后台线程中检测远程连接是否可用
     */
    public void initTcpChannel(Context context, final SfInitConfig config) {
        if (mTcpRemoteService == null) {
            mTcpRemoteService = TcpServiceWrapper.getInstance(context);
        }

        // Cleared in the worker's finally block, so a later call can start a fresh check once the
        // previous one has ended.
        if (!isCheck) {
            if (IS_DEBUG) Log.d(TAG, "start check tcp connection!");
            isCheck = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTcpRemoteService.bindNetWorkService(config);
                        if (checkServiceOpen()) {
                            if (IS_DEBUG) Log.d(TAG, "Remote connection available!");
                            sendMode = STATUS_SUCCESS;
                        } else {
                            if (IS_DEBUG)
                                Log.d(TAG, "Remote connection is not available!");
                            sendMode = STATUS_FAIL;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Log.e(TAG, "connection send mode is : " + sendMode);
                        isCheck = false;
                    }
                }
            }).start();
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    private boolean checkServiceOpen() {
        int i;
        // Stops as soon as checkOpenService reports true; a failure at i = 24 still sleeps once
        // more and leaves i at 25.
        for (i = 0; i <= CHECK_CONN_COUNT && !mTcpRemoteService.checkOpenService(); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // True only when the loop exited early on a successful check: success at i = 2 leaves i =
        // 2 and returns true, while 25 failures leave i = 25 and return false.
        return i <= CHECK_CONN_COUNT;
    }

    public void pushStart() {
        mTcpRemoteService.startPush();
    }

    public void pushStop() {
        mTcpRemoteService.stopPush();
    }

    public void pushBindTags(String tags) {
        mTcpRemoteService.bindTags(tags);
    }

    public void pushBindAlias(String alias) {
        mTcpRemoteService.bindAlias(alias);
    }

    public void pushConfirm(long msgId) {
        mTcpRemoteService.confirmMsg(msgId);
    }

    public boolean isStart() {
        return mTcpRemoteService.isStart();
    }

    public void reConn(String tags) {
        mTcpRemoteService.reConn(tags);
    }
}
