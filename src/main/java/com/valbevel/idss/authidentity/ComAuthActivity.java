/*
 * Screen that authenticates a customer either by monthly account number or by the order's pickup
 * mobile, depending on an intent flag. initData loads the shared order data from DataStrongPool by
 * a UUID key. initBusiness then either lists the presenter's cached monthly numbers or verifies
 * the pickup mobile straight away. The verify button sends the input to the presenter, or reuses a
 * cached number that is still valid, and the presenter answers through verifySucc or verifyFail.
 * On success the shared EmuDto is filled in, written back to the pool under the same key, and the
 * upload screen is opened before this one finishes.
 */
package com.valbevel.idss.authidentity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.utils.Navigator;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.businesssupport.umeng.UMengUtils;
import com.valbevel.idss.comm.combusiness.base.BaseRecyclerViewAdapter;
import com.valbevel.idss.comm.combusiness.base.DividerItemDecoration;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.UUID;

public class ComAuthActivity extends BaseActivity<ComAuthContract.Presenter> implements ComAuthContract.View, BaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * Boolean intent extra: true selects monthly-account mode; if absent it defaults to false,
     * which selects phone (security protocol) mode.
     */
    public static final String EXTRA_IS_MONTHLY_PAY = "extra_is_monthly_pay";
    private EditText etAuth;
    private Button btVerify;
    private TextView verifyResult, mTvUsedMonthlyNum;
    private LinearLayout mLlMonthly;
    /**
     * Key into DataStrongPool; the same key is passed to Navigator.toUpload, so the next screen
     * reads the data updated here.
     */
    private String mDataUuidKey;
    /**
     * Shared object that is changed in place on success and stored back under mDataUuidKey by
     * goToNextStep.
     */
    private DataStrongPool.IdssData mIdssData;
    /**
     * Besides choosing the verification path, this decides the title, whether the input field is
     * editable, and whether the monthly list is shown.
     */
    private boolean fromMonthlyPayClient;
    /**
     * 已经使用过的月结号码列表
     */
    private RecyclerView mRvMonthlyNum;
    /**
     * Created only in monthly mode, so it stays null in phone mode; onItemClick checks for that.
     */
    private MonthlyNumCacheAdapter monthlyNumCacheAdapter;

    /**
     * 选择完的月结卡号
     */
    private String lastSelectedMonthlyNum = "";

    private ComTopBarNew mToolBar;

    /**
     * 上次选的月结卡号失效的时间戳
     */
    private long lastSelectedMonthlyNoVaildTime = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_com_auth;
    }

    @Override
    public ComAuthContract.Presenter createPresenter() {
        return new ComAuthPresenter();
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            mDataUuidKey = getIntent().getStringExtra("com.valbevel.idss.data_uuid_key");
            fromMonthlyPayClient = getIntent().getBooleanExtra(EXTRA_IS_MONTHLY_PAY, false);
            // The pool can return null for an unknown or missing key, which the next check
            // handles.
            mIdssData = DataStrongPool.getInstance().getData(mDataUuidKey);
        } else {
            IDssLogUtils.e("关键错误==>ComAuth initData() ,getIntent is null");
        }
        // Without shared data nothing on this screen can work, so it finishes at once;
        // initBusiness sees isFinishing() and stops early.
        if (mIdssData == null) {
            showToastShort(getString(R.string.system_data_error));
            finish();
        }
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        mToolBar = findViewById(R.id.toolBar);
        btVerify = findViewById(R.id.bt_verify);
        etAuth = findViewById(R.id.et_auth);
        verifyResult = findViewById(R.id.verify_result);

        mLlMonthly = findViewById(R.id.ll_monthly);
        mRvMonthlyNum = findViewById(R.id.rv_card_num);
        mTvUsedMonthlyNum = findViewById(R.id.tv_use_monthly_num_tip);
        initTopBar(getString(fromMonthlyPayClient ? R.string.identity_monthly_client : R.string.identity_protocol_clent));
        // In phone mode the field only shows the formatted pickup mobile, and the user cannot edit
        // it.
        etAuth.setEnabled(fromMonthlyPayClient);

        btVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = etAuth.getText().toString().trim();
                if (StringUtils.isEmpty(input)) {
                    showToastShort(getString(R.string.identity_monthly_num_input_empty_tip));
                    return;
                }
                // netWorkConnected already shows the error in verifyResult; the toast adds a
                // transient notice.
                if (!netWorkConnected()) {
                    IDssLogUtils.e("关键错误==>request-requestBean ARequest no network");
                    showToastShort(getString(R.string.identity_net_error));
                    return;
                }

                if (fromMonthlyPayClient) {
                    //上次点击的月结号和这次验证的月结号一样，并且上次点击的月结号没有失效，就不请求接口了
                    if (!StringUtils.isEmpty(lastSelectedMonthlyNum) && lastSelectedMonthlyNum.equals(input) && DateUtils.isActiveTime(lastSelectedMonthlyNoVaildTime)) {
                        usePerviousResult(input);
                    } else {
                        mPresenter.verifyMonthlyPayClient(input);
                    }
                } else {
                    // Phone mode ignores the field's text and verifies the pickup mobile stored in
                    // EmuDto.
                    verifyPhoneNo();
                }
            }
        });

        // Vertical list with dividers; its adapter is attached later in initBusiness, and only in
        // monthly mode.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvMonthlyNum.setLayoutManager(linearLayoutManager);
        mRvMonthlyNum.setItemAnimator(new DefaultItemAnimator());
        mRvMonthlyNum.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }


    /**
     * 之前使用过这个月结卡号且未失效，所以就不请求接口了，直接使用之前的验证结果
     *
     * @param input
     */
    private void usePerviousResult(String input) {
        // Guards against reuse outside monthly mode or with empty input.
        if (StringUtils.isEmpty(input) || !fromMonthlyPayClient) {
            return;
        }

        //调用presenter的方法增加使用次数
        mPresenter.increaseCardNumUseCount(input);

        // Fills the same fields as the monthly branch of verifySucc, with a fresh random identify
        // key, but sends no analytics events and sets no result text.
        EmuDto emuDto = mIdssData.getEmuDto();
        emuDto.setCustomerAcctCode(input);
        emuDto.setIdentifyKey(UUID.randomUUID().toString());
        mIdssData.setAuthOk(true);
        // Card type "02" is also what verifySucc sets for monthly clients; phone mode uses "01".
        emuDto.setCardType("02");
        emuDto.setBizType(BizType.MONTHLY_PAY.code);
        emuDto.setBizTypeNew(BizType.MONTHLY_PAY.code);
        emuDto.setVerifyValue(input);
        emuDto.setVerifyType("");
        emuDto.setVerifyTypeNew("");
        goToNextStep();
    }

    /**
     * If EmuDto is null, nothing happens and no message is shown.
     */
    private void verifyPhoneNo() {
        EmuDto emuDto = mIdssData.getEmuDto();
        if (emuDto != null) {
            String pickupMobile = emuDto.getPickupMobile();
            if (!StringUtils.isEmpty(pickupMobile)) {
                mPresenter.verifyCardNo(pickupMobile);
            } else {
                showToastShort(getString(R.string.system_data_error));
            }
        }
    }

    /**
     * Returns true when connected. Otherwise it shows the network error inline and returns false,
     * leaving any toast to the caller.
     */
    private boolean netWorkConnected() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            verifyResult.setVisibility(View.VISIBLE);
            verifyResult.setText(getString(R.string.identity_net_error));
        } else {
            return true;
        }

        return false;
    }

    @Override
    protected void initBusiness() {
        // initData may already have called finish() because the shared data was missing.
        if (isFinishing()) {
            return;
        }
        // INVISIBLE rather than GONE keeps the layout space reserved.
        mLlMonthly.setVisibility(fromMonthlyPayClient ? View.VISIBLE : View.INVISIBLE);
        EmuDto emuDto = mIdssData.getEmuDto();
        if (emuDto == null) {
            showToastShort(getString(R.string.system_data_error));
            return;
        }
        if (fromMonthlyPayClient) {
            // The result is used with isEmpty directly, so the presenter has to return a list,
            // which may be empty.
            List<MonthlyNumCacheDto> monthlyNumCacheDtos = mPresenter.queryMonthlyNoCacheList();
            monthlyNumCacheAdapter = new MonthlyNumCacheAdapter(this);
            monthlyNumCacheAdapter.setItemClickListener(this);
            monthlyNumCacheAdapter.setData(monthlyNumCacheDtos);
            mRvMonthlyNum.setAdapter(monthlyNumCacheAdapter);
            if (monthlyNumCacheDtos.isEmpty()) {
                // Appends the empty-list hint to the label's existing text instead of replacing
                // it.
                mTvUsedMonthlyNum.setText(mTvUsedMonthlyNum.getText().toString() + getString(R.string.identity_used_monthly_num_empty_tip));
            }
            // Pre-fills a previously saved account code so the user can verify it again.
            if (!StringUtils.isBlank(emuDto.getCustomerAcctCode())) {
                etAuth.setText(emuDto.getCustomerAcctCode());
            }
        } else {
            String pickupMobile = emuDto.getPickupMobile();
            etAuth.setText(String.format(getString(R.string.format_phone_num), pickupMobile));
            mLlMonthly.setVisibility(View.INVISIBLE);
            // Phone mode verifies automatically when the screen opens, without a button press.
            if (!StringUtils.isEmpty(pickupMobile)) {
                /** 没有网络 直接提示出来*/
                if (!netWorkConnected()) {
                    showToastShort(getString(R.string.identity_net_error));
                    return;
                }

                mPresenter.verifyCardNo(pickupMobile);
            } else {
                showToastShort(getString(R.string.system_data_error));
            }
        }
    }

    private void initTopBar(String title) {
        mToolBar.setTitle(title);

        // The back arrow goes through onBackPressed, so it follows the same upload navigation
        // rule.
        mToolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void verifyFail(String message) {
        verifyResult.setVisibility(View.VISIBLE);
        // The text depends only on the mode, not on the message passed in.
        if (fromMonthlyPayClient) {
            verifyResult.setText(getString(R.string.identity_invalid_no));
        } else {
            verifyResult.setText(R.string.hint_not_security_protocol_client);

        }
    }

    @Override
    public void verifySucc() {
        EmuDto emuDto = mIdssData.getEmuDto();
        // The account code is read from the field's current text, which in monthly mode is the
        // number that was verified.
        emuDto.setCustomerAcctCode(etAuth.getText().toString());
        emuDto.setIdentifyKey(UUID.randomUUID().toString());
        mIdssData.setAuthOk(true);
        if (fromMonthlyPayClient) {
            emuDto.setCardType("02");
            emuDto.setBizType(BizType.MONTHLY_PAY.code);
            emuDto.setBizTypeNew(BizType.MONTHLY_PAY.code);
            emuDto.setVerifyValue(etAuth.getText().toString());
            //进入月结客户打包 友盟自定义事件统计
            UMengUtils.customEvent("monthPayClient");
            //进入月结客户验证打卡 行为
            ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.CLICK_MONTH_PAY, emuDto, getClass());

        } else {
            emuDto.setCardType("01");
            emuDto.setBizType(BizType.SECURITY_PROTOCOL.code);
            emuDto.setBizTypeNew(BizType.SECURITY_PROTOCOL.code);
            // Protocol clients have no account code, so it is cleared and the pickup mobile
            // becomes the verify value.
            emuDto.setCustomerAcctCode("");
            emuDto.setVerifyValue(emuDto.getPickupMobile());
            //进入保密协议客户打包 友盟自定义事件统计
            UMengUtils.customEvent("securityProtocol");
        }
        // Both modes clear the verify types before moving on.
        emuDto.setVerifyType("");
        emuDto.setVerifyTypeNew("");
        verifyResult.setText(getString(R.string.identity_verify_succ));
        verifyResult.setVisibility(View.VISIBLE);
        goToNextStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void goToNextStep() {
        // If the pool rejects the data, the screen stays open with a toast and nothing is stored.
        if (!DataStrongPool.getInstance().isIdssEmuDtoValid(mIdssData)) {
            showToastShort(getString(R.string.system_data_error));
            return;
        }
        mIdssData.setNeedOpenBox(false);
        // The data is stored before navigating so that the upload screen, opened with the same
        // key, sees the updated EmuDto; finish() then removes this screen from the back stack.
        DataStrongPool.getInstance().setIdssData(mDataUuidKey, mIdssData);
        Navigator.toUpload(this, mDataUuidKey);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once authentication has succeeded, leaving by back also opens the upload screen with the
        // same key.
        if (mIdssData.isAuthOk()) {
            Navigator.toUpload(this, mDataUuidKey);
        }
        super.onBackPressed();
    }

    /**
     * 月结客户号列表点击
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        if (monthlyNumCacheAdapter != null
                && monthlyNumCacheAdapter.getList() != null &&
                monthlyNumCacheAdapter.getList().get(position) != null &&
                !StringUtils.isEmpty(monthlyNumCacheAdapter.getList().get(position).getMonthlyNo())
        ) {
            // A tap only fills the field and remembers the number and its dead time; verification
            // waits for the button.
            lastSelectedMonthlyNum = monthlyNumCacheAdapter.getList().get(position).getMonthlyNo();
            lastSelectedMonthlyNoVaildTime = monthlyNumCacheAdapter.getList().get(position).getDeadTime();
            etAuth.setText(lastSelectedMonthlyNum);
        } else {
            // Reached when the list, the entry or its number is missing.
            ToastUtils.showShort(this, getString(R.string.system_data_error));
        }
    }
}
