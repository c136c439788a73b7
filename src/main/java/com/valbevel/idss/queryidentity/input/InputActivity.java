/*
 * Screen where the courier types or scans a value and runs one identity query. It opens two ways:
 * from QueryActivity with the employee number and QueryType extras, or through LAUNCH_ACTION from
 * another app. The second way fixes the type to MONTHLY_PAY, fills in the card number and submits
 * at once. Input is checked for emptiness and network before InputPresenter.query runs. The
 * presenter's callbacks re-enable the button and then open ResultActivity, open ErrorActivity or
 * show a toast.
 */
package com.valbevel.idss.queryidentity.input;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.queryidentity.Constant;
import com.valbevel.idss.queryidentity.MvpContract;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.R;
import com.valbevel.idss.queryidentity.ScanActivity;
import com.valbevel.idss.queryidentity.result.ErrorActivity;
import com.valbevel.idss.queryidentity.result.ResultActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入界面，可以接受输入
 */
public class InputActivity extends BaseActivity<MvpContract.Presenter> implements MvpContract.View {

    private static final String LAUNCH_ACTION = "com.sfexpress.share.INPUT";

    /**
     * Extra keys used only by the external launch; they differ from the Constant keys used by the
     * internal path.
     */
    private static final String EXTRA_EMPLOYEE_NUMBER = "extra_employer_num";

    private static final String EXTRA_MONTHLY_PAY_CARD_NUMBER = "month_pay_card_num";

    /**
     * Set once in initData; it also decides the auto-submit in intiViewAndListener and the closing
     * in onStop.
     */
    private boolean mIsFromUniteApp;

    private QueryType mQueryType;

    private String mEmployeeNumber;

    private String mMonthlyPayCardNumber;

    private EditText etInput;

    private ImageView ivScan;

    private Button mBtnQuery;

    /**
     * Assigned only for REAL_NAME queries, so for the other types ErrorActivity receives null
     * here.
     */
    private String mWaybillNo;

    /**
     * Request code that ties ScanActivity's result back to onActivityResult.
     */
    private static final int REQUEST_SCAN = 10;

    /**
     * 获取布局id
     *
     * @return R.layout.xxx
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_input;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Decided by the action alone; calling equals on the constant tolerates a null action.
        mIsFromUniteApp = LAUNCH_ACTION.equals(intent.getAction());
        IDssLogUtils.d("InputActivity initData: intent action," + intent.getAction() + "， mIsFromUniteApp = " + mIsFromUniteApp);
        if (mIsFromUniteApp) {
            fromOuterUniteEntry(intent);
        } else {
            fromInnerQueryEntry(intent);
        }
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        ComTopBarNew ctb = (ComTopBarNew) findViewById(R.id.toolBar);
        // Reads mQueryType, which initData sets; the title, key filter, hint and scan icon
        // visibility below all derive from it.
        ctb.setTitle(getString(mQueryType.titleId));
        ctb.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etInput = (EditText) findViewById(R.id.et_query_input);
        ivScan = (ImageView) findViewById(R.id.iv_scan_qr_code);
        mBtnQuery = (Button) findViewById(R.id.btn_query);
        //快递单号只支持数字和字母
        if (mQueryType == QueryType.REAL_NAME) {
            etInput.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
        } else {//其他查询类型只支持数字
            etInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        }

        etInput.setHint(mQueryType.hintId);
        // Scanning is offered only for REAL_NAME, where the input is a waybill number.
        ivScan.setVisibility(mQueryType == QueryType.REAL_NAME ? View.VISIBLE : View.GONE);
        mBtnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query(etInput.getText().toString());
            }
        });
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InputActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });
        // External launch: the card number is prefilled and submitted through the same click path
        // a user tap takes, so the empty and network checks still apply.
        if (mIsFromUniteApp) {
            etInput.setText(mMonthlyPayCardNumber);
            mBtnQuery.performClick();
        }
    }

    /**
     * The checks run in order: empty input gives a toast, no network gives a toast, and otherwise
     * the button is disabled to block repeat taps until a presenter callback enables it again. For
     * example, a blank field never reaches the presenter.
     */
    private void query(String input) {
        //如果查询输入为空，则弹吐司提示输入不能为空，toast提示
        if (StringUtils.isEmpty(input)) {
            ToastUtils.showLong(this, R.string.input_is_empty_tip);
        } else {
            //如果是真实姓名，则缓存该次查询的运单号
            if ("1".equals(mQueryType.requestId)) {
                mWaybillNo = input;
            }
            if (NetWorkUtil.isNetworkConnected(AppContext.getAppContext())) {
                //如果网络正常，根据查询类型，进行相应的查询
                if (mBtnQuery != null) {
                    mBtnQuery.setEnabled(false);
                }
                mPresenter.query(mEmployeeNumber, mQueryType, input);
            } else {
                //如果网络异常，则直接弹吐司提示，请检查网络开关
                ToastUtils.showLong(AppContext.getAppContext(), R.string.business_network_fail);
            }
        }
    }

