package com.sf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ManagerHandler extends Handler {
    static final int MSG_NEXT_RESULT = 1;
    static final int MSG_NEXT_PREVIEW = 2;

    /**
     * Held weakly so that queued or delayed messages do not keep the manager alive after it is
     * released.
     */
    private WeakReference<AbstractManager> managerRef;

    public ManagerHandler(Looper looper, AbstractManager manager) {
        super(looper);
        managerRef = new WeakReference<>(manager);
    }

    @Override
    public void handleMessage(Message message) {
        AbstractManager activity = managerRef.get();
        if (activity == null) {
            // The manager has been released, so there's nothing we can do.
            return;
        }
        // Unknown message codes are silently ignored.
        switch (message.what) {
            case MSG_NEXT_RESULT:
                activity.handleResult(message.obj);
                break;
            case MSG_NEXT_PREVIEW:
                activity.requestNextPreview();
                break;
            default:
                break;
        }
    }

}
