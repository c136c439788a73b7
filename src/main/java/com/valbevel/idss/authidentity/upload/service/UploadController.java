/*
 * Starts the upload services of this package. startService hands a single EmuDto or PhotoDto
 * straight to an online upload service. startUploadAlarm and cancelUploadAlarm add or remove a
 * repeating alarm that keeps starting an offline upload service. The int given to both alarm
 * methods picks the service through getPendingIntent, so a cancel only matches when it uses the
 * same value as the start.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valbevel.idss.comm.businesssupport.api.MsgContent;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

/**
 * 控制开启服务类型
 */
public class UploadController {

    /**
     * The service is chosen by the runtime type of msgContent, and each type is sent under its own
     * extra key, which the receiving service has to read back.
     */
    public static void startService(MsgContent msgContent) {
        if (msgContent == null) {
            IDssLogUtils.d("启动服务失败，msgContent为null");
            return;
        }

        Context mContext = AppContext.getAppContext().getApplicationContext();
        Intent intent = new Intent();
        if (msgContent instanceof EmuDto) {
            intent.setClass(mContext, OnlineUploadEmuService.class);
            intent.putExtra("msg_content_text", (EmuDto) msgContent);
        } else if (msgContent instanceof PhotoDto) {
            intent.setClass(mContext, OnlineUploadPhotoService.class);
            intent.putExtra("create_time_photo", (PhotoDto) msgContent);
        }
        mContext.startService(intent);
    }

    public static void startUploadAlarm(int msgContent) {
        AlarmManager alarmManager = (AlarmManager) AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // The repeat period is 60 000 ms in debug builds and 1 800 000 ms (30 minutes) otherwise,
        // as ManifestUtils reports the build.
        long intervalDebug = 60 * 1000;
        long intervalRelease = 30 * 60 * 1000;
        long interval = ManifestUtils.getInstance().IsDebug(AppContext.getAppContext()) ? intervalDebug : intervalRelease;

        // The first run fires 5 seconds from now on the elapsed-realtime clock, which keeps
        // counting during deep sleep, and the WAKEUP type wakes the device for it.
        long triggerAtTime = SystemClock.elapsedRealtime() + 5000;

        if (alarmManager != null) {
            IDssLogUtils.d("关键步骤==>startUploadAlarm：5秒后开始一个间隔为10分钟的闹钟开始轮询，开启离线上传的服务。");
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime, interval, getPendingIntent(msgContent));
        } else {
            IDssLogUtils.e("关键错误==>startUploadAlarm：打开闹钟失败！");
        }
    }


    /**
     * Maps 1 to the offline text service and 0 to the offline photo service; any other value logs
     * an error and gets null. Request code 0 with FLAG_UPDATE_CURRENT makes a repeated call for
     * the same service reuse one PendingIntent instead of creating a second.
     */
    private static PendingIntent getPendingIntent(int msgContent) {
        Intent intent = null;
        if (msgContent == 1) {
            intent = new Intent(AppContext.getAppContext(), OfflineUploadEmuService.class);
        } else if (msgContent == 0) {
            intent = new Intent(AppContext.getAppContext(), OfflineUploadPhotoService.class);
        }
        if (intent != null) {
            return PendingIntent.getService(AppContext.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        IDssLogUtils.e("关键错误==>" + "UploadController:getPendingIntent intent is null");
        return null;
    }


    public static void cancelUploadAlarm(int msgContent) {
        AlarmManager alarmManager = (AlarmManager) AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // AlarmManager matches alarms by an equivalent PendingIntent, so rebuilding it here with
        // the same value removes the alarm that startUploadAlarm set.
        alarmManager.cancel(getPendingIntent(msgContent));
    }

}
