package com.valbevel.idss.comm.businesssupport.realm;

/**
 * 身份证信息，转为JSON后用RSA公钥加密上传
 */
public class IdInfo {
    private String name;
    private String sex;
    private String idNo;
    private String address;
    private String dateBirth;
    private String issuingAuthority;
    private String minorities;
    private String startDt;
    private String endTt;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDateBirth(String dateBirth) {
        this.dateBirth = dateBirth;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public void setMinorities(String minorities) {
        this.minorities = minorities;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public void setEndTt(String endTt) {
        this.endTt = endTt;
    }
}
