/*
 * Static wrapper over android.util.Log: debug output is gated by the isOpen flag, which starts
 * false, while error output is never gated.
 */
package com.sf.gather.log;

import android.util.Log;

/**
 * 采集SDK的调试日志：错误总是输出，其余级别只在打开时输出
 */
public class DebugLoger {

    private static boolean isOpen = false;

    public static boolean isOpen() {
        return isOpen;
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
