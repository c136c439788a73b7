/*
 * Eagerly created singleton that, once installed by initCrashHandlerException, logs each uncaught
 * exception and then passes it to the handler that was the default before it was installed.
 */
package com.valbevel.idss;

import android.content.Context;

import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

/**
 * 说明：未捕获异常处理：先写入日志，再交给原来的默认处理器（系统的处理会结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Installs this handler as the default one. Calling it again does not chain to itself.
     */
    public void initCrashHandlerException(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps mDefaultHandler from pointing to this object,
        // which would recurse forever; the context argument is not used.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            IDssLogUtils.e(ex, "关键错误==>uncaughtException in thread %s", thread.getName());
        } catch (Throwable logError) {
            // Logging must not hide the original crash.
        }
        // When there was no earlier default handler, the crash is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
