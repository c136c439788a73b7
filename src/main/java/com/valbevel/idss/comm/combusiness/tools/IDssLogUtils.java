/*
 * Sends every message to one FileLog, fetched under the fixed tag "idssApp" on each call. The
 * error-level methods also pass a text to MobclickAgent.reportError, using the application context
 * from AppContext.
 */
package com.valbevel.idss.comm.combusiness.tools;

import com.sf.andlib.log.FileLog;
import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class IDssLogUtils {
    private static final String TAG = "idssApp";

    private IDssLogUtils() {
    }

    public static FileLog getFileLog() {
        return FileLogFactory.get(TAG);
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
        // The reported text is the raw format followed by Arrays.toString(args), not the formatted
        // message: format "code=%d" with args {7} is reported as "code=%d[7]".
        MobclickAgent.reportError(AppContext.getAppContext(), format + Arrays.toString(args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        getFileLog().e(tr, format, args);
        // The throwable goes only to the file log; the report carries the same
        // format-plus-arguments text as the other e overload.
        MobclickAgent.reportError(AppContext.getAppContext(), format + Arrays.toString(args));
    }

    public static void logWithCaller(Throwable e, int depth, String message,
                                     Object... args) {
        getFileLog().logWithCaller(e, depth, message, args);
    }

    public static String getTag() {
        return TAG;
    }

}
