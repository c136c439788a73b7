/*
 * Returns the system AlarmManager looked up from the given context, which must not be null.
 */
package com.sf.utils;

import android.app.AlarmManager;
import android.content.Context;

/**
 * 系统闹钟服务
 */
public final class UalarmManager {

    private UalarmManager() {
    }

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
