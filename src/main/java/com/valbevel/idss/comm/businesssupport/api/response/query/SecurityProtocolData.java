/*
 * Carries a customer's name, mobile number and ID number, read from the "fullName", "mobile" and
 * "identityCard" keys. Values arrive through the constructor or through Gson and are only read
 * afterwards, since the class has no setters.
 */
package com.valbevel.idss.comm.businesssupport.api.response.query;

import com.google.gson.annotations.SerializedName;

/**
 * 安全协议查询数据
 */
public class SecurityProtocolData extends QueryResponse.QueryData {
    /**
     * 客户名称
     */
    @SerializedName("fullName")
    private String clientName;
    /**
     * 客户手机号
     */
    @SerializedName("mobile")
    private String phoneNumber;
    /**
     * 证件号
     */
    @SerializedName("identityCard")
    private String idNumber;

    /**
     * The class has no no-arg constructor, so Gson creates instances without calling this one and
     * writes the three fields directly from the JSON.
     */
    public SecurityProtocolData(String clientName, String phoneNumber, String idNumber) {
        this.clientName = clientName;
        this.phoneNumber = phoneNumber;
        this.idNumber = idNumber;
    }

    public String getClientName() {
        return clientName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
