/*
 * Presents the choice of real-name verification types to a calling app and relays the verification
 * result back to it. initData parses the caller's intent extras (emuInfo JSON, open-box flags,
 * cached certification, employee name and ID-card hash) into an IdssData, stores it in
 * DataStrongPool under a fresh key and registers a local broadcast receiver. Tapping a row writes
 * the chosen BizType onto the stored data and navigates to the auth screen with that key; the
 * presenter may instead lead to an install dialog or the cached path. When the auth flow
 * broadcasts its outcome, the result is set as the activity result, the pooled data is cleared and
 * the activity finishes. On success that result includes an RSA-encrypted, Base64 summary of the
 * verification.
 */
package com.valbevel.idss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.bean.AuthInfo;
import com.valbevel.idss.bean.CardInfoBean;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.DataStrongPool.IdssData;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.CustomDialogNew;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;
import com.valbevel.idss.sfgather.SfGatherManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * @describe 中证选择页面
 */

public class ChoiceActivity extends BaseActivity<ChoiceContract.Presenter> implements ChoiceContract.View {

    /**
     * Copied from the caller's EmuDto in getDataFromThird and also persisted to preferences.
     */
    private boolean iddsCache;//是否需要走缓存,默认false

    /**
     * Install prompt, kept so onDestroy can dismiss it if it is still showing.
     */
    CustomDialogNew mCustomDialog;

    /**
     * Non-null only while the receiver is registered; initLocalBroadcast and releaseLocalBroadcast
     * use it as the registration flag.
     */
    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver receiver;
    /**
     * Set from the "caller" extra in getDataFromThird and may become null there; "self" hides the
     * skip row and makes name and card hash come from preferences.
     */
    private String caller = "";

    /**
     * Read from emuInfo and persisted to preferences alongside iddsCache.
     */
    private int iddsCacheTime;

    /**
     * 大客户标志
     */
    private Boolean mIsBatchPickup = false;

    /**
     * 缓存IdssData
     */
    private IdssData mIdssData;
    /**
     * Key under which mIdssData is held in DataStrongPool; it is passed to Navigator and cleared
     * in backToThirdAndFinish.
     */
    private String mDataUuidKey;

    /**
     * public key
     */
    private String mPublicKey =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGjQU7+UDepsPSB9LeLpEDnfaP/ekj4/Z6HlmrIHcZkTaAY0sfpgUeJeg+88ViNsdK6DNCu6g84mYj5wY91HfzIxZ7snodyEvj5HQYfMNegSr1R/0/9sQQtzek8kwz0oSxtmzKaaTbevuu1J39Xf7HLFzsRo3dJDoBaAvoezXYdQIDAQAB";

    /**
     * The five option rows share one include layout, so title and icon are set per row here; each
     * click passes a fixed BizType to gotToNextStepBy with fromCache false.
     */
    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        RelativeLayout rlMonth = findViewById(R.id.include_month).findViewById(R.id.rl);
        RelativeLayout rlAuth = findViewById(R.id.include_auth).findViewById(R.id.rl);
        RelativeLayout rlAnyidi = findViewById(R.id.include_anyidi).findViewById(R.id.rl);
        RelativeLayout rlProtocol = findViewById(R.id.include_protocol).findViewById(R.id.rl);
        RelativeLayout rlSkip = findViewById(R.id.include_skip).findViewById(R.id.rl);

        TextView tv1 = rlMonth.findViewById(R.id.tv_title);
        TextView tv2 = rlAuth.findViewById(R.id.tv_title);
        TextView tv3 = rlAnyidi.findViewById(R.id.tv_title);
        TextView tv4 = rlProtocol.findViewById(R.id.tv_title);
        TextView tv5 = rlSkip.findViewById(R.id.tv_title);

