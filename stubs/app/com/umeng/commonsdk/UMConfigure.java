/*
 * Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure): an analytics service is not
 * rebuilt here. Only the members the app calls; each writes one log line.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UmengStandIn";

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d(TAG, "init deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }
}
