package com.valbevel.idss.comm.combusiness;

import android.content.Context;

/**
 * 说明：全局 Application Context，App.onCreate（主进程）注入
 */
public class AppContext {

    private static Context sContext;

    private static boolean sIsRollVersion;

    private AppContext() {
    }

    /**
     * Keeps the application context, so an Activity passed in is not leaked.
     */
    public static void injectContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * null until injectContext has run (other processes never inject it).
     */
    public static Context getAppContext() {
        return sContext;
    }

    /**
     * 是否为滚动升级版本（BuildConfig.IS_ROLL_VER）
     */
    public static void setIsRollVersion(boolean isRollVersion) {
        sIsRollVersion = isRollVersion;
    }

    public static boolean isRollVersion() {
        return sIsRollVersion;
    }
}
