/*
 * Holds one monthly-settlement customer record as a QueryResponse.QueryData subtype, so it can sit
 * in QueryResponse's queryData slot and also be nested inside RealNameData under the
 * "mechanismUserinfo" key. Gson fills the ten string fields from the JSON keys named in each
 * @SerializedName, and these keys differ from the Java names: for example "netWork" fills
 * deptCode, "decissionMobile" fills phoneNumber and "customerAcctType" fills monthlyPayType.
 * Renaming a Java field therefore leaves the wire format unchanged, while editing an annotation
 * value changes which key is read and written.
 */
package com.valbevel.idss.comm.businesssupport.api.response.query;

import com.google.gson.annotations.SerializedName;

/**
 * 月结查询数据
 */
public class MonthlyPayData extends QueryResponse.QueryData {
    /**
     * 月结类型
     */
    @SerializedName("customerAcctType")
    private String monthlyPayType;
    /**
     * 单位名称
     */
    @SerializedName("companyName")
    private String companyName;
    /**
     * 社会信用代码
     */
    @SerializedName("creditCode")
    private String socialCreditCode;
    /**
     * 税务登记号
     */
    @SerializedName("taxRegisNo")
    private String taxRegistrationNumber;
    /**
     * 工商代码
     */
    @SerializedName("companyCode")
    private String organizationCode;
    /**
     * 网点代码
     */
    @SerializedName("netWork")
    private String deptCode;
    /**
     * 行政区划
     */
    @SerializedName("administrativeCode")
    private String administrativeRegionCode;
    /**
     * 客户名称
     */
    @SerializedName("name")
    private String clientName;
    /**
     * 身份证号
     */
    @SerializedName("identityCard")
    private String idNumber;
    /**
     * 手机号
     */
    @SerializedName("decissionMobile")
    private String phoneNumber;

    /**
     * Each setter stores its argument as given, null included, with no trimming or format check.
     * Values read back through the getters are exactly what was set or parsed.
     */
    public void setMonthlyPayType(String monthlyPayType) {
        this.monthlyPayType = monthlyPayType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public void setTaxRegistrationNumber(String taxRegistrationNumber) {
        this.taxRegistrationNumber = taxRegistrationNumber;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setAdministrativeRegionCode(String administrativeRegionCode) {
        this.administrativeRegionCode = administrativeRegionCode;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * A getter returns null when its JSON key was missing or null, because no field has a default
     * value.
     */
    public String getMonthlyPayType() {
        return monthlyPayType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public String getTaxRegistrationNumber() {
        return taxRegistrationNumber;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getAdministrativeRegionCode() {
        return administrativeRegionCode;
    }

    public String getClientName() {
        return clientName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Builds a one-line dump of all ten fields in declaration order, each wrapped in single
     * quotes. A null field prints as companyName='null', so it reads the same as the literal text
     * null.
     */
    @Override
    public String toString() {
        return "MonthlyPayData{" +
                "monthlyPayType='" + monthlyPayType + '\'' +
                ", companyName='" + companyName + '\'' +
                ", socialCreditCode='" + socialCreditCode + '\'' +
                ", taxRegistrationNumber='" + taxRegistrationNumber + '\'' +
                ", organizationCode='" + organizationCode + '\'' +
                ", deptCode='" + deptCode + '\'' +
                ", administrativeRegionCode='" + administrativeRegionCode + '\'' +
                ", clientName='" + clientName + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
