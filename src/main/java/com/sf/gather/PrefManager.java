/*
 * Wraps one private SharedPreferences file per appId, named "sf_gather_" plus the appId, holding
 * caller-keyed int and long counters, a "lat,lng" location string, and install state.
 * isFirstInstall stays true until updateNotFirstInstall stores false together with the version,
 * and isUpdateInstall compares that stored version with the current one. Every write uses apply,
 * which updates memory at once and writes to disk asynchronously.
 */
package com.sf.gather;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个appId一份的SharedPreferences：统计计数、定位和安装版本
 */
public class PrefManager {

    private static final String KEY_LOCATION = "location";
    private static final String KEY_FIRST_INSTALL = "first_install";
    private static final String KEY_APP_VERSION = "app_version";

    private final SharedPreferences sp;

    public PrefManager(Context context, String appId) {
        sp = context.getSharedPreferences("sf_gather_" + appId, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        // A key that was never set reads as 0, so a fresh counter starts from zero.
        return sp.getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setIntApply(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setLongApply(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * @return "lat,lng"，没有时为 null
     */
    public String getLocation() {
        return sp.getString(KEY_LOCATION, null);
    }

    public void setLocation(double latitude, double longitude) {
        // Plain concatenation of the two doubles: 31.2 and 121.5 are stored as "31.2,121.5".
        sp.edit().putString(KEY_LOCATION, latitude + "," + longitude).apply();
    }

    public boolean isFirstInstall() {
        return sp.getBoolean(KEY_FIRST_INSTALL, true);
    }

    public void updateNotFirstInstall(String version) {
        sp.edit().putBoolean(KEY_FIRST_INSTALL, false).putString(KEY_APP_VERSION, version).apply();
    }

    public boolean isUpdateInstall(String version) {
        String old = sp.getString(KEY_APP_VERSION, null);
        // With no stored version this is false; stored "1.0" against current "1.1" gives true, and
        // "1.1" against "1.1" gives false.
        return old != null && !old.equals(version);
    }

    public void updateInstall(String version) {
        sp.edit().putString(KEY_APP_VERSION, version).apply();
    }
}
