/*
 * Plain bean holding the result of one ID card read. NfcAuthenticatorImpl.toIdCardInfo fills it
 * field by field and passes it to Callback.onNfcSuccess.
 */
package com.valbevel.idss.comm.nfcnew;

/**
 * 身份证信息（NFC读卡结果），以JSON形式保存在"nfc_string"中
 */
public class IdCardInfo {
    private String name;
    /**
     * Copied from IdCard.getGender.
     */
    private String sex;
    /**
     * Copied from IdCard.getEthnic.
     */
    private String nation;
    private String birthDay;
    private String address;
    private String number;
    /**
     * Copied from IdCard.getIssuing.
     */
    private String authority;
    // 有效期，格式 yyyyMMdd-yyyyMMdd
    private String validPeriod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }
}
