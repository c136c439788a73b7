/*
 * Drives an identity-card check in which the user fills a name and card number by reading the card
 * over NFC or by scanning it with OCR, then confirms the values against a reference passed in by
 * the caller. The presenter reads the expected value and verify type from the launching Intent,
 * and tells this screen which input row to hide. NFC results arrive through the authenticator
 * callbacks after tag intents are forwarded in onNewIntent. OCR results arrive in ocrResult. The
 * confirm button asks the presenter to validate the card number and compare the inputs, then
 * finishes with RESULT_OK, or shows a mismatch dialog and stays open.
 */
package com.valbevel.idss.authidentity.scatter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.comm.comui.widget.dialog.OneButtonDialog;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;
import com.valbevel.idss.comm.nfcnew.NfcAuthenticator;
import com.valbevel.idss.comm.nfcnew.NfcAuthenticatorImpl;
import com.valbevel.idss.comm.ocr.OCRManager;
import com.valbevel.idss.comm.ocr.OCRResultInterface;
import com.umeng.analytics.MobclickAgent;

import exocr.exocrengine.EXIDCardResult;

public class BigCustomerAuthScatterActivity extends BaseActivity<BigCustomerAuthScatterPresenter>
        implements BigCustomerAuthScatterContract.View, NfcAuthenticator.Callback, OCRResultInterface {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_big_customer_auth_scatter;
    }

    @Override
    public BigCustomerAuthScatterPresenter createPresenter() {
        return new BigCustomerAuthScatterPresenter(this);
    }

    private LinearLayout llIdentityGatherMethod;

    private TabLayout tlAllTabs;
    private EditText etName;
    private EditText etCardNumber;
    private Button btnGatherComplete;

    private ImageView ivGatherMethod;
    private TextView tvGatherStatus;

    /**
     * True while the NFC tab is active. It decides whether onNewIntent forwards tag intents and
     * whether tapping the method area launches OCR; only onGatherMethodChanged assigns it.
     */
    private boolean mUseNfc;
    /**
     * Stays null when setup in initData throws, so every use below checks for null and NFC reading
     * is simply unavailable.
     */
    private NfcAuthenticator mNfcAuthenticator;

    @Override
    protected void initData() {

        //从Intent初始化校验数据
        mPresenter.initDataFromIntent(getIntent());

        try {
            String serverIp = ManifestUtils.getInstance().getNFCIp(this);
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric port; the
            // catch logs it and leaves the authenticator null.
            int serverPort = Integer.parseInt(ManifestUtils.getInstance().getNFCPort(this));
            mNfcAuthenticator = new NfcAuthenticatorImpl(this, serverIp, serverPort);
        } catch (Exception e) {
            IDssLogUtils.d("Fail to init NFC SDK %s", e.getMessage());
        }

    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {

        ComTopBarNew mTopBarNew = findViewById(R.id.toolBar);
        mTopBarNew.setTitle(R.string.identity_card_verify);
        mTopBarNew.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llIdentityGatherMethod = findViewById(R.id.ll_identity_extra_method);

        tlAllTabs = findViewById(R.id.tl_all);
        tlAllTabs.addTab(tlAllTabs.newTab().setText(R.string.verify_method_nfc));
        tlAllTabs.addTab(tlAllTabs.newTab().setText(R.string.verify_method_ocr));

        etName = findViewById(R.id.et_name);
        etCardNumber = findViewById(R.id.et_card_number);

        btnGatherComplete = findViewById(R.id.btn_upload);

        ivGatherMethod = findViewById(R.id.iv_extra_method);
        tvGatherStatus = findViewById(R.id.tv_extra_status);

        // Starts disabled; the card-number TextWatcher enables it once that field holds non-blank
        // text.
        btnGatherComplete.setEnabled(false);
        btnGatherComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is validated as a resident ID even when only the name is being
                // verified, so a name-only check still needs a valid number in that field.
                if (!mPresenter.isValidResidentIdCard(etCardNumber.getText().toString())) {
                    ToastUtils.showShort(BigCustomerAuthScatterActivity.this,
                            getString(R.string.identity_invalid_card_num_input_tip));
                    return;
                }

                // A match returns RESULT_OK to the caller and closes; a mismatch keeps the screen
                // open so the user can correct the fields.
                if (mPresenter.verifyNameOrNumIsEqual(etName.getText().toString(), etCardNumber.getText().toString())) {
                    finishWithResult(true);
                } else {
                    showUnEqualDialog();
                }
            }
        });

        tlAllTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab 0 is NFC because it was added first, and any other tab is OCR.
                boolean useNfc = position == 0;
                onGatherMethodChanged(useNfc);
                if (!useNfc) {
                    // The OCR screen is started 270 ms after the tab switch; its outcome comes
                    // back through ocrResult.
                    tlAllTabs.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 启动手动识别身份证的界面
                            OCRManager.getInstance(BigCustomerAuthScatterActivity.this)
                                    .startOCR(BigCustomerAuthScatterActivity.this);
                        }
                    }, 270);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // In OCR mode a tap here starts another scan, for example after the previous one was
        // cancelled; in NFC mode the tap does nothing.
        llIdentityGatherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mUseNfc) {
                    // 启动手动识别身份证的界面
                    OCRManager.getInstance(BigCustomerAuthScatterActivity.this)
                            .startOCR(BigCustomerAuthScatterActivity.this);
                }
            }
        });

        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps the button disabled for spaces-only input. Values filled in by
                // NFC or OCR also fire this watcher and enable the button.
                btnGatherComplete.setEnabled(s.toString().trim().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The tab listener is registered after the tabs are added, so it does not fire for the
        // first tab's default selection; this call sets the NFC state to match it.
        onGatherMethodChanged(true);

        btnGatherComplete.setText(R.string.label_verify_complete);

    }

    /**
     * The dialog only dismisses itself, leaving the entered values in place for editing and
     * another attempt.
     */
    private void showUnEqualDialog() {
        final OneButtonDialog dialog = new OneButtonDialog(this);
        dialog.setDialogMsg(getString(R.string.identity_num_unequal_tip));
        dialog.setBtnOkColor(getResources().getColor(R.color.comm_color1_new));
        dialog.setDialogOnClickListener(new OneButtonDialog.DialogButtonClick() {
            @Override
            public void buttonOkClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void initBusiness() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Forwards the visibility change to the NFC reader when one was created.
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

        //释放ocr的无用资源
        OCRManager.exit();

        if (mNfcAuthenticator != null) {
            // The OCR resources are released first, then the NFC reader is torn down, before
            // super.onDestroy runs.
            mNfcAuthenticator.onViewDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Tag intents are handed to the reader only in NFC mode, so one that arrives while the OCR
        // tab is active is ignored.
        if (mUseNfc && mNfcAuthenticator != null) {
            // 使用NFC时，接收到NFC信息，进行输出
            mNfcAuthenticator.onReady(intent);
            // 重置NFC读取到的信息
            tvGatherStatus.setText(R.string.identity_reading_card_tip);
            // Clearing the old values also disables the confirm button through the card-number
            // watcher until new data arrives.
            etName.getText().clear();
            etCardNumber.getText().clear();
        }
    }

    @Override
    public void onNfcServerError() {
        UMengUtils.customEvent("nfcServerError");

        // Only the status text changes; the fields keep whatever they held before.
        tvGatherStatus.setText(R.string.identity_nfc_server_no_response);
        IDssLogUtils.e("关键错误==>Fail to get response from nfc server");
    }

    @Override
    public void onNfcFail() {
        UMengUtils.customEvent("nfcFail");

        tvGatherStatus.setText(getString(R.string.identity_nfc_decode_failed));
        IDssLogUtils.e("关键错误==>Fail to read identity card data using NFC");
    }

    @Override
    public void onNfcSuccess(IdCardInfo idCardInfo, String s) {
        UMengUtils.customEvent("nfcSuccess");

        // Filling the number enables the confirm button, but the user still has to tap it to run
        // validation and comparison.
        etName.setText(idCardInfo.getName());
        etCardNumber.setText(idCardInfo.getNumber());
        tvGatherStatus.setText(R.string.identity_nfc_collect_completed_tip);
        ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gather_complete));
    }

    @Override
    public void onNfcNotReady() {
        UMengUtils.customEvent("nfcOff");

        showToastShort(getString(R.string.identity_nfc_enabled_tip));
        IDssLogUtils.e("关键错误==>NFC is not ready, may not turn on or broken hardware");
    }

    @Override
    public void ocrResult(EXIDCardResult resultOCR) {
        // A null result is shown as cancelled and leaves any earlier field values untouched.
        if (null != resultOCR) {
            // 识别成功
            tvGatherStatus.setText(R.string.identity_ocr_collect_completed_tip);
            etName.setText(resultOCR.name);
            etCardNumber.setText(resultOCR.cardnum);
            ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gather_complete));


            UMengUtils.customEvent("ocrSuccess");
        } else {
            // 识别失败。
            tvGatherStatus.setText(R.string.identity_ocr_cancled_tip);

            UMengUtils.customEvent("ocrFail");
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is recorded before super.onBackPressed closes the screen, so the caller
        // sees a cancel on back navigation.
        finishWithResult(false);
        super.onBackPressed();
    }

    private void onGatherMethodChanged(boolean useNfc) {
        mUseNfc = useNfc;

        // Resets the icon and hint for the newly chosen method; this also replaces a completed
        // icon left by an earlier read.
        ivGatherMethod.setImageDrawable(ContextCompat.getDrawable(this,
                mUseNfc ? R.drawable.ic_nfc : R.drawable.ic_ocr));

        tvGatherStatus.setText(mUseNfc ? R.string.identity_nfc_closer_tip :
                R.string.identity_ocr_starting_tip);
    }

    @Override
    public void initViewByVerifyType(String verifyType) {
        // An empty type leaves both the name and number rows visible.
        if (StringUtils.isEmpty(verifyType)) {
            return;
        }

        TableRow trName = (TableRow) findViewById(R.id.tr_name);
        TableRow trNum = (TableRow) findViewById(R.id.tr_num);
        // For example, "verifyName" hides the number row and "verifyNum" hides the name row; any
        // other value keeps both.
        if ("verifyName".equals(verifyType)) {
            trNum.setVisibility(View.GONE);
        } else if ("verifyNum".equals(verifyType)) {
            trName.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishSelf() {
        finish();
    }

    private void finishWithResult(boolean gatherComplete) {
        // A true flag reports RESULT_OK and a false flag reports RESULT_CANCELED to the activity
        // that started this screen.
        setResult(gatherComplete ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
