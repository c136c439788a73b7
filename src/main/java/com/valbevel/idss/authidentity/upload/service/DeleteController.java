/*
 * Starts OfflineDeleteDataService once, or schedules it through a repeating wakeup alarm, and
 * cancels that alarm. Scheduling and cancelling both build their PendingIntent through
 * getPendingIntent. Cancel matches the alarm because the two intents name the same component and
 * use request code 0.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

public class DeleteController {

    /**
     * 启动delete服务
     */
    public static void startService() {
        Context context = AppContext.getAppContext().getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, OfflineDeleteDataService.class);
        context.startService(intent);
    }

    /**
     * 定时器
     */
    public static void startDeleteAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // The release interval is 30 × 60 × 1000 = 1,800,000 ms. Debug builds use 60000 ms, one
        // minute, instead.
        long intervalMillis = UploadConstants.ALARM_INTERVAL;
        if (ManifestUtils.getInstance().IsDebug(AppContext.getAppContext())) {
            intervalMillis = 60000;
        }
        // The first run fires 5000 ms from now on the elapsed-realtime clock, which keeps counting
        // during sleep and matches ELAPSED_REALTIME_WAKEUP.
        long triggerAtMillis = SystemClock.elapsedRealtime() + 5 * 1000;
        if (null != mAlarmManager) {
            IDssLogUtils.d("关键步骤==>startUploadAlarm：5秒后开始一个间隔为10分钟的闹钟开始轮询，开启离线下载的服务。");
            // An alarm already set with an equal PendingIntent is replaced, so repeated calls do
            // not stack alarms.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, intervalMillis, getPendingIntent());
        } else {
            IDssLogUtils.e("关键错误==>startUploadAlarm：打开闹钟失败！");
        }
    }

    private static PendingIntent getPendingIntent() {
        Intent intent = new Intent(AppContext.getAppContext(), OfflineDeleteDataService.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so this returns the one the alarm
        // holds.
        return PendingIntent.getService(AppContext.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 取消delete闹钟
     */
    public static void cancelUploadAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager there is nothing to cancel, so this returns quietly.
        if (null == mAlarmManager) {
            return;
        }
        mAlarmManager.cancel(getPendingIntent());
    }

}
