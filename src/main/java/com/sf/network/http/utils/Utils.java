/*
 * Gives a lazily created Handler on the main looper, built once under the class lock and then
 * shared. Also offers a quiet stream close.
 */
package com.sf.network.http.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class Utils {

    private static Handler sUiHandler;

    /** 主线程Handler */
    public static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static void closeQuietly(InputStream is) {
        IoUtils.close(is);
    }
}
