/*
 * Request payload for an info query, holding an employee number, a query type and a query
 * parameter, serialized as "empNum", "queryType" and "queryParam". RequestUtils maps it to
 * "Real_Info_Query_Service" and "/query/queryRealInfo".
 */
package com.valbevel.idss.comm.businesssupport.api.request;

import com.google.gson.annotations.SerializedName;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;

/**
 * Description: 查询请求内容 <br>
 */
public class QueryContent implements MsgContent {
    /**
     * The wire name "empNum" is fixed by the annotation, so renaming this Java field does not
     * change the JSON.
     */
    @SerializedName("empNum")
    private String employeeNumber;
    @SerializedName("queryType")
    private String queryType;
    @SerializedName("queryParam")
    private String queryParam;

    /**
     * None of the three values is checked, so null fields are passed on to serialization as they
     * are.
     */
    public QueryContent(String employeeNumber, String queryType, String queryParam) {
        this.employeeNumber = employeeNumber;
        this.queryType = queryType;
        this.queryParam = queryParam;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }

}
