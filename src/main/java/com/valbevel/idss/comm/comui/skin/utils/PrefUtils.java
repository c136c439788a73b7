/*
 * Stores the skin's background and text colors as strings in the private SharedPreferences file
 * named by SkinConfig, one key per color. Each call reopens the file through the stored Context.
 */
package com.valbevel.idss.comm.comui.skin.utils;

import static com.valbevel.idss.comm.comui.skin.constant.SkinConfig.PREF_NAME;
import static com.valbevel.idss.comm.comui.skin.constant.SkinConfig.SP_BACKGROUND_COLOR;
import static com.valbevel.idss.comm.comui.skin.constant.SkinConfig.SP_TEXT_COLOR;

import android.content.Context;

/**
 * 说明： 功能/模块：皮肤加载工具类
 */
public class PrefUtils {

    private Context mContext;

    public PrefUtils(Context context) {
        mContext = context;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following get already returns the new color.
     */
    public void putBackgroundColor(String color) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_BACKGROUND_COLOR, color)
                .apply();
    }

    public String getBacgroundColor() {
        // Null means no background color has been stored yet.
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(SP_BACKGROUND_COLOR, null);
    }

    public void putTextColor(String color) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_TEXT_COLOR, color)
                .apply();
    }

    /**
     * Null means no text color has been stored yet.
     */
    public String getTextColor() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(SP_TEXT_COLOR, null);
    }
}
