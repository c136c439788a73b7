package com.sf.andlib.log;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLoger {
    /**
     * true:开启调试日志
     */
    private boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Protected, so instances come from a subclass or from this package.
     */
    protected DebugLoger(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tag, msg);
        }
    }

    public void v(String tag, String msg) {
        if (isOpen) {
            Log.v(tag, msg);
        }
    }

    public void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (isOpen) {
            Log.w(tag, msg);
        }
    }

    /**
     * Errors are always logged, even when closed. Every other level is dropped while isOpen is
     * false.
     */
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void wtf(String tag, String msg) {
        if (isOpen) {
            Log.wtf(tag, msg);
        }
    }
}
