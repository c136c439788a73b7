/*
 * Connectivity helpers: one registers a receiver for the connectivity change broadcast, and the
 * other reports whether an active network is connected.
 */
package com.sf.gather.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sf.gather.log.DebugLoger;

public class NetworkUtils {

    /**
     * 监听网络变化
     */
    public static void registe(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager, any exception such as one from a missing network-state
        // permission, or no active network all yield false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            DebugLoger.e("Tag.SfGather", "", e);
            return false;
        }
    }
}
