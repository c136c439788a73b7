/*
 * Shows why an identity query failed and, when the failure is that the user info does not exist,
 * lets the user retry the lookup for the same waybill. initData reads the error code, query type
 * and waybill number from the launching intent, and intiViewAndListener depends on those fields to
 * pick the message and decide whether retry is allowed. The re-collect button hands the waybill
 * number to the presenter and disables itself. The failure, unknown-error and order-info success
 * callbacks re-enable it. A successful lookup is passed as JSON extras to an activity started by
 * action, and this screen then finishes.
 */
package com.valbevel.idss.queryidentity.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;
import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.queryidentity.MvpContract;
import com.valbevel.idss.queryidentity.QueryError;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 错误页
 */

public class ErrorActivity extends BaseActivity<MvpContract.Presenter> implements MvpContract.View {
    private TextView mTvErrorMsg;
    private Button mBtnBack;
    private Button mBtnRecollect;
    /**
     * Its ordinal is used as an index into the per-query-type message array, so the array order
     * must follow the enum order.
     */
    private QueryType mQueryType;
    private String mWaybillNo;
    private QueryError mQueryError;

    @Override
    protected void initData() {
        String queryErrCode = getIntent().getStringExtra("query_err_code");
        mQueryType = (QueryType) getIntent().getSerializableExtra("query_type");
        mWaybillNo = getIntent().getStringExtra("waybill_no");
        // The raw code becomes a QueryError, and that one value decides both the message resource
        // and whether the re-collect button is enabled.
        mQueryError = QueryError.getErrorType(queryErrCode);
    }
    @Override
    protected void intiViewAndListener(Bundle bundle) {
        ComTopBarNew ctbn = (ComTopBarNew) findViewById(R.id.toolBar);
        ctbn.setTitle(R.string.title_query_result);
        ctbn.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvErrorMsg = (TextView) findViewById(R.id.tv_result);
        mBtnBack = (Button) findViewById(R.id.btn_back_to_query);
        mBtnRecollect = (Button) findViewById(R.id.re_collect_info);
        mBtnRecollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty waybill number or a missing network only shows a toast; the button
                // stays enabled and no query starts.
                if (!TextUtils.isEmpty(mWaybillNo)) {
                    if (NetWorkUtil.isNetworkConnected(AppContext.getAppContext())) {
                        // The button is disabled while a query is running so repeated taps cannot
                        // start a second one. It is re-enabled in
                        // onSuccess(PickupOrderInfoRespBean), onFail and onUnknownError.
                        mBtnRecollect.setEnabled(false);
                        mPresenter.query(mWaybillNo);
                    } else {
                        ToastUtils.showLong(AppContext.getAppContext(), R.string.business_network_fail);
                    }
                } else {
                    ToastUtils.showLong(AppContext.getAppContext(), R.string.input_is_empty_tip);
                }

            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For USER_INFO_NOT_EXIST the message id names a string array with one entry per query
        // type. For example, a query type with ordinal 1 picks the second entry. Every other error
        // uses a single string resource and leaves retry disabled.
        if (mQueryError == QueryError.USER_INFO_NOT_EXIST) {
            String[] msgArray = getResources().getStringArray(mQueryError.getMsgId());
            mTvErrorMsg.setText(msgArray[mQueryType.ordinal()]);
            mBtnRecollect.setEnabled(true);
        } else {
            mTvErrorMsg.setText(mQueryError.getMsgId());
            mBtnRecollect.setEnabled(false);
        }
    }

    @Override
    protected void initBusiness() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 记录当前界面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 记录当前界面
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_error;
    }

    @Override
    public MvpContract.Presenter createPresenter() {
        return new ErrorPresenter(this);
    }

    /**
     * Left empty: the retry on this screen only produces order-info results, which arrive in the
     * other onSuccess.
     */
    @Override
    public void onSuccess(QueryResponse.QueryData queryData) {

    }

    @Override
    public void onSuccess(PickupOrderInfoRespBean result) {
        // The null check covers a callback that arrives before the button has been looked up.
        if (mBtnRecollect != null) {
            mBtnRecollect.setEnabled(true);
        }
        Intent intentUpdate = new Intent();
        // The target screen is resolved from this action string, not named by class.
        intentUpdate.setAction("com.valbevel.idss.choice");
        // 实名信息单独传递，并从订单信息中去掉
        CertificationDto certificationDto = result.getOrderInfo().getCertification();
        if (certificationDto != null) {
            intentUpdate.putExtra("CertificationDto", GsonUtils.bean2Json(certificationDto));
        }
        result.getOrderInfo().setCertification(null);
        // When the order has no pickup employee, the user name saved in shared preferences is used
        // instead.
        if (StringUtils.isEmpty(result.getOrderInfo().getPickupEmp())) {
            result.getOrderInfo().setPickupEmp(SharedPreferencesUtil.getString(ErrorActivity.this, "userName"));
        }
        intentUpdate.putExtra("emuInfo", GsonUtils.bean2Json(result.getOrderInfo()));
        intentUpdate.putExtra("openBoxPicture", false);
        intentUpdate.putExtra("caller", "self");
        intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentUpdate);
        // The error screen closes so that going back from the next screen does not return here.
        ErrorActivity.this.finish();
    }

    @Override
    public void onFail(String errorCode) {
        if (mBtnRecollect != null) {
            mBtnRecollect.setEnabled(true);
        }
        // Only these two codes show a toast. Any other code, including null, just re-enables the
        // button and shows nothing.
        if ("09020101".equals(errorCode)) {
            ToastUtils.showLong(ErrorActivity.this, R.string.id_or_token_error_tip);
        } else if ("30030127".equals(errorCode)) {
            ToastUtils.showLong(ErrorActivity.this, R.string.waybillno_detail_fail_tip);
        }

    }

    @Override
    public void onUnknownError() {
        if (mBtnRecollect != null) {
            mBtnRecollect.setEnabled(true);
        }
        // Unknown errors reuse the id-or-token error message.
        ToastUtils.showLong(ErrorActivity.this, R.string.id_or_token_error_tip);
    }
}
