/*
 * Process-wide connectivity receiver, registered at most once on the application context, that
 * asks FallbackManager to recheck domains when a connectivity change leaves the device connected.
 */
package com.sf.network.http.fallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sf.network.http.utils.NetWorkUtil;

/**
 * 网络变化监听: 网络恢复时重新检测可用域名
 */
public class NetWorkReceiver extends BroadcastReceiver {

    private static NetWorkReceiver sReceiver;

    public static synchronized void registerReceiver(Context context) {
        // The static guard makes repeat calls do nothing, and registering on the application
        // context keeps the receiver valid beyond any single activity.
        if (sReceiver != null) {
            return;
        }
        sReceiver = new NetWorkReceiver();
        context.getApplicationContext().registerReceiver(sReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast handed over at registration is not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (NetWorkUtil.isNetworkConnected(context)) {
            FallbackManager.getInstance().update();
        }
    }
}
