/*
 * Static helpers that read this app's process name and package version, turning lookup failures
 * into defaults instead of exceptions.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sf.andlib.log.FileLogFactory;

/**
 * 说明：应用信息工具类
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 当前进程名；找不到时为 ""
     */
    public static String getCurrentProcessName(Context context) {
        // Delegates to the logging library's helper.
        return FileLogFactory.processName(context);
    }

    /**
     * 本应用的 versionCode；读不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 本应用的 versionName；读不到时为 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package with flags 0. NameNotFoundException becomes null, which the
     * two version getters turn into 0 or "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
