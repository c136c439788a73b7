/*
 * Builds a new JSON object of device and app fields each time toString is called, taking the ids
 * from InfoUtil and the rest from Build and the context.
 */
package com.sf.utils.niva.device;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，toString() 为申请 channelId 时上报的 JSON
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", InfoUtil.getDeviceId(context));
            json.put("imei", InfoUtil.getIMEI(context));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
