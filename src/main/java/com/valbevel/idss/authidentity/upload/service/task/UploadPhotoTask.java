/*
 * Uploads photo records that are waiting in Realm, through one shared helper that fetches a small
 * batch of pending PhotoDto rows and handles each one. A record whose file is missing gets status
 * -1; otherwise it is sent through IdssApi.uploadNoSwitch. On success the record and its file are
 * deleted and ACTION_UPLOAD_PHOTO_SUCCESS is broadcast locally. On failure the failure count is
 * raised until it reaches 10, after which the status becomes -1 and the file is deleted. Each
 * operation takes a Realm instance from RealmManager and releases it afterwards.
 */
package com.valbevel.idss.authidentity.upload.service.task;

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
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class UploadPhotoTask {

    /**
     * Action of the local broadcast sent after each successful upload, so receivers registered
     * with LocalBroadcastManager can react.
     */
    public static final String ACTION_UPLOAD_PHOTO_SUCCESS = "action_upload_photo_success";

    /**
     * A single public static helper instance, so its DAO field is shared by every caller of
     * fetchList and doEvery.
     */
    public static final BackgroundTaskHelper helper = new BackgroundTaskHelper<PhotoDto>() {

        private PhotoDtoDao mPhotoDtoDao = new PhotoDtoDao();

        @Override
        public List<PhotoDto> fetchList() {
            // The batch is one record during peak hours and two at other times.
            int fetchSize = getFetchSizeJudgmentByTime();
            Realm realm = RealmManager.getInstance().getIdssRealm();
            // The Realm is released right after the query, so the returned list is used after its
            // Realm instance has been handed back.
            List<PhotoDto> allWaitUploadList = mPhotoDtoDao.queryPendingListWithLimit(realm, fetchSize);
            RealmManager.getInstance().releaseRealm(realm, false);
            if (allWaitUploadList == null || allWaitUploadList.isEmpty()) {
                IDssLogUtils.d("关键步骤==>fetchList：没有需要上传的照片数据 ");
                return allWaitUploadList;
            }
            return allWaitUploadList;
        }

        @Override
        public void doEvery(PhotoDto photoDto) {
            try {
                File file = new File(photoDto.getFilePath());
                // A missing file cannot be uploaded, so the record gets status -1 and is saved
                // without any network call.
                if (!file.exists()) {
                    photoDto.setUploadStatus(-1);

                    Realm realm = RealmManager.getInstance().getIdssRealm();
                    mPhotoDtoDao.updateItem(realm, photoDto);
                    RealmManager.getInstance().releaseRealm(realm, false);
                    IDssLogUtils.d("关键步骤==>文件已经被删除了 photoDto=%s ", photoDto);
                } else {
                    IdssApi.uploadNoSwitch(photoDto).subscribe(new Subscriber<ResponseDto>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            IDssLogUtils.e("关键错误==>离线上传图片数据失败 接口调用失败%s", e.getMessage());
                            Realm realm = RealmManager.getInstance().getIdssRealm();
                            int failedCount = photoDto.getFailedCount();
                            // Worked case: a count of 9 becomes 10; on the next failure the count
                            // is already 10, so the status becomes -1 and the file is deleted
                            // instead.
                            if (failedCount < 10) {
                                photoDto.setFailedCount(failedCount + 1);
                            } else {
                                photoDto.setUploadStatus(-1);
                                String filePath = photoDto.getFilePath();
                                deleteFile(filePath);
                            }
                            mPhotoDtoDao.updateItem(realm, photoDto);
                            RealmManager.getInstance().releaseRealm(realm, false);
                        }

                        @Override
                        public void onNext(ResponseDto responseDto) {
                            // A null response changes nothing, so the record keeps its state.
                            if (responseDto == null) {
                                return;
                            }
                            Realm realm = RealmManager.getInstance().getIdssRealm();
                            try {
                                // The record is read again by creation time, so the checks below
                                // use the stored row rather than the object that was passed in.
                                PhotoDto toUpdatePhotoDto = mPhotoDtoDao.queryPhotoDtoByCreateTime(realm, photoDto.getCreateTime());
                                String waybillNo = toUpdatePhotoDto.getWaybillNo();
                                // A stored status of 1 stops processing here, leaving the record
                                // and file untouched.
                                if (toUpdatePhotoDto.getUploadStatus() == 1) {
                                    IDssLogUtils.d("关键步骤==>离线图片已上传，无需进行离线状态更新, waybillNo = %s", waybillNo);
                                    return;
                                }
                                if (responseDto.isSuccess()) {
                                    // On success both the database row and the photo file are
                                    // removed, and the broadcast below follows.
                                    boolean isDeleted = mPhotoDtoDao.deleteItem(realm, toUpdatePhotoDto);
                                    String filePath = photoDto.getFilePath();
                                    deleteFile(filePath);
                                    IDssLogUtils.d("关键步骤==>离线上传照片服务:离线上传照片成功, 删除photoDto中本条记录 = " + isDeleted + ", waybillNo = " + waybillNo);
                                    // 发布本地广播
                                    Intent intent = new Intent(ACTION_UPLOAD_PHOTO_SUCCESS);
                                    LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
                                } else {
                                    int failedCount = toUpdatePhotoDto.getFailedCount();
                                    IDssLogUtils.e("关键错误==>离线上传图片失败， failedCount = %s, waybillNo = %s, errorCode = %s, error Msg = %s", failedCount, waybillNo, responseDto.getErrCode(), responseDto.getMsg());
                                    // Same threshold as in onError: increment below 10, otherwise
                                    // set status -1 and delete the file.
                                    if (failedCount < 10) {
                                        toUpdatePhotoDto.setFailedCount(failedCount + 1);
                                    } else {
                                        toUpdatePhotoDto.setUploadStatus(-1);
                                        String filePath = photoDto.getFilePath();
                                        deleteFile(filePath);
                                    }
                                    mPhotoDtoDao.updateItem(realm, toUpdatePhotoDto);
                                }
                            } catch (Exception e) {
                                IDssLogUtils.e("关键错误==>离线上传图片失败，异常 = %s", e.getMessage());
                            } finally {
                                // Runs on every path after the Realm was opened, including the
                                // early return and a caught exception.
                                RealmManager.getInstance().releaseRealm(realm, false);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                IDssLogUtils.e("关键错误==>离线上传图片失败 %s", e.getMessage());
            }
        }

        private int getFetchSizeJudgmentByTime() {
            // Example: at 18:30 the hour is 18, which is a peak hour, so the batch size is 1; at
            // 16:59 it is 2.
            return isPeakPeriod() ? 1 : 2;
        }

        private boolean isPeakPeriod() {
            long time = System.currentTimeMillis();
            Date timeDate = new Date(time);
            // Uses the deprecated Date.getHours, which reads the device's local time zone; both
            // bounds are strict, so only hours 17 to 20 count as peak.
            return timeDate.getHours() < 21 && timeDate.getHours() > 16;
        }

        private void deleteFile(String filePath) {
            try {
                File tempFile = new File(filePath);
                if (tempFile.exists()) {
                    // The boolean result of delete is ignored, and any exception only prints a
                    // stack trace, so callers never learn whether the file was removed.
                    tempFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
