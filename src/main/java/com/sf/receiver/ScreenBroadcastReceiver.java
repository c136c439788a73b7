/*
 * Logs each received action and triggers the channel check only for screen-on and user-present.
 * Every other action, such as screen-off, is ignored.
 */
package com.sf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;

/**
 * 亮屏/解锁：检查长连接，断开的通道会重新连接
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("screen action=%s", action);
        // Calling equals on the constants keeps a null action from throwing.
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            TcpUtil.checkTcpChannel();
        }
    }
}
