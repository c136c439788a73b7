/*
 * Last step of the sender identity flow. It loads a pooled record by the UUID key in the intent,
 * shows which verification path was used and whether the open-box photo was taken, and on upload
 * saves the text record and optional photo locally before handing them to the presenter for
 * network upload. Tapping the auth or photo row reopens that step with the same key and closes
 * this screen. Leaving by upload or by a confirmed back press goes through notifyVerifyResult,
 * which broadcasts the result with the key and finishes.
 */
package com.valbevel.idss.authidentity.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevel.idss.authidentity.IdCardCacheModelImpl;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.authidentity.upload.service.DeleteController;
import com.valbevel.idss.authidentity.upload.service.UploadController;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.CustomDialogNew;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;

import java.util.Date;

/**
 * UploadActivity:上传界面，用于完成寄方身份信息数据的上传或缓存
 */
public class UploadActivity extends BaseActivity<UploadContract.Presenter> implements UploadContract.View {


    /**
     * 认证方式
     */
    private TextView tvAuth;

    /**
     * 开箱拍照
     */
    private TextView tvOpenBox;
    /**
     * 上传
     */
    private Button btnUpload;
    /**
     * Record fetched from DataStrongPool by mDataUuidKey. Most of the screen's logic reads or
     * changes it, and its EmuDto and PhotoDto are what get saved and uploaded.
     */
    private DataStrongPool.IdssData mClonedIdssData;
    /**
     * Resolved from the record's bizType code. It supplies the title text and the destination when
     * the auth row is tapped.
     */
    private BizType mBizType;
    /**
     * Intent key of the pooled record. It is passed on when navigating away and included in the
     * result broadcast so the receiver can tell which record the result belongs to.
     */
    private String mDataUuidKey;