        ImageView iv1 = rlMonth.findViewById(R.id.iv_icon);
        ImageView iv2 = rlAuth.findViewById(R.id.iv_icon);
        ImageView iv3 = rlAnyidi.findViewById(R.id.iv_icon);
        ImageView iv4 = rlProtocol.findViewById(R.id.iv_icon);
        ImageView iv5 = rlSkip.findViewById(R.id.iv_icon);

        tv1.setText(getString(R.string.month_customer));
        tv2.setText(getString(R.string.auth_customer));
        tv3.setText(getString(R.string.anyidi_customer));
        tv4.setText(getString(R.string.protocol_customer));
        tv5.setText(getString(R.string.skip_authentication));

        iv1.setImageDrawable(getResources().getDrawable(R.drawable.ic_month));
        iv2.setImageDrawable(getResources().getDrawable(R.drawable.ic_card));
        iv3.setImageDrawable(getResources().getDrawable(R.drawable.ic_package));
        iv4.setImageDrawable(getResources().getDrawable(R.drawable.ic_protocol));
        iv5.setImageDrawable(getResources().getDrawable(R.drawable.ic_dafa));

        initToolBar();
        rlMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToNextStepBy(BizType.MONTHLY_PAY, false);
            }
        });
        rlAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToNextStepBy(BizType.SCATTER, false);
            }
        });
        rlAnyidi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToNextStepBy(BizType.ANYIDI, false);
            }
        });
        rlProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToNextStepBy(BizType.SECURITY_PROTOCOL, false);
            }
        });
        rlSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToNextStepBy(BizType.AUTHED, false);
            }
        });

        // The skip row is hidden when the caller asks to hide it or when caller is "self". The
        // early return skips the caller check because the row is already gone.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isHideIDSSOption", false)) {
                findViewById(R.id.include_skip).setVisibility(View.GONE);
                return;
            }

            if ("self".equals(caller)){
                findViewById(R.id.include_skip).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cache lookup runs here only when the presenter reports that no install is needed;
     * otherwise the Cancel button of a non-forced install dialog makes the same call.
     */
    @Override
    protected void initBusiness() {
        if (!mPresenter.checkIsNeedToInstall()) {
            mPresenter.checkIsHasAuthCache(mIdssData, mIsBatchPickup);
        }
    }

    private void initToolBar() {
        ComTopBarNew cTboveNew = findViewById(R.id.toolBar);
        cTboveNew.setUpMode(3);
        cTboveNew.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cTboveNew.setTitle(R.string.auth_identify);

        cTboveNew.setUpTextNavigate(R.string.setting, getResources().getColor(R.color.comm_color1_new), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads mIdssData when clicked, so it relies on initData having produced data with
                // an EmuDto. Settings receives the pickup employee and whether NFC should be
                // opened for the current network info.
                SettingActivity.launch(ChoiceActivity.this,
                        mIdssData.getEmuDto().getPickupEmp(),
                        mPresenter.isNeedOpenAydNfc(mIdssData.getEmuDto().getNetworkInfo()));
            }
        });
    }

    @Override
    public ChoiceContract.Presenter createPresenter() {
        return new ChoicePresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_choice;
    }

    /**
     * With fromCache true the bizType already on the EmuDto is kept; otherwise the tapped type
     * overwrites it. The data is stored again before validation so the auth screen, which reads by
     * key, sees the updated type.
     */
    private void gotToNextStepBy(BizType bizType, boolean fromCache) {
        if (!fromCache) {
            mIdssData.getEmuDto().setBizType(bizType.code);
        }
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);

        // An invalid EmuDto stops navigation and shows the empty-order toast instead.
        if (DataStrongPool.getInstance().isIdssEmuDtoValid(mDataUuidKey)) {
            // 根据实名类型，跳转到实名认证主界面[该页面依赖IdssData数据]
            Navigator.toAuth(ChoiceActivity.this, bizType, mDataUuidKey);
        } else {
            showToastShort(getString(R.string.order_info_empty_tips));
            IDssLogUtils.d("data empty, IdssData is empty !!");
        }
    }

    @Override
    protected void initData() {
        initLocalBroadcast();

        // The pool key is created before parsing so the parsed data can be stored under it right
        // away.
        this.mDataUuidKey = DataStrongPool.getInstance().createCacheKey();
        // May be null when emuInfo is missing, in which case getDataFromThird has already called
        // finish.
        this.mIdssData = getDataFromThird(getIntent());

        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);

        // Wrapped because mIdssData or its EmuDto may be null here; any failure is only logged.
        try {
            mPresenter.initAydNfcFlag(mIdssData.getEmuDto().getNetworkInfo(), false);
        } catch (Exception e) {
            IDssLogUtils.e(e, " firstInstallerInit() failure");
        }

        // Only a usable EmuDto pushes the pickup employee to the presenter and to the gather
        // manager's uid.
        if (mIdssData != null && mIdssData.getEmuDto() != null) {
            // 设置用户名
            mPresenter.updateUserName(mIdssData.getEmuDto().getPickupEmp());

            SfGatherManager.getInstance().setUid(mIdssData.getEmuDto().getPickupEmp());


        }



    }

    /**********************************
     * Data Processing
     **********************************/

    private IdssData getDataFromThird(Intent thirdPartAppData) {
        // 未传emuInfo接口或者emuInfo为空，需要关闭当前页面
        String source = "";
        // Defaults for a null intent: an empty EmuDto, empty name and hash, open box false, no
        // picture type and no cached certification, so initIdssDataBy still receives values.
        EmuDto emuDto = new EmuDto();
        String userRealName = "";
        String userRealCardNo = "";
        boolean openbox = false;
        String letterOpenBox = null;
        CertificationDto certificationDto = null;
        if (thirdPartAppData != null) {
            source = thirdPartAppData.getStringExtra("emuInfo");
            // Missing or empty emuInfo finishes the activity and returns null before any state is
            // changed.
            if (StringUtils.isEmpty(source)) {
                IDssLogUtils.e("关键错误==>getDataFromThird:emuInfo is null, so return!");
                finish();
                return null;
            }
            Map map = GsonUtils.json2Map(source);
            // batchPickup is read from the raw map, not the bean. String.valueOf turns a missing
            // key into "null", which Boolean.valueOf maps to false; only a case-insensitive
            // "true", or a Boolean true, gives true.
            mIsBatchPickup = Boolean.valueOf(String.valueOf(map.get("batchPickup")));
            emuDto = GsonUtils.json2Bean(source, EmuDto.class);

            iddsCache = emuDto.isIddsCache();
            iddsCacheTime = emuDto.getIddsCacheTime();

            // The cache settings are persisted app-wide, so they outlast this activity.
            SharedPreferencesUtil.putBoolean(AppContext.getAppContext(), "iddsCache", iddsCache);
            SharedPreferencesUtil.putInt(AppContext.getAppContext(), "iddsCacheTime", iddsCacheTime);

            // openBoxPicture defaults to true when absent; openBoxPicType chooses which
            // initIdssDataBy overload runs below.
            openbox = thirdPartAppData.getBooleanExtra("openBoxPicture", true);
            letterOpenBox = thirdPartAppData.getStringExtra("openBoxPicType");
            // SGS缓存记录
            if (thirdPartAppData.hasExtra("CertificationDto")) {
                // The extra is a JSON string. When it is present and the pickup is not a batch
                // pickup, it switches the flow to the cached path near the end.
                String certificationDtoStr = thirdPartAppData.getStringExtra("CertificationDto");
                certificationDto = GsonUtils.json2Bean(certificationDtoStr, CertificationDto.class);
                IDssLogUtils.d("关键步骤==>getDataFromThird: SGS缓存： %s", certificationDtoStr);
            }

            caller = thirdPartAppData.getStringExtra("caller");
            // caller == null tells the presenter whether the caller extra was absent altogether.
            mPresenter.addDataToEmuDto(emuDto, caller == null);
            // 设置工号和身份证SHA
            if (thirdPartAppData.hasExtra("sfEmpName")) {
                userRealName = thirdPartAppData.getStringExtra("sfEmpName");
                String localRealName = SharedPreferencesUtil.getString(AppContext.getAppContext(), "sfEmpName");
                // The stored name is rewritten only when it differs from the name the caller
                // supplied.
                if (!userRealName.equals(localRealName)) {
                    SharedPreferencesUtil.putString(AppContext.getAppContext(), "sfEmpName", userRealName);
                }
            }

            if (thirdPartAppData.hasExtra("idCardSHA")) {
                userRealCardNo = thirdPartAppData.getStringExtra("idCardSHA");
                String localRealCardNo = SharedPreferencesUtil.getString(AppContext.getAppContext(), "sfEmpIdCardSHA");
                // The stored card hash is replaced only when both the new and the stored values
                // are non-empty and differ, so a hash is never written here if none is stored yet.
                if (!TextUtils.isEmpty(userRealCardNo) && !TextUtils.isEmpty(localRealCardNo)) {
                    if (!userRealCardNo.equals(localRealCardNo)) {
                        SharedPreferencesUtil.putString(AppContext.getAppContext(), "sfEmpIdCardSHA", userRealCardNo);
                    }
                }
            }

            // For the self caller, preference values replace whatever name and hash the extras
            // carried.
            if (caller != null && caller.equals("self")) {
                userRealName = SharedPreferencesUtil.getString(AppContext.getAppContext(), "sfEmpName");
                userRealCardNo = SharedPreferencesUtil.getString(AppContext.getAppContext(), "sfEmpIdCardSHA");
            }

            IDssLogUtils.d("关键步骤==>getDataFromThird : emuInfo : %s ,openbox : %b, certificationDto : %x, userRealName: %s, userRealCardNo: %s, caller = %s, mIsBatchPickup = %s",
                    source, openbox, certificationDto, userRealName, userRealCardNo, caller, mIsBatchPickup);
        } else {
            IDssLogUtils.e("关键错误==>getDataFromThird:intent data is null !");
            showToastShort(getString(R.string.order_info_empty_tips));
        }
        IdssData localData;
        // Without openBoxPicType the four-value overload is used; otherwise the type string is
        // passed as well.
        if (StringUtils.isEmpty(letterOpenBox)) {
            localData = DataStrongPool.getInstance()
                    .initIdssDataBy(emuDto, openbox, userRealName, userRealCardNo);
        } else {
            localData = DataStrongPool.getInstance()
                    .initIdssDataBy(emuDto, openbox, letterOpenBox, userRealName, userRealCardNo);
        }

        IDssLogUtils.d("关键步骤==>开始进入实名认证App主界面:getDataFromThird: 小哥："
                + (emuDto != null ? emuDto.getPickupEmp() : "null")
                + "，处理运单号：" + (emuDto != null ? emuDto.getWaybillNo() : "null")
                + (certificationDto != null ? "，idss后台有缓存记录" : "，idss后台无缓存记录")
                + ((mIsBatchPickup) ? "大客户" : "非大客户"));
        // Cached records force BizType.CACHED and verify type "5", which getCertificationContent
        // later parses as an integer.
        if (certificationDto != null && !mIsBatchPickup) { // 如果不是大客户才使用缓存
            localData.setCertificationDto(certificationDto);
            localData.getEmuDto().setBizType(BizType.CACHED.code);
            localData.getEmuDto().setVerifyTypeNew("5");
        }

        return localData;
    }

    private void backToThirdAndFinish(int resultCode, Intent resultIntent) {
        // The result is set before finish so the caller receives it; the pooled data for this key
        // is removed so it does not outlive the activity.
        setResult(resultCode, resultIntent);
        IDssLogUtils.d("关键步骤==>返回丰小哥:backToThirdAndFinish:clear idssData ,uuidKey is : %s ", mDataUuidKey);
        DataStrongPool.getInstance().clearIdssDataBy(mDataUuidKey);
        finish();
    }

    private void handleAuthResult(boolean result, boolean isCanceled, String uuidKey) {
        // Cancel returns RESULT_CANCELED with no data. Every other outcome uses RESULT_OK and
        // carries success in openBoxResult; on failure KEY and cardType are empty strings and no
        // certification content is added.
        if (isCanceled) {
            // 回到第三方应用，并关闭当前界面
            backToThirdAndFinish(RESULT_CANCELED, null);
        } else {
            Intent resultIntent = new Intent();
            if (result) {

                resultIntent.putExtra("openBoxResult", true);
                resultIntent.putExtra("KEY", mIdssData.getEmuDto().getIdentifyKey());
                resultIntent.putExtra("cardType", mIdssData.getEmuDto().getCardType());
                resultIntent.putExtra("openBoxPicture", mIdssData.isNeedOpenBox());
                // Uses the key from the broadcast, not mDataUuidKey, to read the pooled data. The
                // value is null when that key is empty, the data is gone or encryption fails.
                resultIntent.putExtra("idssCertificationContent", getCertificationContent(uuidKey));
            } else {
                resultIntent.putExtra("openBoxResult", false);
                resultIntent.putExtra("KEY", "");
                resultIntent.putExtra("cardType", "");

            }
            // 回到第三方应用，并关闭当前界面
            backToThirdAndFinish(RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面onResume统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面onPause统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first so no result broadcast reaches the activity while it
        // is being destroyed.
        releaseLocalBroadcast();
        if (null != mCustomDialog && mCustomDialog.isShowing()) {
            IDssLogUtils.d("关键步骤==>show检查版本窗口");
            mCustomDialog.dismiss();
        }
        IDssLogUtils.d("ChoiceActivity onDestroy() !");

        super.onDestroy();
    }

    private void initLocalBroadcast() {
        // Creation and registration are both guarded, so a repeated call does not register a
        // second time.
        if (null == receiver) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null == intent) return;
                    String action = intent.getAction();
                    if (action == null) return;
                    // Only the choice action is handled; it carries the cancel flag, the upload
                    // result and the data key.
                    if ("com.valbevel.idss.choice.receiver".equals(action)) {
                        boolean isCanceled = intent.getBooleanExtra("IDSS_IS_CANCELED_BOOLEAN", false);
                        boolean isUploadSuccess = intent.getBooleanExtra("IDSS_UPLOAD_RESULT_BOOLEAN", false);
                        String uuidKey = intent.getStringExtra("com.valbevel.idss.data_uuid_key");

                        IDssLogUtils.d("关键步骤==>退出实名认证：rcv Localbroadcast upload result : %s , isCanceled = %s", isUploadSuccess, isCanceled);
                        handleAuthResult(isUploadSuccess, isCanceled, uuidKey);
                    }
                }
            };
        }
        if (null == localBroadcastManager) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.valbevel.idss.choice.receiver");
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    private void releaseLocalBroadcast() {
        if (null != localBroadcastManager) {
            // Unregisters the current receiver, then nulls both fields so a later
            // initLocalBroadcast creates and registers a new receiver.
            localBroadcastManager.unregisterReceiver(receiver);
            if (null != receiver)
                receiver = null;
            localBroadcastManager = null;
        }
    }

    /**************************************
     * UI
     *************************************/

    @Override
    public void showInstallDialog(final boolean isForceUpdate) {
        // A forced update shows only OK and cannot be dismissed with back. A non-forced one adds
        // Cancel, which resumes the cache check that initBusiness skipped. Outside touches never
        // close it.
        IDssLogUtils.d("关键步骤==>检查版本:showInstallDialog: isForced = %s", isForceUpdate);
        CustomDialogNew.Builder builder = new CustomDialogNew.Builder(this)
                .setTitle(R.string.comui_tips)
                .setMessage(R.string.new_version_installed_tip)
                .setPositiveButton(R.string.comui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IDssLogUtils.d("关键步骤==>升级提示:showInstallDialog:begin to installNewVersion, and isForced = %s", isForceUpdate);
                        mPresenter.installNewVersion();
                    }
                });
        if (!isForceUpdate) {
            builder.setNegativeButton(R.string.comui_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mPresenter.checkIsHasAuthCache(mIdssData, mIsBatchPickup);
                }
            });
        }
        mCustomDialog = builder.create();
        mCustomDialog.setCancelable(!isForceUpdate);
        mCustomDialog.setCanceledOnTouchOutside(false);
        IDssLogUtils.d("关键步骤==>检查版本:showInstallDialog: mCustomDialog.isShowing() = " + mCustomDialog.isShowing());
        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }

    @Override
    public void gotoCacheConfirmPage() {
        IDssLogUtils.d("关键步骤==>进入缓存确认界面:gotoCacheConfirmPage");
        // Passing fromCache true keeps whatever bizType the EmuDto already has, such as the CACHED
        // type set by getDataFromThird, while BizType.CACHED goes to the navigator.
        gotToNextStepBy(BizType.CACHED, true);
    }

    private String getCertificationContent(String uuidKey) {

        // Builds an AuthInfo from the pooled data, serializes it to JSON and RSA-encrypts it. It
        // returns null for an empty key, missing data or a missing EmuDto.
        if (TextUtils.isEmpty(uuidKey)) {
            return null;
        }

        IdssData localData = DataStrongPool.getInstance().getData(uuidKey);
        if (localData == null || localData.getEmuDto() == null) {
            return null;
        }

        AuthInfo authInfo = new AuthInfo();
        // An empty bizTypeNew becomes 20; a non-numeric value throws NumberFormatException, which
        // this method does not catch.
        authInfo.setBizType(TextUtils.isEmpty(localData.getEmuDto().getBizTypeNew()) ? 20 : Integer.valueOf(localData.getEmuDto().getBizTypeNew()));
        authInfo.setAskPickup(localData.getEmuDto().isAskPickup());
        // The verify type is set only when present, leaving the AuthInfo default otherwise.
        if (!TextUtils.isEmpty(localData.getEmuDto().getVerifyTypeNew())) {
            authInfo.setVerifyType(Integer.valueOf(localData.getEmuDto().getVerifyTypeNew()));
        }
        authInfo.setVerifyValue(localData.getEmuDto().getVerifyValue());
        authInfo.setCardType(localData.getEmuDto().getCardType());

        // Card details are attached only for the SCATTER business type; for any other type
        // cardInfo stays unset.
        if (BizType.SCATTER.code.equals(localData.getEmuDto().getBizTypeNew())) {
            CardInfoBean cardInfo = new CardInfoBean();

            // NFC verification reads the card from the Base64-encoded JSON saved under nfc_string;
            // any other verify type uses the number and name already on the EmuDto.
            if (VerifyType.NFC_AUTH.code.equals(localData.getEmuDto().getVerifyTypeNew())) {
                // NFC认证
                String idCardInfoJson = SharedPreferencesUtil.getString(AppContext.getAppContext(), "nfc_string");
                if (!TextUtils.isEmpty(idCardInfoJson)) {
                    String IdCardInfo = new String(Base64.decode(idCardInfoJson, Base64.DEFAULT));

                    IdCardInfo idCardInfo = GsonUtils.json2Bean(IdCardInfo, IdCardInfo.class);
                    if (idCardInfo != null) {
                        // The card type is fixed to "01" for NFC reads.
                        cardInfo.setCardType("01");
                        cardInfo.setCardId(idCardInfo.getNumber());
                        cardInfo.setCardName(idCardInfo.getName());

                        cardInfo.setSex(idCardInfo.getSex());
                        cardInfo.setNationality(idCardInfo.getNation());
                        cardInfo.setDateBirth(idCardInfo.getBirthDay());
                        cardInfo.setCardAddress(idCardInfo.getAddress());
                        cardInfo.setIssuingAuthority(idCardInfo.getAuthority());
                        // validPeriod is split on hyphens: "start-end" fills both dates, extra
                        // hyphens use only the first two pieces, and "start-" splits to one piece,
                        // so both dates stay unset.
                        if (!StringUtils.isEmpty(idCardInfo.getValidPeriod()) && idCardInfo.getValidPeriod().contains("-")) {
                            String[] time = idCardInfo.getValidPeriod().split("-");
                            if (time.length >= 2) {
                                cardInfo.setStartDt(time[0]);
                                cardInfo.setEndDt(time[1]);
                            }
                        }
                    }
                }
            } else {
                cardInfo.setCardId(localData.getEmuDto().getCardNumber());
                cardInfo.setCardName(localData.getEmuDto().getCardName());
            }
            authInfo.setCardInfo(cardInfo);

        }
        String dataJson = null;
        // Encryption errors are logged only, leaving the result null.
        try {
            dataJson = encrypt(GsonUtils.bean2Json(authInfo), mPublicKey);
        } catch (Exception e) {
            IDssLogUtils.d("encryptIdInfo %s", e.getMessage());
        }

        return dataJson;
    }

    /**
     * 加密 RSA:非对称加密算法,如果公钥加密-用私钥解密
     * @param reqData 内容
     * @param publicKey 公钥
     * @return Base64编码的密文
     * @throws Exception
     */
    public String encrypt(String reqData, String publicKey)
            throws Exception {
        // 公钥加密
        byte[] bytesEncrypt = rsaEncryptByPublicKey(reqData.getBytes(), mPublicKey);
        // DEFAULT flags make Android's Base64 wrap long output with line breaks, so the returned
        // string can contain newlines.
        return Base64.encodeToString(bytesEncrypt, Base64.DEFAULT);
    }

    /**
     * Encrypts in chunks of at most maxBlockLength bytes, because one PKCS#1 RSA operation takes a
     * limited input, and appends each chunk's ciphertext in order. Example: 300 bytes run as 117,
     * 117 and 66 bytes at offsets 0, 117 and 234, three doFinal calls. Empty input skips the loop
     * and returns an empty array.
     */
    public static byte[] rsaEncryptByPublicKey(byte[] plainText,
                                        String publicKey) throws Exception {
        //通过X509编码的Key指令获得公钥对象
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        // The key string is Base64 of an X.509 SubjectPublicKeyInfo encoding, which
        // X509EncodedKeySpec parses.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = getKeyFactory();
        PublicKey key = keyFactory.generatePublic(x509KeySpec);
        //加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        int maxBlockLength = 117;
        int inputLen = plainText.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 对数据分段加密
        int offset = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offset > 0) {
            if (inputLen - offset > maxBlockLength) {
                cache = cipher.doFinal(plainText, offset, maxBlockLength);
            } else {
                cache = cipher.doFinal(plainText, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            out.flush();
            i++;
            // offset is recomputed from the chunk count, giving the successive multiples of
            // maxBlockLength.
            offset = i * maxBlockLength;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * On API 16 and above the factory is requested from the "BC" provider by name, and
     * NoSuchProviderException propagates if that provider is absent. Below 16 the platform default
     * is used.
     */
    private static KeyFactory getKeyFactory() throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // Android的版本大于等于16的话，使用BC.
        if (Build.VERSION.SDK_INT >= 16) {
            return KeyFactory.getInstance("RSA", "BC");
        } else {
            // 小于16，使用默认的KeyFactory.
            return KeyFactory.getInstance("RSA");
        }
    }

}
