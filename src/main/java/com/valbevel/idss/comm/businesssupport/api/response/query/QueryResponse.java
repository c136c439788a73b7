/*
 * Extends ResponseDto with two independent payload slots: data holds the reply's raw Gson
 * JsonElement, and queryData holds a typed QueryData record. Each slot has its own getter and
 * setter, and this class never converts one into the other.
 */
package com.valbevel.idss.comm.businesssupport.api.response.query;

import com.google.gson.JsonElement;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;

import java.io.Serializable;

/**
 * 查询响应
 */
public class QueryResponse extends ResponseDto {
    private JsonElement data;

    private QueryData queryData;

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public QueryData getQueryData() {
        return queryData;
    }

    public void setQueryData(QueryData queryData) {
        this.queryData = queryData;
    }

    @Override
    public String toString() {
        return "QueryResponse{" +
                "data='" + data + '\'' +
                ", queryData=" + queryData +
                "} " + super.toString();
    }

    /**
     * An empty Serializable base that MonthlyPayData, RealNameData and SecurityProtocolData
     * extend, so any of them can be stored in queryData.
     */
    public static class QueryData implements Serializable {

    }
}
