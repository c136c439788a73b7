package com.valbevel.idss.bean;

/**
 * 证件信息，字段名即返回给调用方的JSON键
 */
public class CardInfoBean {
    //证件类型
    private String cardType;
    private String cardId;
    private String cardName;
    private String sex;
    private String nationality;
    private String dateBirth;
    private String cardAddress;
    private String issuingAuthority;
    private String startDt;
    private String endDt;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setDateBirth(String dateBirth) {
        this.dateBirth = dateBirth;
    }

    public void setCardAddress(String cardAddress) {
        this.cardAddress = cardAddress;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public void setEndDt(String endDt) {
        this.endDt = endDt;
    }
}
