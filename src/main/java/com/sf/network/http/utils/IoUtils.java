/*
 * Closes a stream without letting null or a failing close reach the caller.
 */
package com.sf.network.http.utils;

import java.io.Closeable;

public class IoUtils {

    /** 关闭流, 忽略异常 */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