    @Override
    protected void initBusiness() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An external launch is one-shot: once the screen stops being visible it is finished, so
        // it does not stay behind the result or error screen it opened.
        if (mIsFromUniteApp) {
            finish();
        }
    }

    /**
     * Reads the two extras written by QueryActivity.toInput; if either is missing, an error is
     * logged and finish is called.
     */
    private void fromInnerQueryEntry(Intent intent) {
        if (intent.hasExtra(Constant.EXTRA_EMPLOYEE_NUMBER)) {
            mEmployeeNumber = intent.getStringExtra(Constant.EXTRA_EMPLOYEE_NUMBER);
        } else {
            IDssLogUtils.e("关键错误==>fromInnerQueryEntry: 没有传递快递员工号，退出查询");
            finish();
        }

        if (intent.hasExtra(Constant.EXTRA_QUERY_TYPE)) {
            mQueryType = (QueryType) intent.getSerializableExtra(Constant.EXTRA_QUERY_TYPE);
        } else {
            IDssLogUtils.e("关键错误==>fromInnerQueryEntry: 没有指定查询类型，退出查询");
            finish();
        }

        IDssLogUtils.d("关键步骤==>InputActivity initData: employee number," + mEmployeeNumber + ", mQueryType = " + mQueryType);
    }

    private void fromOuterUniteEntry(Intent intent) {
        // The external entry supports only the monthly-pay query; both strings are null if the
        // caller leaves out those extras.
        mQueryType = QueryType.MONTHLY_PAY;
        mEmployeeNumber = intent.getStringExtra(EXTRA_EMPLOYEE_NUMBER);
        mMonthlyPayCardNumber = intent.getStringExtra(EXTRA_MONTHLY_PAY_CARD_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_SCAN is handled, so a cancelled scan leaves the
        // field as it was. The scanned value is shown and queried at once, passing through the
        // same checks as a typed value.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SCAN) {
            if (data != null) {
                if (data.hasExtra(ScanActivity.WAYBILL_NO)) {
                    String waybillNo = data.getStringExtra(ScanActivity.WAYBILL_NO);
                    etInput.setText(waybillNo);
                    query(waybillNo);
                }
            }
        }
    }

    @Override
    public MvpContract.Presenter createPresenter() {
        // The presenter gets this activity as its view, and its results come back through the
        // MvpContract.View methods below.
        return new InputPresenter(this);
    }

    @Override
    public void onSuccess(QueryResponse.QueryData data) {
        if (mBtnQuery != null) {
            mBtnQuery.setEnabled(true);
        }
        //查询成功
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra(Constant.EXTRA_QUERY_TYPE, mQueryType);
        intent.putExtra(Constant.EXTRA_QUERY_DATA, data);
        intent.putExtra(Constant.EXTRA_QUERY_INPUT_VALUE, etInput.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onFail(String errCode) {
        if (mBtnQuery != null) {
            mBtnQuery.setEnabled(true);
        }
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra(Constant.EXTRA_QUERY_TYPE, mQueryType);
        intent.putExtra(Constant.EXTRA_WAYBILLA_NO, mWaybillNo);
        intent.putExtra(Constant.EXTRA_QUERY_ERR_CODE, errCode);
        startActivity(intent);
    }

    @Override
    public void onUnknownError() {
        if (mBtnQuery != null) {
            mBtnQuery.setEnabled(true);
        }
        showToastLong(getString(R.string.error_query));
    }

    @Override
    public void onSuccess(PickupOrderInfoRespBean bean) {

    }

}
