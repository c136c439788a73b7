/*
 * Shows a successful identity query as a list of labelled rows. initData reads the query type, the
 * response data and the user's input value from the intent. initBusiness then calls showResult,
 * which chooses a converter by query type, casts the data to the matching subclass and gives the
 * resulting QueryItem list to a QueryItemAdapter. Each converter puts a bold header row first,
 * with a null value, followed by label/value rows. Real-name results always end with the
 * post-office upload status and, when the upload failed, the reason.
 */
package com.valbevel.idss.queryidentity.result;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.businesssupport.api.response.query.MonthlyPayData;
import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.businesssupport.api.response.query.RealNameData;
import com.valbevel.idss.comm.businesssupport.api.response.query.SecurityProtocolData;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.view.BaseActivity;
import com.valbevel.idss.comm.comui.widget.ComTopBarNew;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends BaseActivity {

    private static final String TAG = "ResultActivity";
    /**
     * The only upload flag value that counts as success. Any other value, including null, shows
     * the upload as failed and adds a reason row.
     */
    private static final String UPLOAD_POST_OFFICE_SUCC = "1";

    private RecyclerView rvQueryItems;

    private QueryType mQueryType;
    private QueryResponse.QueryData mQueryData;
    /**
     * The value the user typed. It is shown as the bold waybill-number row in real-name results,
     * not taken from the server response.
     */
    private String mInputValue;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mQueryType = (QueryType) intent.getSerializableExtra("query_type");
        mQueryData = (QueryResponse.QueryData) intent.getSerializableExtra(
                "query_result");
        mInputValue = intent.getStringExtra("query_input_value");
    }

    @Override
    protected void intiViewAndListener(Bundle savedInstanceState) {
        ComTopBarNew toolBar = (ComTopBarNew) findViewById(R.id.toolBar);
        toolBar.setTitle(R.string.title_query_result);
        toolBar.setUpNavigate(R.drawable.topbarnew_comm_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rvQueryItems = (RecyclerView) findViewById(R.id.rv_query_items);
    }

    @Override
    protected void initBusiness() {
        // Any exception while building the list, such as a cast that does not match the query
        // type, is logged rather than crashing the screen.
        try {
            showResult(mQueryData, mQueryType);
        } catch (Exception e) {
            IDssLogUtils.e(e, "关键错误==>Error when show query result");
        }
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

    private void showResult(
            final QueryResponse.QueryData queryData, final QueryType queryType) {

        List<QueryItem> queryItems;
        // The query type must match the runtime class of queryData, because each case casts it to
        // a specific subclass. Types without a case give an empty list, so the screen shows no
        // rows.
        switch (queryType) {
            case REAL_NAME:
                queryItems = convertRealNameData((RealNameData) queryData);
                break;
            case MONTHLY_PAY:
                queryItems = convertMonthlyPayData((MonthlyPayData) queryData);
                break;
            case SECURITY_PROTOCOL:
                queryItems = convertSecurityProtocolData((SecurityProtocolData) queryData);
                break;
            default:
                queryItems = new ArrayList<>();
                break;
        }

        QueryItemAdapter adapter = new QueryItemAdapter(queryItems);
        rvQueryItems.setAdapter(adapter);
        // Both an adapter and a LinearLayoutManager must be set before the RecyclerView lays out
        // any rows. Rows are stacked vertically.
        rvQueryItems.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Always four rows: the bold header, then name, phone number and ID number, added even when a
     * value is empty.
     */
    private List<QueryItem> convertSecurityProtocolData(SecurityProtocolData data) {
        List<QueryItem> queryItems = new ArrayList<>();

        queryItems.add(new QueryItem("安全协议客户", null, true));
        queryItems.add(new QueryItem("姓名", data.getClientName()));
        queryItems.add(new QueryItem("手机号", data.getPhoneNumber()));
        queryItems.add(new QueryItem("身份证号码", data.getIdNumber()));

        return queryItems;
    }

    private List<QueryItem> convertMonthlyPayData(MonthlyPayData data) {
        List<QueryItem> queryItems = new ArrayList<>();

        String monthlyPayType = data.getMonthlyPayType();
        // Type "1" (personal) gives four rows and "2" (enterprise) gives seven, each added even
        // when blank. Any other value gives the header plus only the fields that are not blank.
        // For example, a type "3" record with only a phone number gives two rows: the header and
        // the mobile number.
        switch (monthlyPayType) {
            case "1":
                queryItems.add(new QueryItem(getString(R.string.result_monthly_pay_personal),
                        null, true));
                queryItems.add(new QueryItem(getString(R.string.name), data.getClientName()));
                queryItems.add(new QueryItem(getString(R.string.id_number), data.getIdNumber()));
                queryItems.add(new QueryItem(getString(R.string.mobile_number),
                        data.getPhoneNumber()));
                break;
            case "2":
                queryItems.add(new QueryItem(getString(R.string.header_monthly_pay_enterprise), null,
                        true));
                queryItems.add(new QueryItem(getString(R.string.label_enterprise_name), data.getCompanyName()));
                queryItems.add(new QueryItem(getString(R.string.label_unified_social_credit_code),
                        data.getSocialCreditCode()));
                queryItems.add(new QueryItem(getString(R.string.label_tax_registration_number),
                        data.getTaxRegistrationNumber()));
                queryItems.add(new QueryItem(getString(R.string.label_organization_code),
                        data.getOrganizationCode()));
                queryItems.add(new QueryItem(getString(R.string.label_dept_code), data.getDeptCode()));
                queryItems.add(new QueryItem(getString(R.string.label_administrative_region_code),
                        data.getAdministrativeRegionCode()));
                break;
            default:
                queryItems.add(new QueryItem(getString(R.string.header_monthly_pay_not_defined), null,
                        true));
                // Each optional field is checked with isBlank, so null, empty and whitespace-only
                // values are all left out.
                if (!StringUtils.isBlank(data.getSocialCreditCode())) {
                    queryItems.add(new QueryItem(getString(R.string.label_unified_social_credit_code),
                            data.getSocialCreditCode()));
                }

                if (!StringUtils.isBlank(data.getTaxRegistrationNumber())) {
                    queryItems.add(new QueryItem(getString(R.string.label_tax_registration_number),
                            data.getTaxRegistrationNumber()));
                }

                if (!StringUtils.isBlank(data.getOrganizationCode())) {
                    queryItems.add(new QueryItem(getString(R.string.label_organization_code),
                            data.getOrganizationCode()));
                }

                if (!StringUtils.isBlank(data.getIdNumber())) {
                    queryItems.add(new QueryItem(getString(R.string.label_id_number), data.getIdNumber()));
                }

                if (!StringUtils.isBlank(data.getPhoneNumber())) {
                    queryItems.add(new QueryItem(getString(R.string.label_mobile_number),
                            data.getPhoneNumber()));
                }
        }

        return queryItems;
    }

    private List<QueryItem> convertRealNameData(RealNameData data) {
        List<QueryItem> queryItems = new ArrayList<>();

        // Result types "1" and "2" share addNonMonthlyPayItems and differ only in their header,
        // "3" is the monthly-pay layout, and any other value adds no rows here, so only the upload
        // rows appear.
        String certResponseType = data.getResultType();
        switch (certResponseType) {
            case "1":
                queryItems.add(new QueryItem(getString(R.string.header_single_client),
                        null, true));
                addNonMonthlyPayItems(data, queryItems);
                break;
            case "2":
                queryItems.add(new QueryItem(getString(R.string.header_security_protocol_client),
                        null, true));
                addNonMonthlyPayItems(data, queryItems);
                break;
            case "3":
                queryItems.add(new QueryItem(getString(R.string.header_monthly_pay_client),
                        null, true));
                // The waybill row is bold like a sub-header, and its value is the user's input
                // value.
                queryItems.add(new QueryItem(
                        getString(R.string.sub_header_waybill_number),
                        mInputValue,
                        true));
                queryItems.add(new QueryItem(getString(R.string.label_authentication_time),
                        getQueryDisplayTime(data.getAuthenticateTime())));

                // Only monthly-pay types "1" and "2" add detail rows; any other type stops after
                // the authentication time.
                if ("1".equals(data.getMonthlyPayType())) {
                    queryItems.add(new QueryItem(getString(R.string.label_monthly_pay_type),
                            getString(R.string.result_monthly_pay_personal)));
                    queryItems.add(new QueryItem(getString(R.string.label_name), data.getName()));
                    queryItems.add(new QueryItem(getString(R.string.label_id_number),
                            data.getCardNumber()));
                    queryItems.add(new QueryItem(getString(R.string.label_phone_number),
                            data.getMobileNumber()));
                } else if ("2".equals(data.getMonthlyPayType())) {
                    queryItems.add(new QueryItem(getString(R.string.label_monthly_pay_type),
                            getString(R.string.result_monthly_pay_company)));

                    // Company fields come from the nested MonthlyPayData, whereas the personal
                    // fields in the "1" branch are read from RealNameData itself.
                    MonthlyPayData monthlyPayData = data.getMonthlyPayData();
                    queryItems.add(new QueryItem(getString(R.string.label_enterprise_name),
                            monthlyPayData.getCompanyName()));
                    queryItems.add(new QueryItem(
                            getString(R.string.label_unified_social_credit_code),
                            monthlyPayData.getSocialCreditCode()));
                    queryItems.add(new QueryItem(
                            getString(R.string.label_tax_registration_number),
                            monthlyPayData.getTaxRegistrationNumber()));
                    queryItems.add(new QueryItem(
                            getString(R.string.label_organization_code),
                            monthlyPayData.getOrganizationCode()));
                    queryItems.add(new QueryItem(getString(R.string.label_dept_code),
                            monthlyPayData.getDeptCode()));
                    queryItems.add(new QueryItem(
                            getString(R.string.label_administrative_region_code),
                            monthlyPayData.getAdministrativeRegionCode()));
                }
                break;
        }
        // The upload rows are added after the switch, so every result type gets them, including
        // types that matched no case.
        addUploadInformation(data, queryItems);
        return queryItems;
    }

    /**
     * Adds the rows shared by result types "1" and "2" in a fixed order: waybill number,
     * authentication time, sender name, certificate type, certificate number and sender mobile,
     * followed by up to two note rows.
     */
    private void addNonMonthlyPayItems(RealNameData data, List<QueryItem> queryItems) {
        queryItems.add(new QueryItem(
                getString(R.string.sub_header_waybill_number),
                mInputValue,
                true));

        //认证时间
        queryItems.add(new QueryItem(getString(R.string.label_authentication_time),
                getQueryDisplayTime(data.getAuthenticateTime())));

        //寄件人姓名
        queryItems.add(new QueryItem(getString(R.string.label_sender_name), data.getName()));

        //证件类型
        queryItems.add(new QueryItem(getString(R.string.label_certificate_type), data.getCardType()));

        //证件号
        queryItems.add(new QueryItem(getString(R.string.label_certificate_number), data.getCardNumber()));

        //寄件人手机号
        queryItems.add(new QueryItem(getString(R.string.label_sender_number),
                data.getMobileNumber()));

        // A blank sender name adds a note row saying the client name is empty. A record marked
        // fromFcBox adds a second note, so both can appear.
        if (StringUtils.isBlank(data.getName())) {
            queryItems.add(
                    new QueryItem(
                            getString(R.string.label_ps),
                            getString(R.string.error_client_name_empty))
            );
        }
        if (data.fromFcBox) {
            queryItems.add(
                    new QueryItem(
                            getString(R.string.label_ps),
                            getString(R.string.fc_box_mail))
            );
        }
    }

    private void addUploadInformation(RealNameData data, List<QueryItem> queryItems) {
        // Calling equals on the constant means a null flag counts as a failure instead of
        // throwing.
        boolean isUploadSucc = UPLOAD_POST_OFFICE_SUCC.equals(data.getUploadPostCenter());
        String uploadResult = getString(isUploadSucc ? R.string.upload_succ : R.string.upload_failed);
        queryItems.add(new QueryItem(getString(R.string.upload_post_office_result), uploadResult));

        // The failure reason row is added only when the upload did not succeed; its value may be
        // empty.
        if (!isUploadSucc) {
            queryItems.add(new QueryItem(getString(R.string.failed_reason), data.getExceptionReason()));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_result;
    }

    /**
     * Returns the server time string unchanged. Both authentication-time rows pass through here,
     * so any change to how the time is displayed belongs in this method.
     */
    private String getQueryDisplayTime(String queryTime) {
        return queryTime;
    }

    /**
     * No presenter is created: this screen only displays data it received through the intent.
     */
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }
}
