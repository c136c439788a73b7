/*
 * Scans a code with the DdScanLifyCycle camera scanner and checks it with the AnYiDi service for
 * the pickup record stored in DataStrongPool under the intent's uuid key. A decoded string goes to
 * the presenter's handleResull. When showScanResult is called with status 1, it starts
 * requestAnYiDiScan, and requestAnYiDiScanSucc or requestAnYiDiScanError then fills or hides the
 * identity panel. Next step rewrites the EmuDto for the ANYIDI flow, marks the data as auth ok,
 * writes it back to the pool and navigates on. The scanner follows the activity: onCreate at
 * setup, onResume with the SurfaceView, then onPause and onDestory.
 */
package com.valbevel.idss.authidentity.anyidi;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.libsrc.scan.b.DdScanLifyCycle;
import com.libsrc.scan.b.OpenDdScanException;
import com.libsrc.scan.b.inter.IScanResult;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiContract;
import com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiScanPresenter;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class AnYiDiScanActivity extends BaseActivity<AnYiDiContract.Presenter> implements AnYiDiContract.View {
    private static final String TAG = AnYiDiScanActivity.class.getSimpleName();

    private SurfaceView mSurfaceView;
    private ComTopBarNew mToolBar;
    /**
     * Owns the camera scanner; it is created in intiViewAndListener and driven by onResume,
     * onPause and onDestroy.
     */
    private DdScanLifyCycle mDdScanLifeCycle;

    private CheckBox mBtnLight;
    /**
     * Name and mobile of the record's pickup person, passed to the presenter along with the name
     * AnYiDi returns; both are empty strings when the record has no EmuDto.
     */
    private String deliverName;
    private String deliveryMobile;

    /**
     * Key under which mIdssData lives in DataStrongPool; goToNextStep writes the updated data back
     * under it and hands only this key to the next screen.
     */
    private String mDataUuidKey;
    private DataStrongPool.IdssData mIdssData;
    private ProgressDialog mProgressDialog2;
    /**
     * Last code accepted with status 1; it becomes the EmuDto's verify value at once and its
     * identify key on next step.
     */
    private String mScanResult;
    private Button nextStep;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvIdNo;
    private TextView tvPhoneNo;
    private RelativeLayout rlMsg;
    private LinearLayout llContainer;
    private ImageView ivHeadPortrait;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_an_yid_di_scan;
    }

    @Override
    public AnYiDiContract.Presenter createPresenter() {
        return new AnYiDiScanPresenter();
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mToolBar = (ComTopBarNew) findViewById(R.id.toolBar);
        mBtnLight = (CheckBox) findViewById(R.id.btnLight);
        nextStep = (Button) findViewById(R.id.next_step);
        rlMsg = (RelativeLayout) findViewById(R.id.rl_msg);
        ivHeadPortrait = (ImageView) findViewById(R.id.iv_head_portrait);
        tvName = (TextView) findViewById(R.id.tv_name_value);
        tvSex = (TextView) findViewById(R.id.tv_sex_value);
        tvIdNo = (TextView) findViewById(R.id.tv_card_no_value);
        tvPhoneNo = (TextView) findViewById(R.id.tv_phone_no_value);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        // Only onSuccess acts: a failed decode is only logged and camera errors here are ignored,
        // while a scanner that cannot open is handled in onResume.
        mDdScanLifeCycle = new DdScanLifyCycle(AnYiDiScanActivity.this, new IScanResult() {
            @Override
            public void onSuccess(String resultInfo) {
                handleResult(resultInfo);
            }

            @Override
            public void onFailed() {
                IDssLogUtils.d(TAG + " DdScanLifyCycle->onFailed()");
            }

            @Override
            public void surfaceCreated() {

            }

            @Override
            public void cameraFailed(Throwable throwable) {

            }
        });

        mDdScanLifeCycle.onCreate();

        initTopBar();

        // The check box state drives the torch: checked turns it on, unchecked turns it off.
        mBtnLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDdScanLifeCycle.openLight();
                } else {
                    mDdScanLifeCycle.offLight();
                }
            }
        });
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNextStep();
            }
        });
    }

    private void clickNextStep() {
        // A null EmuDto skips the rewrite, and the validity check in goToNextStep then decides
        // whether to go on.
        EmuDto emuDto = mIdssData.getEmuDto();
        if (emuDto != null) {
            // The record is switched to the ANYIDI flow (bizType and bizTypeNew): the scan code
            // becomes the identify key, and verifyType is emptied while verifyTypeNew carries "3".
            emuDto.setBizType(BizType.ANYIDI.code);
            emuDto.setBizTypeNew(BizType.ANYIDI.code);
            emuDto.setVerifyTypeNew("3");
            emuDto.setIdentifyKey(mScanResult);
            emuDto.setCardType("N-96");
            emuDto.setVerifyType("");
            emuDto.setAskPickup(false);
        }
        goToNextStep();
    }


    @Override
    protected void initData() {
        // The pool data is read once here, and later methods use mIdssData without reloading it.
        if (getIntent() != null) {
            mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
            // mIdssData stays null if there is no intent. A key that is not in the pool closes the
            // screen with a data error.
            mIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);
            if (mIdssData == null) {
                showToastShort(getString(R.string.system_data_error));
                finish();
                return;
            }
            EmuDto emuDto = mIdssData.getEmuDto();
            if (emuDto != null) {
                deliverName = emuDto.getReserveStringField();
                deliveryMobile = emuDto.getPickupMobile();
            } else {
                deliverName = "";
                deliveryMobile = "";
            }
        } else {
            IDssLogUtils.d("initData() -- getIntent() is null");
        }
    }

    @Override
    protected void initBusiness() {

    }

    private void initTopBar() {
        mToolBar.setTitle(getString(R.string.identity_title_scaning));
        mToolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void handleResult(String resultInfo) {
        if (resultInfo == null) {
            return;
        }
        mPresenter.handleResull(resultInfo);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // If the scanner fails to open, the toast is followed by closing this screen.
        try {
            mDdScanLifeCycle.onResume(mSurfaceView);
        } catch (OpenDdScanException e) {
            Toast.makeText(AnYiDiScanActivity.this, R.string.identity_init_dongda_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Releases the scanner while the screen is not in front; onResume opens it again.
        mDdScanLifeCycle.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDdScanLifeCycle.onDestory();
    }

    @Override
    public void showScanResult(int scanStatus, String result) {
        // Status 1 is a code to check; without an EmuDto there is no waybill number, so the code
        // record is cleared and nothing is sent. Status 2 only shows the repeat-scan toast, and
        // other values do nothing.
        if (scanStatus == 1) {
            if (mIdssData.getEmuDto() == null) {
                showToastShort(getString(R.string.system_data_error));
                mPresenter.clearCodeRecord();
                return;
            }
            mScanResult = result;
            mPresenter.requestAnYiDiScan(mScanResult, mIdssData.getEmuDto().getWaybillNo());
            // Set as soon as the request starts, before the reply is known.
            mIdssData.getEmuDto().setVerifyValue(mScanResult);
        } else if (scanStatus == 2) {
            showToastShort(getString(R.string.identity_scan_repeat));
        }
    }

    @Override
    public void showProgressView(String message) {
        // One dialog is built with the first message and reused, so later messages are not
        // applied; the user cannot cancel it.
        if (mProgressDialog2 == null) {
            mProgressDialog2 = new ProgressDialog(AnYiDiScanActivity.this, message);
            mProgressDialog2.setCancelable(false);
        }

        if (!mProgressDialog2.isShowing()) {
            mProgressDialog2.show();
        }
    }

    @Override
    public void dismissProgressView() {
        if (mProgressDialog2 != null && mProgressDialog2.isShowing()) {
            mProgressDialog2.dismiss();
        }
    }

    @Override
    public void requestAnYiDiScanSucc(AnyidiResponse response) {
        // The panel is shown before the response is checked, so a null response leaves it visible
        // with its previous values and the next step button unchanged.
        llContainer.setVisibility(View.VISIBLE);
        rlMsg.setVisibility(View.VISIBLE);
        if (response == null) {
            return;
        }
        AnyidiResponse.Data data = response.getData();
        // An unsuccessful flag or missing data counts as a failed check: the panel is hidden, next
        // step is removed and the presenter's code record is cleared.
        if (!response.isSuccess() || data == null) {
            UMengUtils.customEvent("anyidiFail");
            showToastShort(getString(R.string.identity_anyidi_verify_failed));
            resetScanDataAndUI();
            return;
        }
        UMengUtils.customEvent("anyidiSuccess");
        nextStep.setVisibility(View.VISIBLE);
        tvName.setText(data.getName());
        tvSex.setText(data.getSex());
        tvIdNo.setText(data.getIdCard());
        tvPhoneNo.setText(data.getPhone());
        // Passes the record's pickup name and mobile, together with the name AnYiDi returned, to
        // the presenter's checkNameEqualAndInsert.
        mPresenter.checkNameEqualAndInsert(deliverName,deliveryMobile, response.getData().getName());
        // Glide shows the head placeholder until the portrait image URL loads.
        Glide.with(this).load(response.getData().getImgUrl()).placeholder(R.mipmap.head).into(ivHeadPortrait);
    }

    private void resetScanDataAndUI() {
        // INVISIBLE keeps the panels' space in the layout, while GONE removes the next step button
        // from it.
        llContainer.setVisibility(View.INVISIBLE);
        rlMsg.setVisibility(View.INVISIBLE);
        nextStep.setVisibility(View.GONE);
        mPresenter.clearCodeRecord();
    }


    @Override
    public void requestAnYiDiScanError(String errorStr) {
        // Same reset as resetScanDataAndUI, but with a fixed retry toast in place of the
        // verify-failed one and no analytics event.
        llContainer.setVisibility(View.INVISIBLE);
        rlMsg.setVisibility(View.INVISIBLE);
        nextStep.setVisibility(View.GONE);
        showToastShort("请求失败，请重新扫描");
        mPresenter.clearCodeRecord();

    }

    private void goToNextStep() {
        // If DataStrongPool finds the EmuDto invalid, the screen stays open with a data error and
        // authOk is not set.
        if (!DataStrongPool.getInstance().isIdssEmuDtoValid(mIdssData)) {
            showToastShort(getString(R.string.system_data_error));
            return;
        }
        // authOk must be set and stored in the pool before navigating, since only the key is
        // passed to the next screen.
        mIdssData.setAuthOk(true);
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);
        // Open box comes first when it is needed and not yet done, otherwise the flow goes
        // straight to upload; both paths close this screen.
        if (mIdssData.isNeedOpenBox() && !mIdssData.isOpenBoxOk()) {
            //去开门
            Navigator.toOpenBox(this, mDataUuidKey);
            finish();
        } else {
            Navigator.toUpload(this, mDataUuidKey);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back before a successful next step only returns to the previous screen; after authOk it
        // also opens upload again before this activity closes.
        if (!mIdssData.isAuthOk()) {
            Log.d(TAG, "toNextActivity: 退回到选择界面");
        } else {
            Navigator.toUpload(this, mDataUuidKey);
        }
        super.onBackPressed();
    }
}
