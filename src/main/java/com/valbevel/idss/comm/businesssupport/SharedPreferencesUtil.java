package com.valbevel.idss.comm.businesssupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明：应用的 SharedPreferences 读写（同一个文件）
 */
public class SharedPreferencesUtil {

    private static final String PREF_NAME = "idss_preferences";

    /**
     * getInt 在 key 不存在时返回的值；调用方用它判断“没有保存过”
     */
    public static final int DEFAULT_INT = -99999;

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * -99999 when the key is absent.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, DEFAULT_INT);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void removeInt(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
