/*
 * Clears expired stored data each time the service is started, usually by DeleteController's
 * alarm. The clearing runs synchronously on the IntentService worker thread. The service then
 * stops itself once no further intents are queued.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.content.Intent;

import com.valbevel.idss.authidentity.upload.service.task.ClearDataTask;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

/**
 * 功能描述：delete过期数据
 */

public class OfflineDeleteDataService extends BaseService {



    @Override
    protected void uploadMsg(Intent intent) {
        IDssLogUtils.d("关键步骤==>OfflineDeleteDataService call uploadMsg() method");
        // All clearing logic lives in ClearDataTask. This service only supplies the background
        // thread, so repeated alarm firings are handled one after another rather than in parallel.
        ClearDataTask.clearExpiredDdata();
    }

    /**
     * 文本信息的库中是否有待上传的数据
     */
    private boolean isNeedToDeleteData() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        EmuDtoDao emuDtoDao = new EmuDtoDao();
        int size = emuDtoDao.queryPendingListSize(mRealm);
        IDssLogUtils.d("关键步骤==>isNeedToUploadEmu：currentTheadName:%s,size=%d", Thread.currentThread().getName(), size);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return size != 0;
    }


    /**
     * 重置上传失败的记录
     */
    private boolean resetUploadEmuFailed() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        EmuDtoDao emuDtoDao = new EmuDtoDao();
        boolean result = emuDtoDao.resetUploadFailedEmu(mRealm);
        IDssLogUtils.d("关键步骤==>resetUploadEmuFailed currentTheadName:%s,result=%s", Thread.currentThread().getName(), result);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return result;
    }
}
