/*
 * Routes all logging through one FileLog obtained from FileLogFactory under the fixed tag SF_TEC.
 * Every method looks that log up again on each call and forwards its format string and arguments
 * unchanged.
 */
package com.sf.utils;

import com.sf.andlib.log.FileLog;
import com.sf.andlib.log.FileLogFactory;

/**
 *  全局统一打日志类
 */
public final class LogUtils {

    private final static String TAG = "SF_TEC";

    private LogUtils() {

    }

    public static FileLog getFileLog() {
        return FileLogFactory.get(TAG);
    }

    public static void log(String tag, String msg) {
        // Unlike the other methods, the caller's tag does not become the log's tag; it is
        // prepended as text to a debug-level message.
        getFileLog().d(tag + ": " + msg);
    }

    public static void v(String format, Object... args) {
        getFileLog().v(format, args);
    }

    public static void d(String format, Object... args) {
        getFileLog().d(format, args);
    }

    public static void w(String format, Object... args) {
        getFileLog().w(format, args);
    }

    public static void e(String format, Object... args) {
        getFileLog().e(format, args);
    }

    public static void e(Throwable e, String format, Object... args) {
        getFileLog().e(e, format, args);
    }

    public static void debugWithCaller(Throwable e, int level, String format, Object... args){
        getFileLog().logWithCaller(e,level,format,args);
    }
}
