/*
 * Identity screen for one waybill. initData loads the shared data by its uuid key from
 * DataStrongPool and sets up the NFC reader. The screen then builds the card-type spinner and the
 * NFC/OCR tabs, prefills the fields from a saved record or autofill, and gathers name and number
 * from NFC reads arriving through onNewIntent, from OCR results, or from typing. The upload button
 * hands the text to the presenter, and view methods such as onAuthSuccess carry the outcome.
 * onAuthSuccess writes the result into the EmuDto, saves a per-waybill record, marks the data
 * authenticated, puts it back into the pool and moves on to open-box or upload. mUseNfc,
 * mIdCardInfo, mNfcToken and mOcrResult are the state these callbacks share.
 */
package com.valbevel.idss.authidentity.scatter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;
import com.valbevel.idss.comm.nfcnew.NfcAuthenticator;
import com.valbevel.idss.comm.nfcnew.NfcAuthenticatorImpl;
import com.valbevel.idss.comm.ocr.OCRManager;
import com.valbevel.idss.comm.ocr.OCRResultInterface;

import java.util.UUID;

import exocr.exocrengine.EXIDCardResult;

/**
 * 散件/证件认证：选择证件类型，NFC读卡、OCR识别或手工录入姓名和证件号，校验后写入实名数据，
 * 再去开箱拍照或上传
 */
