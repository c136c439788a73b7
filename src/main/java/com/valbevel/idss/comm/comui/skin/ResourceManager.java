/*
 * Holds the background and text color strings of one skin, read by SkinAttrType. Either may be
 * null, and the attribute then falls back to the saved preference.
 */
package com.valbevel.idss.comm.comui.skin;

/**
 * 说明： 功能/模块：皮肤加载提供管理类
 */
public class ResourceManager {
    /**
     * 背景颜色
     */
    private String mBackgroundColor;
    /**
     * 文本颜色
     */
    private String mTextColor;

    public ResourceManager(String backgroundColor, String textColor) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getTextColor() {
        return mTextColor;
    }
}
