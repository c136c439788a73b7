/*
 * Uploads one text record at once. The intent carries a serialized EmuDto under MSG_CONTENT_TEXT,
 * IdssApi.uploadNoSwitch sends it, and the subscriber passes the response to onUploadEmuSucc. That
 * method reloads the stored record by create time, then either deletes it and broadcasts success
 * or counts the failure. A transport error only logs and reports a buried event, leaving the
 * stored record as it was. An intent without the extra does nothing.
 */
package com.valbevel.idss.authidentity.upload.service;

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

import rx.Subscriber;

public class OnlineUploadEmuService extends BaseService {

    @Override
    protected void uploadMsg(Intent intent) {
        // Without the extra there is nothing to upload, and the intent is ignored.
        if (intent.hasExtra(UploadConstants.MSG_CONTENT_TEXT)) {
            final EmuDto emuDto = (EmuDto) intent.getSerializableExtra(UploadConstants.MSG_CONTENT_TEXT);
            IDssLogUtils.d("关键步骤==>开始启动在线上传文本服务:uploadMsg: waybillNo = %s", emuDto.getWaybillNo());
            uploadEmu(emuDto);
        }
    }

    /**
     * 上传文本
     * @param emuDto
     */
    private void uploadEmu(final EmuDto emuDto) {
        IdssApi.uploadNoSwitch(emuDto).subscribe(new Subscriber<ResponseDto>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IDssLogUtils.e(e, "关键错误==>在线上传文本服务:uploadEmu:onError 在线上传文本失败 waybillNo = %s", emuDto.getWaybillNo());
                // This event carries the intent's copy of the record, not a row reloaded from
                // Realm.
                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.ONLINE_UPLOAD_NORESPONSE_FAILED, emuDto, getClass());
            }

            @Override
            public void onNext(ResponseDto responseDto) {
                onUploadEmuSucc(responseDto, emuDto);
            }
        });
    }

    /**
     * Works on the stored row, not the intent's copy, so status and failure count come from the
     * database.
     */
    private void onUploadEmuSucc(ResponseDto responseDto, EmuDto emuDto) {
        // Either null aborts before a Realm is opened, so nothing needs releasing.
        if (null == responseDto || null == emuDto) {
            IDssLogUtils.e("关键错误==>在线上传文本服务:onUploadEmuSucc params responseDto or emuDto is null");
            return;
        }
        Realm mRealm = RealmManager.getInstance().getIdssRealm();
        try {
            EmuDtoDao emuDtoDao = new EmuDtoDao();
            // Create time is the key shared by the intent's copy and the stored row. If no row
            // matches, the next line throws, and the catch below logs it.
            EmuDto mEmuDto = emuDtoDao.queryEmuDtoByCreateTime(mRealm, emuDto.getCreateTime());
            String waybillNo = mEmuDto.getWaybillNo();
            // Status 1 means already uploaded. Returning here still reaches the finally, so the
            // Realm is released.
            if (mEmuDto.getUploadStatus() == 1) {//已是上传成功状态，无需更新
                IDssLogUtils.d("关键步骤==>在线上传文本服务:onUploadEmuSucc 文本上传状态已更新,无需进行在线状态更新, waybillNo = %s", waybillNo);
                return;
            }

            // A result of "2" counts as success even when isSuccess() is false. For example, a
            // failed flag with result "2" still deletes the row.
            if (responseDto.isSuccess() || "2".equals(responseDto.getResult())) {// 上传成功
                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.ONLINE_UPLOAD_SUCCESS, mEmuDto, getClass());
                // deleteItem is called inside the log string, so removing this log line would also
                // stop the row being deleted.
                IDssLogUtils.d("关键步骤==>在线上传文本服务:onUploadEmuSucc 在线上传文本成功, 删除emudto中本条记录 = " + emuDtoDao.deleteItem(mRealm, mEmuDto) + ", waybillNo = %s", waybillNo);
                // Receivers must register this exact action string on the LocalBroadcastManager to
                // hear of the success.
                Intent intent = new Intent("action_upload_emu_success");
                LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
            } else {// 上传失败
                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.ONLINE_UPLOAD_HASRESPONSE_FAILED, mEmuDto, getClass());
                int failedCount = mEmuDto.getFailedCount();
                IDssLogUtils.e("关键错误==>在线上传文本服务:onUploadEmuSucc 在线上传文本数据失败=== waybillNo:%s, errorCode=%s, errorMsg=%s, failedCount=%d", waybillNo, responseDto.getErrCode(), responseDto.getMsg(), failedCount);
                // With the limit of 10, counts 0 through 9 are raised by one. A row already at 10
                // is marked -1 instead, so the count never passes 10.
                if (failedCount < UploadConstants.UPLOAD_EMU_FAILED_MAX_COUNT) {//重试次数加1
                    mEmuDto.setFailedCount(failedCount + 1);
                } else {//设置为上传失败状态：-1
                    mEmuDto.setUploadStatus(-1);
                    IDssLogUtils.e("关键错误==>在线上传文本服务:onUploadEmuSucc 在线上传文本数据重试10次失败=== waybillNo:%s, errorCode=%s, errorMsg=%s, failedCount=%d", waybillNo, responseDto.getErrCode(), responseDto.getMsg(), failedCount);
                }
                // Persists whichever change was made: the raised count or the -1 status.
                emuDtoDao.updateItem(mRealm, mEmuDto);
            }
        } catch (Exception e) {
            IDssLogUtils.e("关键错误==>在线上传文本服务:onUploadEmuSucc 在线上传文本数据失败，失败原因：%s", e.getMessage());
        } finally {
            // Runs on every path, including the early return and a thrown exception, so the Realm
            // is always released.
            RealmManager.getInstance().releaseRealm(mRealm, false);
        }
    }
}