public class AuthScatterActivity extends BaseActivity<AuthScatterContract.Presenter>
        implements AuthScatterContract.View, NfcAuthenticator.Callback, OCRResultInterface {

    /**
     * Key into DataStrongPool; Navigator passes it on so the next screen finds the same data.
     */
    private String mDataUuidKey;
    private DataStrongPool.IdssData mIdssData;
    /**
     * When true, initBusiness asks the presenter for a cached NFC identity by the EmuDto's NFC
     * uuid.
     */
    private boolean mIsEnableNewNFCCacheFollow;

    private Spinner spIdentityType;
    private IdentityAdapter mIdentityAdapter;
    private TabLayout tlAllTabs;
    private LinearLayout llIdentityGatherMethod;
    private ImageView ivGatherMethod;
    private TextView tvGatherStatus;
    private EditText etName;
    private EditText etCardNumber;
    private Button btnGatherComplete;

    /**
     * Kept in step with the spinner by onIdentityTypeSelected; its key is stored in both EmuDto
     * and DeliverMsgDto.
     */
    private IdentityType mIdentityType = IdentityType.RESIDENT_ID_CARD;
    /**
     * True while the NFC tab is chosen; it gates onNewIntent reads and decides whether tapping the
     * method area starts OCR.
     */
    private boolean mUseNfc;
    private NfcAuthenticator mNfcAuthenticator;
    /**
     * Card data and token from the last NFC success; getVerifyType and the NFC branch of
     * onAuthSuccess read them.
     */
    private IdCardInfo mIdCardInfo;
    private String mNfcToken;
    /**
     * Last non-null OCR result, also passed to getVerifyType.
     */
    private EXIDCardResult mOcrResult;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_auth_scatter;
    }

    @Override
    public AuthScatterContract.Presenter createPresenter() {
        return new AuthScatterPresenter(this);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // The uuid key and the NFC-cache switch come from intent extras; without an intent
            // both stay at their defaults and the data lookup is skipped.
            mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
            mIsEnableNewNFCCacheFollow = getIntent().getBooleanExtra("isEnableNewNFCCacheFollow", false);
            mIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);
        }
        // Missing data or a missing EmuDto ends the screen with a toast; the early return also
        // skips NFC setup.
        if (mIdssData == null || mIdssData.getEmuDto() == null) {
            IDssLogUtils.e("关键错误==>AuthScatter initData() ,data is null");
            showToastShort(getString(R.string.system_data_error));
            finish();
            return;
        }

        // The NFC server address comes from the manifest. A non-numeric port makes parseInt throw,
        // the exception is caught, mNfcAuthenticator stays null, and every NFC lifecycle call is
        // then skipped by its null check.
        try {
            String serverIp = ManifestUtils.getInstance().getNFCIp(this);
            int serverPort = Integer.parseInt(ManifestUtils.getInstance().getNFCPort(this));
            mNfcAuthenticator = new NfcAuthenticatorImpl(this, serverIp, serverPort);
        } catch (Exception e) {
            IDssLogUtils.d("Fail to init NFC SDK %s", e.getMessage());
        }
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        ComTopBarNew topBarNew = findViewById(R.id.toolBar);
        topBarNew.setTitle(R.string.identity_card_verify);
        topBarNew.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spIdentityType = findViewById(R.id.sp_identity_type);
        tlAllTabs = findViewById(R.id.tl_all);
        llIdentityGatherMethod = findViewById(R.id.ll_identity_extra_method);
        ivGatherMethod = findViewById(R.id.iv_extra_method);
        tvGatherStatus = findViewById(R.id.tv_extra_status);
        etName = findViewById(R.id.et_name);
        etCardNumber = findViewById(R.id.et_card_number);
        btnGatherComplete = findViewById(R.id.btn_upload);

        mIdentityAdapter = new IdentityAdapter(this);
        spIdentityType.setAdapter(mIdentityAdapter);
        spIdentityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onIdentityTypeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // NFC在第0个，OCR在第1个
        tlAllTabs.addTab(tlAllTabs.newTab().setText(R.string.verify_method_nfc));
        tlAllTabs.addTab(tlAllTabs.newTab().setText(R.string.verify_method_ocr));
        tlAllTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is NFC and anything else is OCR; choosing OCR launches the scanner at
                // once.
                boolean useNfc = tab.getPosition() == 0;
                onGatherMethodChanged(useNfc);
                if (!useNfc) {
                    startOcr();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        llIdentityGatherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In NFC mode the tap does nothing, because reading starts when a card delivers an
                // intent.
                if (!mUseNfc) {
                    startOcr();
                }
            }
        });

        btnGatherComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number goes first and the name second, the same order in which onAuthSuccess
                // receives them.
                mPresenter.startVerify(etCardNumber.getText().toString().trim(),
                        etName.getText().toString().trim(), mIdentityType);
            }
        });

        // TabLayout selects the first added tab without calling the listener added afterwards, so
        // the NFC state is set here by hand.
        onGatherMethodChanged(true);
    }

    @Override
    protected void initBusiness() {
        if (mIdssData == null) {
            return;
        }
        EmuDto emuDto = mIdssData.getEmuDto();
        // 同一运单再次进入时恢复上次录入的信息，否则按寄件人手机号自动填充
        DeliverMsgDto deliverMsgDto = mPresenter.queryDeliverMsgById(emuDto.getWaybillNo());
        if (deliverMsgDto == null) {
            // Autofill is keyed by the sender's mobile and the reserve field, which saveDeliverMsg
            // stores as the sender name, together with the current type key.
            deliverMsgDto = mPresenter.autoFillCardNo(emuDto.getPickupMobile(), emuDto.getReserveStringField(), mIdentityType.key);
        }
        if (deliverMsgDto != null) {
            // The stored type key maps to an enum, and its ordinal is used as the spinner
            // position; this works because onIdentityTypeSelected also maps positions to enum
            // values by ordinal.
            spIdentityType.setSelection(IdentityType.getByKey(deliverMsgDto.getCardType()).ordinal());
            etName.setText(deliverMsgDto.getCardName());
            etCardNumber.setText(deliverMsgDto.getCardNo());
        }
        if (mIsEnableNewNFCCacheFollow) {
            mPresenter.gotoCacheIDIdentity(emuDto.getNfcUuid());
        }
    }

    private void startOcr() {
        // Starts OCR 270 ms later on the UI thread through the tab view; the result comes back in
        // ocrResult.
        tlAllTabs.postDelayed(new Runnable() {
            @Override
            public void run() {
                OCRManager.getInstance(AuthScatterActivity.this).startOCR(AuthScatterActivity.this);
            }
        }, 270);
    }

    @Override
    public void onIdentityTypeSelected(int type) {
        // The spinner position is used directly as the enum ordinal, so adapter order must match
        // IdentityType order.
        mIdentityType = IdentityType.values()[type];
        mIdentityAdapter.selected(type);
        // NFC和OCR只能采集居民身份证，其他证件手工录入
        int visibility = mIdentityType == IdentityType.RESIDENT_ID_CARD ? View.VISIBLE : View.GONE;
        tlAllTabs.setVisibility(visibility);
        llIdentityGatherMethod.setVisibility(visibility);
    }

    @Override
    public void onGatherMethodChanged(boolean nfc) {
        // Only the icon and tip change; no read or scan starts here.
        mUseNfc = nfc;
        ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, mUseNfc ? R.drawable.ic_nfc : R.drawable.ic_ocr));
        tvGatherStatus.setText(mUseNfc ? R.string.identity_nfc_closer_tip : R.string.identity_ocr_starting_tip);
    }

    /**
     * 校验通过（参数顺序同AuthScatterPresenter.startVerify：先证件号后姓名）
     */
    @Override
    public void onAuthSuccess(String number, String name) {
        // When the presenter reports a self-card verification, it is shown as a failure and
        // nothing is saved or navigated.
        if (mPresenter.isSelfIdCardVerify(name, number, mIdssData)) {
            onAuthFail(getString(R.string.identity_self_card_verify_tip));
            return;
        }
        EmuDto emuDto = mIdssData.getEmuDto();
        // The verify type is chosen by the presenter from whatever NFC or OCR data is held and the
        // final typed values.
        String verifyType = mPresenter.getVerifyType(mIdCardInfo, mOcrResult, number, name);
        emuDto.setCardName(name);
        emuDto.setCardNumber(number);
        emuDto.setCardType(mIdentityType.key);
        emuDto.setBizType(BizType.SCATTER.code);
        emuDto.setBizTypeNew(BizType.SCATTER.code);
        emuDto.setVerifyType(verifyType);
        emuDto.setVerifyTypeNew(verifyType);
        emuDto.setVerifyValue(emuDto.getPickupMobile());
        // NFC path: the identify key is the NFC token, or a random UUID when the token is empty;
        // the encrypted card info goes into the EmuDto, and the card info as Base64 JSON is kept
        // in preferences under "nfc_string". Other paths always get a random UUID.
        if (VerifyType.NFC_AUTH.code.equals(verifyType)) {
            emuDto.setIdentifyKey(StringUtils.isEmpty(mNfcToken) ? UUID.randomUUID().toString() : mNfcToken);
            emuDto.setAppIdInfo(mPresenter.encryptIdInfo(mIdCardInfo));
            SharedPreferencesUtil.putString(this, "nfc_string",
                    Base64.encodeToString(GsonUtils.bean2Json(mIdCardInfo).getBytes(), Base64.DEFAULT));
        } else {
            emuDto.setIdentifyKey(UUID.randomUUID().toString());
        }
        // The per-waybill record is saved before the data is marked authenticated.
        saveDeliverMsg(emuDto, name, number);
        mPresenter.checkNameEqualAndInsert(name, emuDto.getPickupMobile(), emuDto.getReserveStringField());

        // Writing the flag back to the pool lets later screens, and onBackPressed here, see that
        // this step is done.
        mIdssData.setAuthOk(true);
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);
        // Goes to open-box only when it is required and not yet done, otherwise to upload; both
        // paths finish this screen.
        if (mIdssData.isNeedOpenBox() && !mIdssData.isOpenBoxOk()) {
            toOpenBox();
        } else {
            toUpload();
        }
    }

    private void saveDeliverMsg(EmuDto emuDto, String name, String number) {
        // One record per waybill number: a new record is inserted, an existing one is updated, and
        // both get their use count increased by one and a fresh timestamp.
        DeliverMsgDto deliverMsgDto = mPresenter.queryDeliverMsgById(emuDto.getWaybillNo());
        boolean isNew = deliverMsgDto == null;
        if (isNew) {
            deliverMsgDto = new DeliverMsgDto();
            deliverMsgDto.setId(emuDto.getWaybillNo());
        }
        deliverMsgDto.setCardName(name);
        deliverMsgDto.setCardNo(number);
        deliverMsgDto.setCardType(mIdentityType.key);
        deliverMsgDto.setDeliverName(emuDto.getReserveStringField());
        deliverMsgDto.setDeliverPhone(emuDto.getPickupMobile());
        deliverMsgDto.setUseCount(deliverMsgDto.getUseCount() + 1);
        deliverMsgDto.setTimeStamp(System.currentTimeMillis());
        if (isNew) {
            mPresenter.insertDeliverMsg(deliverMsgDto);
        } else {
            mPresenter.updateDeliverMsg(deliverMsgDto);
        }
    }

    @Override
    public void onCardNumberError(String message) {
        showToastShort(message);
    }

    @Override
    public void onAuthFail(String message) {
        showToastShort(message);
    }

    @Override
    public void gotoNFCIDIdentity() {
        // Selecting tab 0 calls the listener only if it wasn't already selected, so the explicit
        // call covers the reselect case, where onTabReselected does nothing.
        tlAllTabs.getTabAt(0).select();
        onGatherMethodChanged(true);
    }

    @Override
    public void getIDCacheSuccess(String name, String number) {
        // A cached identity is always a resident ID card; the spinner listener then updates
        // mIdentityType.
        spIdentityType.setSelection(IdentityType.RESIDENT_ID_CARD.ordinal());
        etName.setText(name);
        etCardNumber.setText(number);
        tvGatherStatus.setText(R.string.identity_nfc_collect_completed_tip);
        ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gather_complete));
    }

    @Override
    public void toUpload() {
        // Finishing removes this screen from the back stack once the next one starts.
        Navigator.toUpload(this, mDataUuidKey);
        finish();
    }

    @Override
    public void toOpenBox() {
        Navigator.toOpenBox(this, mDataUuidKey);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPause; the NFC reader is told about visibility in
        // the same way.
        MobclickAgent.onResume(this);
        if (mNfcAuthenticator != null) {
            mNfcAuthenticator.onViewVisible();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mNfcAuthenticator != null) {
            mNfcAuthenticator.onViewInvisible();
        }
    }

    @Override
    protected void onDestroy() {
        // OCR is shut down and the NFC reader is told to release its resources before the base
        // class is destroyed.
        OCRManager.exit();
        if (mNfcAuthenticator != null) {
            mNfcAuthenticator.onViewDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC card intents arrive here and are handled only in NFC mode with a working reader; the
        // fields are cleared so old values are not submitted while the card is read, and the
        // outcome comes back through onNfcSuccess, onNfcFail or onNfcServerError.
        if (mUseNfc && mNfcAuthenticator != null) {
            mNfcAuthenticator.onReady(intent);
            tvGatherStatus.setText(R.string.identity_reading_card_tip);
            etName.getText().clear();
            etCardNumber.getText().clear();
        }
    }

    @Override
    public void onNfcServerError() {
        UMengUtils.customEvent("nfcServerError");
        tvGatherStatus.setText(R.string.identity_nfc_server_no_response);
    }

    @Override
    public void onNfcFail() {
        UMengUtils.customEvent("nfcFail");
        tvGatherStatus.setText(R.string.identity_nfc_decode_failed);
    }

    @Override
    public void onNfcSuccess(IdCardInfo idCardInfo, String token) {
        UMengUtils.customEvent("nfcSuccess");
        // Kept for onAuthSuccess, which uses the token as the identify key and the info for
        // encryption and storage.
        mIdCardInfo = idCardInfo;
        mNfcToken = token;
        spIdentityType.setSelection(IdentityType.RESIDENT_ID_CARD.ordinal());
        etName.setText(idCardInfo.getName());
        etCardNumber.setText(idCardInfo.getNumber());
        tvGatherStatus.setText(R.string.identity_nfc_collect_completed_tip);
        ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gather_complete));
    }

    @Override
    public void onNfcNotReady() {
        UMengUtils.customEvent("nfcOff");
        showToastShort(getString(R.string.identity_nfc_enabled_tip));
    }

    @Override
    public void ocrResult(EXIDCardResult resultOCR) {
        // A null result is treated as cancelled; any earlier mOcrResult is then kept.
        if (resultOCR != null) {
            mOcrResult = resultOCR;
            tvGatherStatus.setText(R.string.identity_ocr_collect_completed_tip);
            etName.setText(resultOCR.name);
            etCardNumber.setText(resultOCR.cardnum);
            ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gather_complete));
            UMengUtils.customEvent("ocrSuccess");
        } else {
            tvGatherStatus.setText(R.string.identity_ocr_cancled_tip);
            UMengUtils.customEvent("ocrFail");
        }
    }

    @Override
    public void onBackPressed() {
        // 已认证过（从上传页返回修改时），返回仍回到上传页
        if (mIdssData != null && mIdssData.isAuthOk()) {
            // Opens the upload screen again, and super.onBackPressed then finishes this one.
            Navigator.toUpload(this, mDataUuidKey);
        }
        super.onBackPressed();
    }
}
