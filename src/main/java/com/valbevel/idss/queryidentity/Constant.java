/*
 * Shared Intent extra keys that the query screens use to pass the employee number, query type,
 * input value, result data, error code and waybill number between activities.
 */
package com.valbevel.idss.queryidentity;

public class Constant {

    public static final String EXTRA_EMPLOYEE_NUMBER = "scanner_id";

    public static final String EXTRA_QUERY_TYPE = "query_type";

    public static final String EXTRA_QUERY_DATA = "query_result";

    public static final String EXTRA_QUERY_ERR_CODE = "query_err_code";

    public static final String EXTRA_QUERY_INPUT_VALUE = "query_input_value";

    public static final String EXTRA_QUERY_IS_SUCCESS = "query_success";

    public static final String EXTRA_WAYBILLA_NO = "waybill_no";

}