    /**
     * A failed lookup is logged and closes the screen with a data error; the view setup then does
     * nothing.
     */
    @Override
    protected void initData() {
        try {
            mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
            mClonedIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);
            // getByCode throws on an unknown code, and a null record or EmuDto throws
            // NullPointerException here; every case ends in the catch below.
            mBizType = BizType.getByCode(mClonedIdssData.getEmuDto().getBizType());
        } catch (Exception e) {
            IDssLogUtils.e(e,"关键错误==>initData() error !!");
            showToastShort(getString(R.string.system_data_error));
            finish();
        }
    }

    @Override
    protected void initBusiness() {

    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        // initData may already have called finish() after a failed lookup, and returning here
        // keeps the view code from dereferencing a null record or bizType.
        if (isFinishing()) {
            return;
        }
        ComTopBarNew toolBar = (ComTopBarNew) findViewById(R.id.toolBar);
        //修改标题的布局句柄
        toolBar.setTitle(R.string.identity_upload_title);
        //设置标题栏左边的按钮
        toolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvAuth = (TextView) findViewById(R.id.tv_auth);
        tvOpenBox = (TextView) findViewById(R.id.tv_open_box);
        btnUpload = (Button) findViewById(R.id.btn_upload);
        LinearLayout llTakePicture = (LinearLayout) findViewById(R.id.ll_take_picture);
        // The photo row is shown only when the record needs an open-box photo and already carries
        // a PhotoDto.
        llTakePicture.setVisibility(hasOpenBoxData() ? View.VISIBLE : View.GONE);
        String title = String.format(getString(R.string.identity_authed_type_format), mBizType.chineseName);
        tvAuth.setText(title);
        // The label follows isOpenBoxOk, and the photo click handler logs the same text.
        tvOpenBox.setText(getString(mClonedIdssData.isOpenBoxOk() ? R.string.identity_already_take_pic : R.string.identity_not_take_pic));

        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDssLogUtils.d("关键步骤==>上传界面:onClick: 跳转到：", mBizType.chineseName);
                // The auth screen gets the same key, so it works on the same pooled record, and
                // finishing keeps this screen from staying underneath it.
                Navigator.toAuth(UploadActivity.this, mBizType, mDataUuidKey);
                finish();
            }
        });
        tvOpenBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDssLogUtils.d("关键步骤==>上传界面:onClick: 跳转到开箱拍照界面, " + getString(mClonedIdssData.isOpenBoxOk() ? R.string.identity_already_take_pic : R.string.identity_not_take_pic));
                // Same pattern as the auth row: the photo screen receives the key, and this screen
                // closes.
                Navigator.toOpenBox(UploadActivity.this, mDataUuidKey);
                finish();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDssLogUtils.d("关键步骤==>上传界面:onClick: 执行上传！");
                upload();
            }
        });
    }

    private void upload() {
        boolean isSaveEmuInfo;
        boolean isSaveIdssPhoto = false;
        //到方联系方式使用座机号码
        if(StringUtils.isEmpty(mClonedIdssData.getEmuDto().getDeliveryMobile()) && !StringUtils.isEmpty(mClonedIdssData.getEmuDto().getDeliveryPhone())){
            // Reached only when the delivery mobile is empty and a landline exists, so the
            // landline fills the mobile field and an existing mobile is never replaced.
            IDssLogUtils.d("关键步骤==>到方联系方式使用座机号码！");
            mClonedIdssData.getEmuDto().setDeliveryMobile(mClonedIdssData.getEmuDto().getDeliveryPhone());
        }
        //寄方联系方式使用座机号码
        if(StringUtils.isEmpty(mClonedIdssData.getEmuDto().getPickupMobile()) && !StringUtils.isEmpty(mClonedIdssData.getEmuDto().getPickupPhone())){
            // Same rule for the sender: the pickup landline is copied only into an empty pickup
            // mobile.
            IDssLogUtils.d("关键步骤==>寄方联系方式使用座机号码！");
            mClonedIdssData.getEmuDto().setPickupMobile(mClonedIdssData.getEmuDto().getPickupPhone());
        }

        // The text record is saved with status 2 before any network check. A failure is only
        // logged here, but it later decides whether an offline attempt can still count as success.
        isSaveEmuInfo = insertEmuInfo();
        if (!isSaveEmuInfo) {
            IDssLogUtils.e("关键错误==>上传界面:upload: 插入文本到数据库失败 and idssdata is : %s ",mClonedIdssData);
        }

        // The photo is saved only when hasOpenBoxData holds, so isSaveIdssPhoto stays false when
        // no photo is involved.
        if (hasOpenBoxData()) {
            isSaveIdssPhoto = insertIDDSPhoto();
            if (!isSaveIdssPhoto) {
                IDssLogUtils.e("关键错误==>上传界面:upload: 插入图片到数据库失败 and idssdata is : %s ",mClonedIdssData);
            }
        }

        // Without a stored user name the screen shows an error and stops, and any rows inserted
        // above stay in the database.
        String userName = SharedPreferencesUtil.getString(AppContext.getAppContext(), "userName");

        if (StringUtils.isEmpty(userName)) {
            ToastUtils.showLong(AppContext.getAppContext(), R.string.id_or_token_error_tip);
            return;
        }

        //上传开箱拍照（图片）
        boolean hasOpenBoxData = hasOpenBoxData();
        // Photo first. Online, it goes to the presenter. Offline, a network-not-connected event is
        // recorded, and the flow continues only if the photo was saved locally; otherwise the user
        // sees a network error and the text step is skipped.
        if (hasOpenBoxData) {
            if (NetWorkUtil.isNetworkConnected(UploadActivity.this)) {
                mPresenter.upload(mClonedIdssData.getPhotoDto());
            } else {
                IDssLogUtils.e("关键错误==>上传界面:upload: 上传图片时" + getString(R.string.identity_net_error));
                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.NETWORK_NOT_CONNECTED, mClonedIdssData.getEmuDto(), this.getClass());
                if (!isSaveIdssPhoto) {
                    IDssLogUtils.e("关键错误==>上传界面:upload: 上传图片且插库失败" + getString(R.string.identity_net_error));
                    showToastShort(getString(R.string.identity_net_error));
                    return;
                }
            }
        }
        //上传身份信息（文本）
        if (NetWorkUtil.isNetworkConnected(UploadActivity.this)) {
            //同时保存到本地缓存
            Realm realm = RealmManager.getInstance().getIdssRealm();
            // Online, the record is also written to the ID card cache through a Realm obtained
            // just above and released right after, and then the text upload is started.
            new IdCardCacheModelImpl().saveCacheToDb(realm, mClonedIdssData.getEmuDto());
            RealmManager.getInstance().releaseRealm(realm, false);

            IDssLogUtils.d("关键步骤==>保存到本地缓存数据库,name = %s, phone = %s", mClonedIdssData.getEmuDto().getCardName(), mClonedIdssData.getEmuDto().getPickupMobile());

            mPresenter.upload(mClonedIdssData.getEmuDto());
        } else {
            // Offline, the event is recorded. If the text record was saved locally the flow still
            // ends in success; otherwise it stops with a network error. For example, offline with
            // both inserts succeeding, both branches pass and the broadcast reports true.
            ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.NETWORK_NOT_CONNECTED, mClonedIdssData.getEmuDto(), this.getClass());
            if (!isSaveEmuInfo) {
                IDssLogUtils.e("关键错误==>上传界面:upload: 上传文本时" + getString(R.string.identity_net_error));
                showToastShort(getString(R.string.identity_net_error));
                return;
            }
        }

        IDssLogUtils.d("关键步骤==>插入数据时的线程 " + Thread.currentThread().getName());
        //启动定时器
        UploadController.startUploadAlarm(1);
        // Starts the upload alarms with arguments 1 and 0 and then the delete alarm, and reports
        // success. This point is reached after an online hand-off or an offline save that
        // succeeded.
        UploadController.startUploadAlarm(0);
        DeleteController.startDeleteAlarm();

        notifyVerifyResult(true);
    }

    /**
     * Stamps the photo with status 2 and the current time in milliseconds, then inserts it through
     * PhotoDtoDao in a Realm it obtains and releases itself. Returns false when the record has no
     * PhotoDto.
     */
    private boolean insertIDDSPhoto() {
        PhotoDto photoDto = mClonedIdssData.getPhotoDto();
        boolean isSaveSuccess = false;
        if (photoDto != null) {
            Realm idssRealm = RealmManager.getInstance().getIdssRealm();
            photoDto.setUploadStatus(2);
            photoDto.setCreateTime(new Date().getTime());
            isSaveSuccess = new PhotoDtoDao().insertItem(idssRealm, photoDto);
            RealmManager.getInstance().releaseRealm(idssRealm, false);
        }
        return isSaveSuccess;
    }

    /**
     * Same pattern for the EmuDto: it sets the creation time and status 2, inserts through
     * EmuDtoDao, releases the Realm, and returns false when the record has no EmuDto.
     */
    private boolean insertEmuInfo() {
        boolean isSaveSuccess = false;
        EmuDto emuDto = mClonedIdssData.getEmuDto();
        if (emuDto != null) {
            Realm idssRealm = RealmManager.getInstance().getIdssRealm();
            emuDto.setCreateTime(new Date().getTime());
            emuDto.setUploadStatus(2);
            isSaveSuccess = new EmuDtoDao().insertItem(idssRealm, emuDto);
            RealmManager.getInstance().releaseRealm(idssRealm, false);
        }
        return isSaveSuccess;
    }

    /**
     * True only when the record asks for an open-box photo and holds one; a photo that is needed
     * but missing is treated as no photo.
     */
    private boolean hasOpenBoxData() {
        return mClonedIdssData.isNeedOpenBox() && mClonedIdssData.getPhotoDto() != null;
    }

    /**
     * Umeng page tracking is paired, with onResume starting and onPause ending the timing for this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟 页面开始统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟 页面结束统计
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_upload;
    }

    @Override
    public UploadContract.Presenter createPresenter() {
        return new UploadPresenter(this);
    }

    /**
     * Back, including the toolbar arrow, never closes the screen directly and asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        quit();
    }

    /**
     * Confirming reports a failed verification and finishes through notifyVerifyResult, while
     * cancelling only dismisses. Neither back nor an outside touch closes the dialog, so one of
     * the two buttons must be chosen.
     */
    private void quit() {
        CustomDialogNew cancelDialog = new CustomDialogNew.Builder(this)
                .setTitle(R.string.comui_tips)
                .setMessage(R.string.exit_without_finishing_tip)
                .setPositiveButton(R.string.comui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //通知返回校验失败
                        notifyVerifyResult(false);
                    }
                })
                .setNegativeButton(R.string.comui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();

        Window window = cancelDialog.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setCancelable(false);
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * Sends a local broadcast with the receiver action, the boolean result and the record key,
     * then finishes. Both a successful upload and a confirmed quit end here.
     */
    @Override
    public void notifyVerifyResult(boolean isSuccess) {
        //通知返回校验结果
        Intent intent = new Intent("com.valbevel.idss.choice.receiver");
        intent.putExtra("IDSS_UPLOAD_RESULT_BOOLEAN", isSuccess);
        intent.putExtra("com.valbevel.idss.data_uuid_key", mDataUuidKey);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        IDssLogUtils.d("send Localbroadcast upload result : %s ", isSuccess);
        finish();
    }

    /**
     * OK dismisses the dialog and asks the presenter to install. When the update is not forced,
     * Cancel runs upload() and continues the normal flow; a forced dialog has no cancel button and
     * cannot be dismissed.
     */
    @Override
    public void showInstallDialog(boolean isForced) {
        CustomDialogNew.Builder builder = new CustomDialogNew.Builder(this)
                .setTitle(R.string.comui_tips)
                .setMessage(R.string.identity_new_version_tip)
                .setPositiveButton(R.string.comui_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mPresenter.installNewVersion();
                    }
                });

        if (!isForced) {
            builder.setNegativeButton(R.string.comui_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    upload();
                    dialog.dismiss();
                }

            });
        }
        CustomDialogNew dialog = builder.create();
        dialog.setCancelable(!isForced);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!isForced);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
