/*
 * Lists the three query kinds; each one carries the screen title, the request id sent to the
 * server, the input hint and the title for the error screen.
 */
package com.valbevel.idss.queryidentity;

public enum QueryType {

    REAL_NAME(R.string.title_real_name_authentication, "1", R.string.hint_input_or_scan_waybill, R.string.title_error_result_real_name),
    SECURITY_PROTOCOL(R.string.title_security_protocol_client, "2", R.string.hint_input_mobile_number, R.string.title_error_result_security_protocol),
    MONTHLY_PAY(R.string.title_monthly_pay_client, "3", R.string.hint_input_monthly_pay_number, R.string.title_error_result_monthly_pay);

    public final int titleId;

    /**
     * Sent as the query type parameter by InputPresenter; InputActivity compares it with "1" to
     * recognise REAL_NAME.
     */
    public final String requestId;

    public final int hintId;

    public final int errorTitleId;

    QueryType(int titleId, String requestId, int hintId, int errorTitleId) {
        this.titleId = titleId;
        this.requestId = requestId;
        this.hintId = hintId;
        this.errorTitleId = errorTitleId;
    }

}
