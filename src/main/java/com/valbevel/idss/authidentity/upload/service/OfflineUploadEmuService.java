/*
 * Polls for pending text records on each start. When records remain, UploadEmuTask's helper begins
 * an upload pass. Otherwise failed records are reset, the UPLOAD_EMU alarm is cancelled and the
 * service stops. Each helper opens a Realm from RealmManager and releases it before returning, so
 * no Realm outlives a single check.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.content.Intent;

import com.valbevel.idss.authidentity.upload.service.task.UploadEmuTask;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

/**
 * 功能描述：离线上传文本
 */
public class OfflineUploadEmuService extends BaseService {





    @Override
    protected void uploadMsg(Intent intent) {
        // Any nonzero pending count starts a pass.
        if (isNeedToUploadEmu()) {
            UploadEmuTask.helper.begin();
        } else {
            resetUploadEmuFailed();
            // Cancelling stops this polling until UploadController schedules the alarm again.
            UploadController.cancelUploadAlarm(UploadConstants.UPLOAD_EMU);
            stopSelf();
        }
    }



    /**
     * 文本信息的库中是否有待上传的数据
     */
    private boolean isNeedToUploadEmu() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        EmuDtoDao emuDtoDao = new EmuDtoDao();
        int size = emuDtoDao.queryPendingListSize(mRealm);
        // The size is logged with the worker thread's name, which ties each check to the
        // IntentService thread.
        IDssLogUtils.d("关键步骤==>isNeedToUploadEmu：currentTheadName:%s,size=%d", Thread.currentThread().getName(), size);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return size != 0;
    }


    /**
     * 全部上传完成，重置上传失败的记录
     */
    private boolean resetUploadEmuFailed() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        EmuDtoDao emuDtoDao = new EmuDtoDao();
        // The returned flag is only logged; uploadMsg ignores it.
        boolean result = emuDtoDao.resetUploadFailedEmu(mRealm);
        IDssLogUtils.d("关键步骤==>resetUploadEmuFailed currentTheadName:%s,result=%s", Thread.currentThread().getName(), result);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return result;
    }
}
