/*
 * Confirmation screen shown after a cache hit. It loads the shared IdssData from DataStrongPool
 * using the key in the intent and shows the fields that match its business type. On confirm it
 * fills the EmuDto with the values the next step needs, stores the data back under the same key,
 * and opens either the open-box screen or the upload screen. mHasClickConfirm blocks repeat
 * submissions and is cleared whenever a path aborts or hands off. Pressing back broadcasts a
 * cancelled result before closing.
 */
package com.valbevel.idss.authidentity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevel.idss.authidentity.scatter.IdentityType;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.CustomDialogNew;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;

import java.util.UUID;

/**
 * 缓存命中后，确认实名登记信息
 */
public class ConfirmActivity extends BaseActivity {
    private RelativeLayout mIdNameContainer;
    private RelativeLayout mIdNoContainer;
    private RelativeLayout mMonthlyPayContainer;
    private RelativeLayout mSecurityProtocolContainer;
    /**
     * Key of this flow's entry in DataStrongPool; it is also the key passed to the next screen.
     */
    private String mDataUuidKey;
    private TextView mTvName;
    private TextView mTvCardNo;
    private TextView mTvMonthlyPayNo;
    private TextView mTvRecollect;
    private TextView mTvConfirm;
    private TextView mSecurityProtocolNo;

    private DataStrongPool.IdssData mIdssData;
    /**
     * Read once from the EmuDto's bizType when the data loads; both initBusiness and confirm
     * branch on it.
     */
    private String mBizType;

    /**
     * Set on the first confirm tap. It is cleared on a validation failure, on the dialog's modify
     * button, and whenever toUpload or toOpenBox run.
     */
    private boolean mHasClickConfirm = false;

