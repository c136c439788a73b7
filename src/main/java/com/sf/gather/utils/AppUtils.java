/*
 * Reads the installed app's versionName from the package manager.
 */
package com.sf.gather.utils;

import android.content.Context;

import com.sf.gather.log.DebugLoger;

public class AppUtils {

    /**
     * @return versionName，取不到时为 ""
     */
    public static String getAppVersion(Context context) {
        // Any failure is logged and yields "", the same result as a null versionName, so callers
        // always get a non-null string.
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            DebugLoger.e("Tag.SfGather", "", e);
            return "";
        }
    }
}
