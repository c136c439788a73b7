package com.sf;

import android.content.Context;
import android.os.Handler;

public class ManagerMessenger<T> {

    private ManagerHandler handler;

    public ManagerMessenger(Context context, AbstractManager manager) {
        // Messages run on the main looper, so the manager's callbacks happen on the UI thread
        // whichever thread posts.
        this.handler = new ManagerHandler(context.getMainLooper(), manager);
    }

    public Handler getHandler() {
        return handler;
    }

    public void requestPreviewDelayed(long delay){
        handler.sendEmptyMessageDelayed(ManagerHandler.MSG_NEXT_PREVIEW, delay);
    }

    public void dispatchMessage(T result) {
        // The result travels as Message.obj and reaches handleResult unchanged.
        handler.sendMessage(handler.obtainMessage(ManagerHandler.MSG_NEXT_RESULT, result));
    }

}
