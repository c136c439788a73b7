/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): an analytics service
 * is not rebuilt here. Only the members the app calls; each writes one log line and records
 * nothing else.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "UmengStandIn";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "reportError " + error);
    }

    public static void setLocation(double latitude, double longitude) {
        Log.d(TAG, "setLocation " + latitude + "," + longitude);
    }

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "onProfileSignIn " + id);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
