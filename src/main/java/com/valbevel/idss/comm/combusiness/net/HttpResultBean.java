/*
 * Parses one JSON response envelope into public fields, reading each key with optString or
 * optBoolean so a missing key yields "" or false rather than an error. The raw text is kept and
 * returned by getResult and toString. dealWithResultSuccess reads success, code, data, obj,
 * errCode and message from it.
 */
package com.valbevel.idss.comm.combusiness.net;

import com.valbevel.idss.comm.combusiness.tools.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求的结果
 */

public class HttpResultBean {
    private static final String C_SUCCESS = "success";
    private static final String CODE = "code";
    private static final String ERROR_CODE = "errorCode";
    private static final String ERROR_MSG = "errorMessage";
    private static final String REQUEST_ID = "requestId";
    private static final String C_BUSINESS = "business";
    private static final String C_VERSION = "version";
    private static final String C_DATE = "date";
    private static final String C_PARAMS = "params";
    private static final String C_OBJ = "obj";
    private static final String DATA = "data";


    public boolean success;
    public String errCode;
    public String message;
    private String result;
    public String requestId;
    public String date;
    public String code;
    public String business;
    public String version;
    public List<String> params;
    public String obj;
    public String data;

    /**
     * Throws JSONException when json is not a JSON object, which dealWithResultSuccess reports as
     * a parse error.
     */
    public HttpResultBean(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing success key reads as false, so that envelope counts as failed.
        success = jsonObject.optBoolean(C_SUCCESS);
        errCode = jsonObject.optString(ERROR_CODE);
        message = jsonObject.optString(ERROR_MSG);
        requestId = jsonObject.optString(REQUEST_ID);
        business = jsonObject.optString(C_BUSINESS);
        version = jsonObject.optString(C_VERSION);
        date = jsonObject.optString(C_DATE);


        String paramString;
        paramString = jsonObject.optString(C_PARAMS);
        // params stays null unless the key holds a non-empty string, which GsonUtils parses into a
        // list. A nested JSON array value reaches this point as its JSON text.
        if (paramString != null && paramString.length() > 0) {
            params = GsonUtils.json2Array(paramString, String.class);
        }
        obj = jsonObject.optString(C_OBJ);

        code = jsonObject.optString(CODE);

        data = jsonObject.optString(DATA);

        result = json;
    }
    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }
    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getDate() {
        return date;
    }

    public String getObj() {
        return obj;
    }

    public String getResult(){
        return result;
    }

    public String getBusiness() {
        return business;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return result;
    }
}
