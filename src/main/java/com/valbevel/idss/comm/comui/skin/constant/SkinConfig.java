/*
 * Constants for the skin feature: the SharedPreferences file name, the keys PrefUtils uses for the
 * two colors, and a prefix string.
 */
package com.valbevel.idss.comm.comui.skin.constant;

/**
 * 说明： 功能/模块：  构制皮肤初始化的常量
 */
public class SkinConfig {

    private SkinConfig() {
    }

    public static final String PREF_NAME = "skin_plugin_pref";

    public static final String SP_BACKGROUND_COLOR = "skin_background_color";

    public static final String SP_TEXT_COLOR = "skin_text_color";

    public static final String SKIN_PREFIX = "skin:";
}
