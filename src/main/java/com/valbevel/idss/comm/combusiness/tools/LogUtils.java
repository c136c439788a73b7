/*
 * Wraps android.util.Log. Each method returns at once when debug is false; otherwise it builds a
 * tag naming the calling class, method and line. Every public method calls generateTag directly,
 * and the fixed stack index in generateTag depends on that.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.text.TextUtils;
import android.util.Log;

/**
 * LogUtils,log快速打印
 */
public class LogUtils {
    /**
     * No method assigns it, so every call logs.
     */
    private static boolean debug = true;
    /**
     * 默认log的tag参数
     */
    public static final String customTagPrefix = "";

    private LogUtils() {
    }

    public static boolean isDebug() {
        return debug;
    }

    private static String generateTag() {
        // Index 2 is the caller's caller: [0] is generateTag, [1] the LogUtils method such as d,
        // and [2] the code that called d. Routing the call through one more helper layer would
        // shift this and tag the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(L:%d)";
        String callerClazzName = caller.getClassName();
        String callerMethodName = caller.getMethodName();
        StringBuilder builder = new StringBuilder();
        builder.append(customTagPrefix);
        builder.append(":");
        tag = String.format(tag, callerClazzName, callerMethodName, caller.getLineNumber());
        // Because customTagPrefix is empty, the caller-based tag is kept. A non-empty prefix would
        // give only the prefix plus ":" and drop the caller details.
        tag = TextUtils.isEmpty(customTagPrefix) ? tag : builder.toString();
        return tag;
    }

    public static void d(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.d(tag, content);
    }

    public static void d(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.d(tag, content, tr);
    }

    public static void e(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.e(tag, content);
    }

    public static void e(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.e(tag, content, tr);
    }

    public static void i(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.i(tag, content);
    }

    public static void i(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.i(tag, content, tr);
    }

    public static void v(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.v(tag, content);
    }

    public static void v(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.v(tag, content, tr);
    }

    public static void w(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.w(tag, content);
    }

    public static void w(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.w(tag, content, tr);
    }

    public static void w(Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.w(tag, tr);
    }


    public static void wtf(String content) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.wtf(tag, content);
    }

    public static void wtf(String content, Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.wtf(tag, content, tr);
    }


    public static void wtf(Throwable tr) {
        if (!isDebug()) return;
        String tag = generateTag();

        Log.wtf(tag, tr);
    }

}
