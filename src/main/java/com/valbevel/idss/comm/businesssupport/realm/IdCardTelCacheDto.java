/*
 * Caches a person's ID card details as a Realm table with one row per phone number, since tel is
 * the primary key. The instance fields are the stored columns, and the getters and setters copy
 * values in and out with no checks. The @Ignore string constants repeat the column names so Realm
 * queries and sorts can name a column without typing a literal. An unset acquisitionMode or
 * timeStamp reads back as 0, and an unset string field as null.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * 身份证电话缓存
 */

public class IdCardTelCacheDto extends RealmObject implements Serializable {

    /**
     * 业务类型
     */
    @Ignore
    public static final String BIZTYPE = "bizType";

    /**
     * 用户账号
     */
    @Ignore
    public static final String CUSTOMER_ACCT_CODE = "customerAcctCode";

    /**
     * 证件类型
     */
    @Ignore
    public static final String CARD_TYPE = "cardType";

    /**
     * 手机号
     */
    @Ignore
    public static final String COL_TEL = "tel";
    /**
     * 姓名
     */
    @Ignore
    public static final String COL_NAME = "name";
    /**
     * 身份证号码
     */
    @Ignore
    public static final String COL_ID_CARD_NUM = "idCardNum";
    /**
     * 采集方式
     */
    @Ignore
    public static final String COL_ACQUISITION_MODE = "acquisitionMode";
    /**
     * 时间戳
     */
    @Ignore
    public static final String COL_TIME_STAMP = "timeStamp";
    /**
     * 预留字段
     */
    @Ignore
    public static final String COL_RESERVED_FIELD = "reservedField";
    //************************************************
    // * 关联电话,主键
    // ************************************************/
    @PrimaryKey
    private String tel;

    /**
     * 报文类别
     */
    private String bizType;

    /**
     * 用户账号
     */
    private String customerAcctCode;

    /**
     * 证件类型
     */
    private String cardType;
    //************************************************
    // * 姓名
    // ************************************************/
    private String name;
    //************************************************
    // * 身份证号码
    // ************************************************/
    private String idCardNum;

    //************************************************
    // * 采集方式
    // ************************************************/
    private int acquisitionMode;

    //************************************************
    // * 时间戳
    // ************************************************/
    private long timeStamp;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCustomerAcctCode() {
        return customerAcctCode;
    }

    public void setCustomerAcctCode(String customerAcctCode) {
        this.customerAcctCode = customerAcctCode;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getTel() {
        return tel;
    }

    /**
     * tel is the primary key, and Realm rejects a change to the primary key of an object it
     * already manages, so set tel before the object is first copied into Realm. Saving a second
     * object with the same tel through copyToRealmOrUpdate replaces the stored row.
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public int getAcquisitionMode() {
        return acquisitionMode;
    }

    /**
     * There is no range check here, and a row whose setter was never called also holds 0, so a
     * stored 0 cannot be told apart from a mode that is coded as 0.
     */
    public void setAcquisitionMode(int acquisitionMode) {
        this.acquisitionMode = acquisitionMode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * The class never fills this from the clock, so a row saved without calling this setter keeps
     * timeStamp at 0.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Builds one line of text for logging, with each value in single quotes, numeric ones included
     * (acquisitionMode 2 prints as '2'); cardType is not printed.
     */
    @Override
    public String toString() {
        return "IdCardTelCacheDto{" +
                "tel='" + tel + '\'' +
                ", name='" + name + '\'' +
                ", idCardNum='" + idCardNum + '\'' +
                ", acquisitionMode='" + acquisitionMode + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", bizType='" + bizType + '\'' +
                ", customerAcctCode='" + customerAcctCode + '\'' +
                '}';
    }

    /**
     * These static getters return the same constants as the public COL_ fields and hold no
     * per-object state, so callers can use either form.
     */
    public static String getColAcquisitionMode() {
        return COL_ACQUISITION_MODE;
    }

    public static String getColIdCardNum() {
        return COL_ID_CARD_NUM;
    }

    public static String getColName() {
        return COL_NAME;
    }

    public static String getColReservedField() {
        return COL_RESERVED_FIELD;
    }

    public static String getColTel() {
        return COL_TEL;
    }

    public static String getColTimeStamp() {
        return COL_TIME_STAMP;
    }
}
