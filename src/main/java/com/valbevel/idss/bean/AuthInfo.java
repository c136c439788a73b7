/*
 * Holds authentication details: integer business and verify types, a verify value and card type as
 * strings, an ask-pickup flag and nested card information. Each field has a plain getter and
 * setter with no validation.
 */
package com.valbevel.idss.bean;

public class AuthInfo {
    //业务类型
    private int bizType;
    private boolean askPickup;
    //验证类型
    private int verifyType;
    //验证值
    private String verifyValue;
    //证件类型
    private String cardType;
    /**
     * The setter stores the reference it is given, so changes made through the caller's object are
     * visible here.
     */
    private CardInfoBean cardInfo;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public boolean isAskPickup() {
        return askPickup;
    }

    public void setAskPickup(boolean askPickup) {
        this.askPickup = askPickup;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyValue() {
        return verifyValue;
    }

    public void setVerifyValue(String verifyValue) {
        this.verifyValue = verifyValue;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public CardInfoBean getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfoBean cardInfo) {
        this.cardInfo = cardInfo;
    }
}
