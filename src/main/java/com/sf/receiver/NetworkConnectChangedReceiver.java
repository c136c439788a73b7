/*
 * On each connectivity broadcast, logs the current state and asks TcpUtil to check the channel
 * only when a network is connected. Loss of network is only logged.
 */
package com.sf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;
import com.sf.utils.NetworkUtils;

/**
 * 网络变化：网络恢复时检查长连接，断开的通道会重新连接
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtils.isNetworkConnected(context);
        LogUtils.d("network changed, connected=%s", connected);
        if (connected) {
            TcpUtil.checkTcpChannel();
        }
    }
}
