/*
 * Reports whether the device currently has a connected active network.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 说明：网络状态工具类（需要 ACCESS_NETWORK_STATE 权限）
 */
public class NetWorkUtil {

    private NetWorkUtil() {
    }

    /**
     * 有已连接的活动网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, a missing ConnectivityManager service or no active network all count as
        // not connected, with no exception thrown.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
