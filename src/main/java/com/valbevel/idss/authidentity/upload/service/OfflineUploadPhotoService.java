/*
 * Polls for pending photo records on each start. When any remain, UploadPhotoTask's helper begins
 * an upload pass. Otherwise failed photo records are reset, the UPLOAD_PHOTO alarm is cancelled
 * and the service stops. The Realm each helper opens is released before it returns.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.content.Intent;

import com.valbevel.idss.authidentity.upload.service.task.UploadPhotoTask;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

/**
 * 功能描述：离线上传照片
 */
public class OfflineUploadPhotoService extends BaseService {

    @Override
    protected void uploadMsg(Intent intent) {
        if(isNeedToUploadPhoto()){
            UploadPhotoTask.helper.begin();
        }else {
            resetUploadPhotoFailed();
            // UPLOAD_PHOTO selects the photo alarm, leaving the text alarm running.
            UploadController.cancelUploadAlarm(UploadConstants.UPLOAD_PHOTO);
            stopSelf();
        }
    }

    /**
     * 照片信息的库中是否有待上传的数据
     */
    private boolean isNeedToUploadPhoto() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        PhotoDtoDao photoDtoDao = new PhotoDtoDao();
        int size = photoDtoDao.queryPendingListSize(mRealm);
        // The log label is chosen by size > 0, while the result below uses size != 0.
        IDssLogUtils.d("关键步骤==>isNeedToUploadPhoto:"+(size > 0?"有拍照数据需要上传":"无拍照数据需要上传")+", and currentTheadName:%s,size=%d", Thread.currentThread().getName(), size);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return size != 0;
    }

    /**
     * 全部上传完成，重置上传失败的记录
     */
    private boolean resetUploadPhotoFailed() {
        Realm mRealm = RealmManager.getInstance().getIdssRealm();

        PhotoDtoDao photoDtoDao = new PhotoDtoDao();
        // The result is logged and returned, but uploadMsg does not check it.
        boolean result = photoDtoDao.resetUploadFailedPhoto(mRealm);
        IDssLogUtils.d("关键步骤==>resetUploadPhotoFailed currentTheadName:%s,result=%s", Thread.currentThread().getName(), result);

        RealmManager.getInstance().releaseRealm(mRealm, false);
        return result;
    }
}
