/*
 * Singleton that exposes one ResourceManager built with no colours and reads the saved fallback
 * colours from preferences on demand.
 */
package com.valbevel.idss.comm.comui.skin;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.comui.skin.utils.PrefUtils;

/**
 * 说明： 功能/模块：换肤管理。当前皮肤的颜色为空时，SkinAttrType 退回到保存在 "skin_plugin_pref" 中的颜色
 */
public class SkinManager {

    private static final SkinManager sInstance = new SkinManager();

    /**
     * No skin loaded: both colours null, so the saved ones apply.
     */
    private final ResourceManager mResourceManager = new ResourceManager(null, null);

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return sInstance;
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    public String getSavedBackgroundColor() {
        // Builds a fresh PrefUtils on the application context for each call, so the latest saved
        // value is returned and nothing is cached.
        return new PrefUtils(AppContext.getAppContext()).getBacgroundColor();
    }

    public String getSavedTextColor() {
        return new PrefUtils(AppContext.getAppContext()).getTextColor();
    }
}
