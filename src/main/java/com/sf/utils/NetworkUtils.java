/*
 * Reports connectivity of the active network. getActiveNetworkInfo is the single lookup: it
 * returns null for a null context, a missing service or any exception, and every query treats null
 * as not connected. getActiveNetworkType maps Wi-Fi to 10 and mobile subtypes to 3, 4 or 5.
 * getIpOrMac and getIsp return an empty string when anything throws.
 */
package com.sf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public final class NetworkUtils {

    /**
     * -1 is returned for no connection, for networks that are neither Wi-Fi nor mobile, and for
     * mobile subtypes not listed in the switch.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_2G = 3;
    public static final int TYPE_3G = 4;
    public static final int TYPE_4G = 5;
    public static final int TYPE_WIFI = 10;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Requires an actual connection, not just an available network.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 10 WIFI，3/4/5 为 2G/3G/4G，其余 -1 */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not connected gives -1, even when it is Wi-Fi.
        if (info == null || !info.isConnected()) {
            return TYPE_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // For example an Ethernet or Bluetooth network gives -1 here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // Examples: HSPAP gives 4 (3G); NR is grouped with LTE and gives 5 (4G); an unknown
        // subtype gives -1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** 当前 WIFI 的 BSSID，取不到时为 IP */
    public static String getIpOrMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // The BSSID is preferred; the IP form is used only when it is null.
            if (info.getBSSID() != null) {
                return info.getBSSID();
            }
            int ip = info.getIpAddress();
            return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
        } catch (Exception e) {
            return "";
        }
    }

    /** SIM 运营商（MCC+MNC） */
    public static String getIsp(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            // A null operator string becomes "", so callers never get null.
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
