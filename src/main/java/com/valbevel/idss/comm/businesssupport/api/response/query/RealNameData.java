/*
 * Holds the result of a real-name check as a QueryData subtype, mapping each field from the JSON
 * key in its @SerializedName. The "mechanismUserinfo" key is parsed as a nested MonthlyPayData
 * object rather than as a string, so a customer's monthly account details arrive in the same
 * reply. Most fields are private with plain accessors. The exceptions are fromFcBox and
 * exceptionReason, which are public; fromFcBox is read only through the field and is false when
 * its key is absent.
 */
package com.valbevel.idss.comm.businesssupport.api.response.query;

import com.google.gson.annotations.SerializedName;

/**
 * 实名制查询返回数据
 */
public class RealNameData extends QueryResponse.QueryData {
    /**
     * 结果类型
     */
    @SerializedName("msgType")
    private String resultType;
    /**
     *  认证时间
     */
    @SerializedName("checkDate")
    private String authenticateTime;
    /**
     * 客户名称
     */
    @SerializedName("name")
    private String name;
    /**
     * 证件类型
     */
    @SerializedName("cardType")
    private String cardType;
    /**
     * 证件号
     */
    @SerializedName("identityCard")
    private String cardNumber;
    /**
     * 客户手机号
     */
    @SerializedName("pickupMobile")
    private String mobileNumber;
    /**
     * 客户月结类型
     */
    @SerializedName("customerAcctType")
    private String monthlyPayType;
    /**
     * 月结卡对应的详细信息
     */
    @SerializedName("mechanismUserinfo")
    private MonthlyPayData monthlyPayData;

    /**
     * Filled from the "sendStatus" key even though the Java name and its accessors say
     * uploadPostCenter, so search for the key when tracing the JSON. It stays a string and is not
     * parsed further.
     */
    @SerializedName("sendStatus")
    private String uploadPostCenter;
    /**
     * 是否来自于丰巢盒子
     */
    @SerializedName("fromFcBox")
    public boolean fromFcBox;
    /**
     * 异常原因
     */
    @SerializedName("exceptionReason")
    public String exceptionReason;

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getAuthenticateTime() {
        return authenticateTime;
    }

    public void setAuthenticateTime(String authenticateTime) {
        this.authenticateTime = authenticateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMonthlyPayType() {
        return monthlyPayType;
    }

    public void setMonthlyPayType(String monthlyPayType) {
        this.monthlyPayType = monthlyPayType;
    }

    /**
     * Returns null when "mechanismUserinfo" is absent or null in the reply. Callers must check it
     * before reading nested fields such as companyName.
     */
    public MonthlyPayData getMonthlyPayData() {
        return monthlyPayData;
    }

    public void setMonthlyPayData(MonthlyPayData monthlyPayData) {
        this.monthlyPayData = monthlyPayData;
    }

    public String getUploadPostCenter() {
        return uploadPostCenter;
    }

    public void setUploadPostCenter(String uploadPostCenter) {
        this.uploadPostCenter = uploadPostCenter;
    }

    /**
     * Because exceptionReason is also public, writing the field directly and calling the setter
     * have the same effect.
     */
    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    /**
     * Prints every field, with the nested monthlyPayData expanded through its own toString and
     * shown without quotes. fromFcBox prints as true or false, and a missing nested record prints
     * as monthlyPayData=null.
     */
    @Override
    public String toString() {
        return "RealNameData{" +
                "resultType='" + resultType + '\'' +
                ", authenticateTime='" + authenticateTime + '\'' +
                ", name='" + name + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", monthlyPayType='" + monthlyPayType + '\'' +
                ", monthlyPayData=" + monthlyPayData +
                ", uploadPostCenter='" + uploadPostCenter + '\'' +
                ", fromFcBox=" + fromFcBox +
                ", exceptionReason='" + exceptionReason + '\'' +
                '}';
    }
}
