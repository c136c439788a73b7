/*
 * Uploads pending text records in the background through a shared BackgroundTaskHelper. fetchList
 * reads up to 10 pending EmuDto rows from Realm, and doEvery sends each one with
 * IdssApi.uploadNoSwitch and handles the reply. A successful reply deletes the stored record and
 * sends a local broadcast of ACTION_UPLOAD_EMU_SUCCESS. A failed reply or a call error raises the
 * record's failed count, and once the count has reached 10 it sets the upload status to -1
 * instead. Each callback opens its own Realm handle and releases it before returning.
 */
package com.valbevel.idss.authidentity.upload.service.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;

import io.realm.Realm;

import java.util.List;

import rx.Subscriber;

/**
 * 文本上传任务
 */
public class UploadEmuTask {
    /**
     * The action of the local broadcast sent after a record is uploaded and deleted; listeners
     * register for it through LocalBroadcastManager.
     */
    public static final String ACTION_UPLOAD_EMU_SUCCESS = "action_upload_emu_success";

    public static final BackgroundTaskHelper helper = new BackgroundTaskHelper<EmuDto>() {

        private EmuDtoDao emuDtoDao = new EmuDtoDao();

        @Override
        public List<EmuDto> fetchList() {
            Realm realm = RealmManager.getInstance().getIdssRealm();
            // The limit of 10 means one begin call uploads at most 10 records.
            List<EmuDto> list = emuDtoDao.queryPendingListWithLimit(realm,10);
            RealmManager.getInstance().releaseRealm(realm, false);
            // A null or empty result is only logged and is still returned; BackgroundTaskHelper
            // then releases its running flag.
            if (list == null || list.isEmpty()) {
                IDssLogUtils.e("关键错误==>UploadEmuInfoTask 没有需要上传的数据 ");
            }
            IDssLogUtils.d("关键步骤==>查询待上传的文本数据：fetchList ,currentThreadName:%s,数据条数:%s",
                    Thread.currentThread().getName(), list == null ? 0 : list.size());
            return list;
        }

        @Override
        public void doEvery(final EmuDto emuDto) {
            IdssApi.uploadNoSwitch(emuDto).subscribe(new Subscriber<ResponseDto>() {
                @Override
                public void onCompleted() {
                    //ignored
                }

                @Override
                public void onError(Throwable e) {
                    IDssLogUtils.e("关键错误==>离线上传文本数据失败,"
                            + " 接口调用失败 e:%s,emudto:%s", e.getMessage(), emuDto);

                    Realm realm = RealmManager.getInstance().getIdssRealm();
                    //消耗网络，设置失败次数+1，如果超过10次，则务必要停止轮询了。
                    int failedCount = emuDto.getFailedCount();
                    // For example, a record at 9 is stored as 10. The next error finds 10, leaves
                    // the count as it is and sets status -1 instead, along with an
                    // OFFLINE_UPLOAD_FAILED event.
                    if (failedCount < 10) {
                        emuDto.setFailedCount(failedCount + 1);
                    } else {
                        emuDto.setUploadStatus(-1);
                        ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.OFFLINE_UPLOAD_FAILED, emuDto, this.getClass());
                        IDssLogUtils.e("关键错误==>离线上传文本数据c重试10次失败,"
                                + " 接口调用失败 e:%s,emudto:%s", e.getMessage(), emuDto);
                    }
                    // The changed count or status is written back on both branches of the error
                    // path.
                    emuDtoDao.updateItem(realm,emuDto);
                    RealmManager.getInstance().releaseRealm(realm, false);
                }

                @Override
                public void onNext(ResponseDto responseDto) {
                    // A null reply leaves the record untouched, with no change to its count.
                    if (responseDto == null) return;
                    Realm realm = RealmManager.getInstance().getIdssRealm();
                    // Everything after opening the handle is inside try, so finally releases it
                    // even when a lookup or an update throws; such exceptions are only logged.
                    try {
                        // The record is read again by create time, so the status check below sees
                        // the stored state rather than the object captured when the batch was
                        // fetched.
                        EmuDto emuDtoRealm = emuDtoDao.queryEmuDtoByCreateTime(realm,emuDto.getCreateTime());
                        IDssLogUtils.d("关键步骤==>网络请求更新状态前回调,currentThreadName=%s, emudto=%s",
                                Thread.currentThread().getName(),emuDtoRealm.toString());
                        // A stored status of 1 skips every update in this callback.
                        if (emuDtoRealm.getUploadStatus() == 1) {
                            IDssLogUtils.d("关键步骤==>文本上传状态已更新,无需进行离线状态更新, waybillNo = %s", emuDtoRealm.getWaybillNo());
                        } else {
                            //waybillNo赋值
                            String waybillNo = emuDtoRealm.getWaybillNo();
                            // A result of "2" is handled the same as success: the record is
                            // deleted, the deleteItem result is only logged, and the broadcast
                            // follows.
                            if (responseDto.isSuccess() || "2".equals(responseDto.getResult())) {
                                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.OFFLINE_UPLOAD_SUCCESS, emuDtoRealm, this.getClass());
                                IDssLogUtils.d("关键步骤==>离线上传文本服务:uploadEmuSucc"
                                        + " 离线上传文本成功, 删除emudto中本条记录 = " + emuDtoDao.deleteItem(realm,emuDtoRealm)
                                        + ", waybillNo = %s", waybillNo);
                                // 广播上传成功
                                Intent intent = new Intent(ACTION_UPLOAD_EMU_SUCCESS);
                                LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
                            } else {
                                int failedCount = emuDtoRealm.getFailedCount();
                                IDssLogUtils.e("关键错误==>在线上传文本数据失败=== "
                                        + "waybillNo:%s, errorCode=%s, errorMsg=%s, failedCount=%d", waybillNo, responseDto.getErrCode(), responseDto.getMsg(), failedCount);
                                // The same count-then-mark rule as in onError, applied to the
                                // freshly read record and saved through updateItem.
                                if (failedCount < 10) {
                                    emuDtoRealm.setFailedCount(failedCount + 1);
                                } else {
                                    emuDtoRealm.setUploadStatus(-1);
                                    ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.OFFLINE_UPLOAD_FAILED, emuDtoRealm, this.getClass());
                                }
                                emuDtoDao.updateItem(realm,emuDtoRealm);
                            }
                            IDssLogUtils.d("关键步骤==>网络请求更新状态前回调,currentThreadName=%s, emudto=%s",
                                    Thread.currentThread().getName(),emuDto.toString());
                        }
                    } catch (Exception e) {
                        IDssLogUtils.e("关键错误==>离线文本失败，异常 = %s",e.getMessage());
                    } finally {
                        RealmManager.getInstance().releaseRealm(realm, false);
                    }

                }
            });

        }
    };

}