    @Override
    protected void initBusiness() {
        // initData calls finish when the key, the data or the business type is missing, and this
        // check stops the view setup in that case.
        if (isFinishing()) {
            return;
        }
        if (mBizType.equals(BizType.SCATTER.code) || mBizType.equals(BizType.CACHED.code)) {
            //散件或者缓存盲扫，展示身份证号+姓名
            mMonthlyPayContainer.setVisibility(View.GONE);
            mSecurityProtocolContainer.setVisibility(View.GONE);
            mIdNameContainer.setVisibility(View.VISIBLE);
            mIdNoContainer.setVisibility(View.VISIBLE);

            CertificationDto dto = mIdssData.getCertificationDto();

            // The cached certification must carry both an ID number and a mobile number; otherwise
            // a toast is shown and the fields stay empty.
            if(dto == null || StringUtils.isEmpty(dto.getIdCardNo()) || StringUtils.isEmpty(dto.getMobile())){
                showToastShort(getString(R.string.system_data_error));
                return;
            }

            if(!StringUtils.isEmpty(dto.getIdName())){
                mTvName.setText(dto.getIdName());
            }

            // The ID number goes through StringUtils.hyposensitize with 4 and 4 before it is
            // displayed, rather than being shown as stored.
            String fetureIdCardNo = StringUtils.hyposensitize(dto.getIdCardNo(), 4, 4);
            mTvCardNo.setText(fetureIdCardNo);
        } else if (mBizType.equals(BizType.MONTHLY_PAY.code)) {
            //月结
            mMonthlyPayContainer.setVisibility(View.VISIBLE);
            mSecurityProtocolContainer.setVisibility(View.GONE);
            mIdNameContainer.setVisibility(View.GONE);
            mIdNoContainer.setVisibility(View.GONE);
            // Monthly-pay entries show only the customer account code.
            mTvMonthlyPayNo.setText(mIdssData.getEmuDto().getCustomerAcctCode());
        } else if (mBizType.equals(BizType.SECURITY_PROTOCOL.code)) {
            //保价协议
            mMonthlyPayContainer.setVisibility(View.GONE);
            mSecurityProtocolContainer.setVisibility(View.VISIBLE);
            mIdNameContainer.setVisibility(View.GONE);
            mIdNoContainer.setVisibility(View.GONE);
            // Security-protocol entries show the pickup mobile in the protocol field.
            mSecurityProtocolNo.setText(mIdssData.getEmuDto().getPickupMobile());
        } else if (BizType.SERVER_CACHED.code.equals(mBizType)) {
            //服务器返回缓存, 展示身份证号+姓名
            mMonthlyPayContainer.setVisibility(View.GONE);
            mSecurityProtocolContainer.setVisibility(View.GONE);
            mIdNameContainer.setVisibility(View.VISIBLE);
            mIdNoContainer.setVisibility(View.VISIBLE);

            String idCardName = mIdssData.getEmuDto().getCardName();
            if(!StringUtils.isEmpty(idCardName)){
                mTvName.setText(idCardName);
            }

            String idCardNo = mIdssData.getEmuDto().getCardNumber();
            if(!StringUtils.isEmpty(idCardNo)){
                String fetureIdCardNo = StringUtils.hyposensitize(idCardNo, 4, 4);
                mTvCardNo.setText(fetureIdCardNo);
            }
        }
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        ComTopBarNew toolBar = (ComTopBarNew)findViewById(R.id.toolBar);
        toolBar.setTitle(R.string.identity_confirm_page);
        toolBar.setUpMode(0);

        mIdNameContainer = (RelativeLayout) findViewById(R.id.id_name_container);
        mIdNoContainer = (RelativeLayout) findViewById(R.id.id_no_container);
        mMonthlyPayContainer = (RelativeLayout) findViewById(R.id.monthly_pay_container);
        mSecurityProtocolContainer = (RelativeLayout) findViewById(R.id.security_protocol_container);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCardNo = (TextView) findViewById(R.id.tv_card_no);
        mTvMonthlyPayNo = (TextView) findViewById(R.id.tv_monthly_pay_cached_no);
        mSecurityProtocolNo = (TextView) findViewById(R.id.tv_security_protocol_cached_no);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvRecollect = (TextView) findViewById(R.id.tv_recollect);

        //重新采集
        mTvRecollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.customEvent("cacheRecollect");
                //重新采集
                ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.CLICK_CACHE_RECOLLECT,mIdssData.getEmuDto(),getClass());
                finish();
            }
        });

        //确认
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap starts confirm; later taps only show a toast until the flag is
                // cleared.
                if(!mHasClickConfirm){
                    mHasClickConfirm = true;
                    UMengUtils.customEvent("cacheConfirm");
                    ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.CLICK_CACHE_CONFIRM,mIdssData.getEmuDto(),getClass());
                    confirm();
                }else {
                    showToastLong(getResources().getString(R.string.identity_confirm_uploadding));
                }
            }
        });
    }

    /**
     * 读取运单号、网点信息和收件员，不做上报
     */
    public void uploadBuriedEvent(){

        if(mIdssData == null){
            return;
        }

        mIdssData.getEmuDto().getWaybillNo();
        mIdssData.getEmuDto().getNetworkInfo();
        mIdssData.getEmuDto().getPickupEmp();
    }

    private void confirm() {
        if (mBizType.equals(BizType.CACHED.code) || mBizType.equals(BizType.SCATTER.code)) {
            // For cached or scatter entries, the certification mobile must equal the EmuDto pickup
            // mobile. For example, if the certification has one number and the pickup another, the
            // flow stops and confirm can be tapped again.
            if(mIdssData.getEmuDto() == null || mIdssData.getCertificationDto() == null
                    || StringUtils.isEmpty(mIdssData.getCertificationDto().getMobile())
                    || !mIdssData.getCertificationDto().getMobile().equals(mIdssData.getEmuDto().getPickupMobile())){

                showToastShort(getString(R.string.system_data_error));
                mHasClickConfirm = false;
                return;
            }

            // Copies the certified name and ID number into the EmuDto, gives it a new random
            // identify key, and uses the pickup mobile as the verify value.
            mIdssData.getEmuDto().setCardName(mIdssData.getCertificationDto().getIdName());
            mIdssData.getEmuDto().setCardNumber(mIdssData.getCertificationDto().getIdCardNo());
            mIdssData.getEmuDto().setIdentifyKey(UUID.randomUUID().toString());
            mIdssData.getEmuDto().setBizTypeNew(BizType.SCATTER.code);
            mIdssData.getEmuDto().setVerifyTypeNew("5");
            mIdssData.getEmuDto().setVerifyValue(mIdssData.getEmuDto().getPickupMobile());

            // An existing card type is kept; only an empty one is set to the resident ID card key.
            if(StringUtils.isEmpty(mIdssData.getEmuDto().getCardType())){
                mIdssData.getEmuDto().setCardType(IdentityType.RESIDENT_ID_CARD.key);
            }
        } else if (mBizType.equals(BizType.MONTHLY_PAY.code)) {
            mIdssData.getEmuDto().setCardType("02");
            // Monthly pay and security protocol both turn off the open-box step, so doNext sends
            // them straight to upload.
            mIdssData.setNeedOpenBox(false);
            mIdssData.getEmuDto().setBizTypeNew(BizType.MONTHLY_PAY.code);
            mIdssData.getEmuDto().setVerifyValue(mIdssData.getEmuDto().getCustomerAcctCode());
        } else if (mBizType.equals(BizType.SECURITY_PROTOCOL.code)) {
            mIdssData.setNeedOpenBox(false);
            //保价协议的身份证类型
            mIdssData.getEmuDto().setCardType("01");
            mIdssData.getEmuDto().setBizTypeNew(BizType.SECURITY_PROTOCOL.code);
            mIdssData.getEmuDto().setVerifyValue(mIdssData.getEmuDto().getPickupMobile());
        } else {
            // Covers every other type, including SERVER_CACHED. It sets both the old and the new
            // biz-type and verify-type fields to scatter and manual input.
            mIdssData.getEmuDto().setCardType("01");
            mIdssData.getEmuDto().setBizType(BizType.SCATTER.code);
            mIdssData.getEmuDto().setBizTypeNew(BizType.SCATTER.code);
            mIdssData.getEmuDto().setVerifyType(VerifyType.MANUAL_INPUT.code);
            mIdssData.getEmuDto().setVerifyTypeNew(VerifyType.MANUAL_INPUT.code);
        }

        // The changed data is written back under the same key before navigation, because the next
        // screen reads it from the pool by that key.
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);

        //身份证姓名与认证信息不符时需要弹框提示一下
        boolean invalidCardIdName = false;
        // The dialog is shown only when the certification name and the EmuDto reserve field are
        // both non-empty and differ. If either one is empty, the flow goes straight on.
        if(mIdssData.getCertificationDto()
                != null&& (!TextUtils.isEmpty(mIdssData.getCertificationDto().getIdName()))
                && (!TextUtils.isEmpty(mIdssData.getEmuDto().getReserveStringField())
                && !mIdssData.getCertificationDto().getIdName().equals(mIdssData.getEmuDto().getReserveStringField()))){
            invalidCardIdName = true;
        }
        if(invalidCardIdName) {
            CustomDialogNew customDialog = new CustomDialogNew.Builder(ConfirmActivity.this)
                    .setTitle(R.string.comui_tips)
                    .setMessage(R.string.identity_invalid_card_name_certification_error)
                    .setPositiveButton(R.string.identity_skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doNext();
                        }
                    })
                    .setNegativeButton(R.string.identity_modify, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHasClickConfirm = false;
                            dialog.dismiss();
                        }
                    }).create();

            // Touching outside or pressing back cannot dismiss the dialog, so the user must choose
            // skip, which continues to doNext, or modify, which re-enables confirm.
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
        }else {
            doNext();
        }
    }

    private void doNext() {
        // The open-box step runs only when it is required and has not already succeeded; otherwise
        // the data goes straight to upload.
        if (mIdssData.isNeedOpenBox() && !mIdssData.isOpenBoxOk()) {
            toOpenBox();
        } else {
            toUpload();
        }
    }

    public void toUpload() {
        // The pool entry is checked again before leaving this screen. If it fails, the screen
        // stays open and confirm is re-enabled.
        if(DataStrongPool.getInstance().isIdssEmuDtoValid(mDataUuidKey)){
            Navigator.toUpload(ConfirmActivity.this, mDataUuidKey);
            mHasClickConfirm = false;
            finish();
        }else {
            mHasClickConfirm = false;
            showToastShort(getString(R.string.system_data_error));
        }
    }

    public void toOpenBox() {
        if(DataStrongPool.getInstance().isIdssEmuDtoValid(mDataUuidKey)){
            Navigator.toOpenBox(ConfirmActivity.this, mDataUuidKey);
            mHasClickConfirm = false;
            finish();
        }else {
            mHasClickConfirm = false;
            showToastShort(getString(R.string.system_data_error));
        }
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // The key written by the previous screen; the data itself is looked up from
            // DataStrongPool, not read from the intent.
            mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
            mIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);

            mBizType = mIdssData == null ? null : mIdssData.getEmuDto().getBizType();
        } else {
            IDssLogUtils.e("关键错误==>ConfirmActivity initData() ,getIntent is null");
        }

        // Finishing here makes initBusiness skip its setup through its isFinishing check.
        if (mIdssData == null || mBizType == null) {
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_confirm;
    }

    @Override
    public void onBackPressed() {
        // Tells local receivers of this action that the flow was cancelled and that no upload
        // happened.
        Intent intent = new Intent("com.valbevel.idss.choice.receiver");
        intent.putExtra("IDSS_UPLOAD_RESULT_BOOLEAN", false);
        intent.putExtra("IDSS_IS_CANCELED_BOOLEAN", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        IDssLogUtils.d("关键步骤==>缓存命中界面：onBackPressed：按返回按键直接退出实名认证");

        finish();
    }

    @Override
    public MvpPresenter createPresenter() {
        // The screen works without an MVP presenter.
        return null;
    }
}
