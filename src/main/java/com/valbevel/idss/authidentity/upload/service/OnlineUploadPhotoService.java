/*
 * Uploads one photo record at once. A serialized PhotoDto arrives under MSG_CONTENT_PHOTO and is
 * sent through IdssApi.uploadNoSwitch. The response goes to uploadPhotoSucc, which reloads the
 * stored row by create time. On success it deletes the row, broadcasts the result and deletes the
 * image file. On failure it counts the attempt and, at the limit, marks the row -1 and deletes the
 * file. Transport errors are only logged.
 */
package com.valbevel.idss.authidentity.upload.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;

import io.realm.Realm;

import java.io.File;

import rx.Subscriber;

public class OnlineUploadPhotoService extends BaseService {

    @Override
    protected void uploadMsg(Intent intent) {
        // Without the extra the intent is ignored.
        if (intent.hasExtra(UploadConstants.MSG_CONTENT_PHOTO)) {
            final PhotoDto photoDto = (PhotoDto) intent.getSerializableExtra(UploadConstants.MSG_CONTENT_PHOTO);
            IDssLogUtils.d("关键步骤==>开始启动在线上传照片服务:uploadMsg: and waybillNo = %s", photoDto.getWaybillNo());
            uploadPhoto(photoDto);
        }
    }

    /**
     * 上传照片
     * @param photoDto
     */
    private void uploadPhoto(final PhotoDto photoDto) {
        IdssApi.uploadNoSwitch(photoDto).subscribe(new Subscriber<ResponseDto>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only logged. The stored row and the image file are left unchanged.
                IDssLogUtils.e(e, "关键错误==>在线上传照片服务:uploadPhoto: 在线上传图片失败 waybillNo = %s", photoDto.getWaybillNo());
            }

            @Override
            public void onNext(ResponseDto responseDto) {
                uploadPhotoSucc(responseDto, photoDto);
            }
        });
    }

    /**
     * Reconciles the server's answer with the stored row and keeps the image file in step with it.
     */
    private void uploadPhotoSucc(ResponseDto responseDto, PhotoDto photoDto) {
        // Both nulls are checked before a Realm is opened, so the early return needs no release.
        if(null == responseDto || null == photoDto){
            IDssLogUtils.e("关键错误==>在线上传照片服务:uploadPhotoSucc params responseDto or photoDto is null, so return!");
            return;
        }
        Realm mRealm = RealmManager.getInstance().getIdssRealm();
        try {
            PhotoDtoDao photoDtoDao = new PhotoDtoDao();

            // The path comes from the intent's copy. The same File object is later used to delete
            // the image.
            File mFile = new File(photoDto.getFilePath());
            // A missing file writes the intent's copy with status -1 before the stored row is
            // reloaded below. The method then carries on with the reloaded row.
            if (!mFile.exists()) {//源文件已被删除，更新图片状态
                photoDto.setUploadStatus(-1);
                photoDtoDao.updateItem(mRealm, photoDto);
            }

            // If no row has this create time, the next line throws, and the catch logs it.
            PhotoDto mPhotoDto = photoDtoDao.queryPhotoDtoByCreateTime(mRealm, photoDto.getCreateTime());
            String waybillNo = mPhotoDto.getWaybillNo();
            if (mPhotoDto.getUploadStatus() == 1) {//已是上传成功状态，无需更新
                IDssLogUtils.d("关键步骤==>在线上传照片服务:uploadPhotoSucc 图片上传状态已更新,无需进行在线状态更新, waybillNo = %s", waybillNo);
                return;
            }

            // Only isSuccess() counts here. The text service also accepts result "2".
            if (responseDto.isSuccess()) {// 上传成功

                // deleteItem runs inside this log string, so the log line cannot be removed
                // without moving the call.
                IDssLogUtils.d("关键步骤==>在线上传照片服务:uploadPhotoSucc 在线上传照片成功, 删除photoDto中本条记录 = " + photoDtoDao.deleteItem(mRealm, mPhotoDto) + ", waybillNo = " + waybillNo);
                Intent intent = new Intent("action_upload_photo_success");
                LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
                // The file is deleted after the row and the broadcast. Its boolean result is not
                // checked.
                mFile.delete();
            } else {// 上传失败
                int failedCount = mPhotoDto.getFailedCount();
                IDssLogUtils.e("关键错误==>在线上传照片服务:uploadPhotoSucc 在线上传图片失败， failedCount = %s, waybillNo = %s, errorCode = %s, error Msg = %s", failedCount, waybillNo, responseDto.getErrCode(), responseDto.getMsg());
                // With the limit of 10, a row fails on 10 counted attempts and is then marked -1.
                // At that point its file is deleted too, because it will not be retried.
                if (failedCount < UploadConstants.UPLOAD_PHOTO_FAILED_MAX_COUNT) {//重试次数加1
                    mPhotoDto.setFailedCount(failedCount + 1);
                } else {//设置为上传失败状态：-1
                    mPhotoDto.setUploadStatus(-1);
                    mFile.delete();
                }
                photoDtoDao.updateItem(mRealm, mPhotoDto);
            }
        } catch (Exception e) {
            IDssLogUtils.e("关键错误==>在线上传照片服务:uploadPhotoSucc 在线上传图片失败 %s", e.getMessage());
        } finally {
            // Releases the Realm on every path, including the early return and a thrown exception.
            RealmManager.getInstance().releaseRealm(mRealm, false);
        }
    }

}
