/*
 * Entry screen for identity queries: it needs the courier employee number from its launching
 * Intent and offers three buttons, one per query type. Each button forwards the employee number
 * and the chosen QueryType to InputActivity, which runs the query. If the number is absent, the
 * screen shows a tip and closes. There is no presenter; the lifecycle overrides only report resume
 * and pause to an analytics agent.
 */
package com.valbevel.idss.queryidentity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.queryidentity.input.InputActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 查询入口
 */
public class QueryActivity extends BaseActivity {

    private Button btnRealName;

    private Button btnMonthlyPay;

    private Button btnSecurityProtocol;

    /**
     * 经识别过的快递员工号
     */
    private String mEmployeeNumber;

    /**
     * 获取布局id
     *
     * @return R.layout.xxx
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_query;
    }

    @Override
    protected void initData() {
        // Only the presence of the key is checked, so an extra that is present but holds null is
        // still accepted and forwarded.
        if (getIntent().hasExtra(Constant.EXTRA_EMPLOYEE_NUMBER)) {
            mEmployeeNumber = getIntent().getStringExtra(Constant.EXTRA_EMPLOYEE_NUMBER);
            IDssLogUtils.d("initData: employee number: %s", mEmployeeNumber);
        } else {
            showToastShort(getString(R.string.emp_empty_exit_tip));
            IDssLogUtils.d("No employee card number pass to QueryActivity, finish");
            finish();
        }
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        ComTopBarNew ctb = (ComTopBarNew) findViewById(R.id.toolBar);
        ctb.setTitle(getString(R.string.title_authentication_verify));
        ctb.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRealName = findViewById(R.id.btn_real_name_authentication);
        btnMonthlyPay = findViewById(R.id.btn_monthly_pay_client);
        btnSecurityProtocol = findViewById(R.id.btn_security_protocol_client);

        btnRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toInput(QueryType.REAL_NAME);
            }
        });

        btnMonthlyPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toInput(QueryType.MONTHLY_PAY);
            }
        });

        btnSecurityProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toInput(QueryType.SECURITY_PROTOCOL);
            }
        });
    }

    /**
     * Builds the Intent that InputActivity reads back: the employee number under
     * EXTRA_EMPLOYEE_NUMBER and the enum under EXTRA_QUERY_TYPE, which InputActivity casts back
     * from a Serializable extra.
     */
    private void toInput(QueryType type) {
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra(Constant.EXTRA_EMPLOYEE_NUMBER, mEmployeeNumber);
        intent.putExtra(Constant.EXTRA_QUERY_TYPE, type);
        startActivity(intent);
    }

    @Override
    protected void initBusiness() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the two calls bracket each period the
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public MvpPresenter createPresenter() {
        // No presenter: this screen makes no requests and only navigates.
        return null;
    }
}
