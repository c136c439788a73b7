/*
 * Holds one record of waybill, sender, recipient, position, ID card and verification data as a
 * Realm object keyed by its creation time, with a plain getter and setter for every field and a
 * one-line text form. Gson reads and writes the same fields, but two of them use JSON keys or
 * aliases that differ from their Realm field names. The static string constants repeat Realm field
 * names as text that queries can use. No setter checks null or range: each writes its field
 * exactly as given.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import com.google.gson.annotations.SerializedName;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * 巴枪数据对象
 */
public class EmuDto extends RealmObject implements Serializable, MsgContent {
    @Ignore
    public static final String PICKUP_PHONE = "pickupPhone";

    // 运单号
    @Ignore
    public static final String COL_WAYBILL_NO = "waybillNo";

    /**
     * Names the consignedTm column, which holds a java.util.Date rather than a number or string.
     */
    @Ignore
    public static final String COL_CONSIGND_TM = "consignedTm";
    // 收件地址
    @Ignore
    public static final String COL_ID_DELIVERY_ADDRESS = "deliveryAddress";
    /**
     * Despite the ID_ in its name, this names the plain deliveryPhone field, as
     * COL_ID_DELIVERY_NAME below names deliveryContName.
     */
    @Ignore
    public static final String COL_ID_DELIVERY_PHONE = "deliveryPhone";

    @Ignore
    public static final String COL_ID_DELIVERY_NAME = "deliveryContName";
    // IDDS缓存
    @Ignore
    public static final String IDDS_CACHE = "iddsCache";

    // IDDS缓存时间
    @Ignore
    public static final String IDDS_CACHE_TIME = "iddsCacheTime";

    // ID卡的UUID
    @Ignore
    public static final String COL_ID_CARD_UUID = "nfcUuid";
    /**
     * Each of these constants must equal its field name exactly. If a field is renamed and its
     * constant is not, a Realm query built with the constant fails at run time because the name is
     * not found.
     */
    @Ignore
    public static final String COL_CODE = "code";
    @Ignore
    public static final String COL_APPIDINFO = "appIdInfo";
    @Ignore
    public static final String COL_CARD_NAME = "cardName";
    @Ignore
    public static final String COL_CARD_NUMBER = "cardNumber";

    @Ignore
    public static final String COL_ASK_PICKUP = "askPickup";
    @Ignore
    public static final String COL_CARDTYPE = "cardType";
    @Ignore
    public static final String COL_BIZTYPE = "bizType";
    @Ignore
    public static final String COL_CUSTOMERACCTCODE = "customerAcctCode";
    @Ignore
    public static final String COL_VERIFYTYPE = "verifyType";

    @Ignore
    public static final String COL_COORDINATE_TYPE = "coordinateType";
    @Ignore
    public static final String COL_NETWORKINFO = "networkInfo";
    @Ignore
    public static final String COL_UPLOAD_STATUS = "uploadStatus";
    /**
     * Names the primary-key column, see createTime below.
     */
    @Ignore
    public static final String COL_CREATE_TIME = "createTime";
    @Ignore
    public static final String COL_FAILED_COUNT = "failedCount";

    /**
     * These four lack the COL_ prefix but still each equal a field name.
     */
    @Ignore
    public static final String APP_KEY = "appKey";
    @Ignore
    public static final String VERIFY_TYPE_NEW = "verifyTypeNew";
    @Ignore
    public static final String BIZ_TYPE_NEW = "bizTypeNew";
    @Ignore
    public static final String VERIFY_VALUE = "verifyValue";

    /**
     * Primary key, so no two stored records may share a createTime value. A plain Realm insert of
     * a duplicate is rejected, while an insert-or-update replaces the stored record.
     */
    @PrimaryKey
    private long createTime;
    /**
     * Stored as given with no range check, and a new instance starts at 0.
     */
    private int uploadStatus;
    /**
     * Stored as given with no range check, and a new instance starts at 0.
     */
    private int failedCount;
    private long reserveLongField;
    /**
     * Gson writes this as deliveryMobile and, when reading, also accepts deliveryMobile1. If one
     * JSON object holds both keys, the key read last wins.
     */
    @SerializedName(value = "deliveryMobile", alternate = {"deliveryMobile1"})
    private String deliveryMobile;
    private String deliveryPhone;
    private String deliveryContName;
    /**
     * The Realm column and the getter keep the name reserveStringField, but Gson writes it as
     * consignorContName and also reads pickupContact. For example, JSON {"pickupContact":"X"}
     * yields "X" from getReserveStringField().
     */
    @SerializedName(value = "consignorContName", alternate = {"pickupContact"})
    private String reserveStringField;

    private String remark;
    // 运单编号
    private String waybillNo;
    private String identifyKey;
    private String deliveryAddress;
    // 寄件人手机号码
    private String pickupMobile;
    // 寄件人电话
    private String pickupPhone;
    // 收件城市
    private String deliveryCity;
    /**
     * Realm column nfcUuid, named by the constant COL_ID_CARD_UUID.
     */
    private String nfcUuid;
    // 经度
    private double pickupLongitude;
    // 纬度
    private double pickupLatitude;
    // 地址
    private String pickupAddress;
    // 快递员工号
    private String pickupEmp;
    // 收寄件人所属城市
    private String shipperCity;
    // 坐标系统
    private String coordinateType;
    private String code;
    private String cardType;
    /**
     * A primitive, so it is never null. If the key is absent from JSON or the field is never set,
     * it stays false.
     */
    private boolean iddsCache;
    /**
     * An int that defaults to 0. This class sets no unit for it.
     */
    private int iddsCacheTime;
    private String networkInfo;
    // 用户号
    private String customerAcctCode;
    // 验证方式
    private String verifyType;
    // 业务
    private String bizType;
    // 是否询问取件
    private boolean askPickup;
    // 收寄件日期
    private Date consignedTm;
    /**
     * toString prints this under the label AppidInfo, whose casing differs from the field name.
     */
    private String appIdInfo;
    // 身份证号
    private String cardNumber;
    private String cardName;
    /**
     * appKey, verifyTypeNew, bizTypeNew and verifyValue, like iddsCache and iddsCacheTime, do not
     * appear in toString.
     */
    private String appKey;
    private String verifyTypeNew;
    private String bizTypeNew;
    private String verifyValue;

    /**
     * Realm needs a public no-argument constructor to create instances. Every field starts at its
     * Java default (null, 0, 0.0 or false) until it is set.
     */
    public EmuDto() {

    }

    public String getReserveStringField() {
        return reserveStringField;
    }

    public void setReserveStringField(String reserveStringField) {
        this.reserveStringField = reserveStringField;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Changes the primary key. Realm rejects this on an object it already manages, so set it
     * before the object is stored.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getIdentifyKey() {
        return identifyKey;
    }

    public void setIdentifyKey(String identifyKey) {
        this.identifyKey = identifyKey;
    }

    public String getPickupMobile() {
        return pickupMobile;
    }

    public void setPickupMobile(String pickupMobile) {
        this.pickupMobile = pickupMobile;
    }

    public String getDeliveryMobile() {
        return deliveryMobile;
    }

    public void setDeliveryMobile(String deliveryMobile) {
        this.deliveryMobile = deliveryMobile;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    /**
     * Returns 0.0 when the field was never set, which cannot be told apart from a real zero
     * coordinate.
     */
    public double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    /**
     * Returns 0.0 when the field was never set, as with the longitude.
     */
    public double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupEmp() {
        return pickupEmp;
    }

    public void setPickupEmp(String pickupEmp) {
        this.pickupEmp = pickupEmp;
    }

    public String getShipperCity() {
        return shipperCity;
    }

    public void setShipperCity(String shipperCity) {
        this.shipperCity = shipperCity;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public String getCustomerAcctCode() {
        return customerAcctCode;
    }

    public void setCustomerAcctCode(String customerAcctCode) {
        this.customerAcctCode = customerAcctCode;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public Date getConsignedTm() {
        return consignedTm;
    }

    /**
     * Keeps the Date reference as passed, without copying it. On an object Realm does not manage,
     * if the caller later changes that Date, this record changes too.
     */
    public void setConsignedTm(Date consignedTm) {
        this.consignedTm = consignedTm;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Boxes the primitive askPickup, so the result is never null.
     */
    public Boolean getAskPickup() {
        return askPickup;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
     * The boolean overload below writes the same field.
     */
    public void setAskPickup(Boolean askPickup) {
        this.askPickup = askPickup;
    }

    public String getAppIdInfo() {
        return appIdInfo;
    }

    public void setAppIdInfo(String appIdInfo) {
        this.appIdInfo = appIdInfo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getNfcUuid() {
        return nfcUuid;
    }

    public void setNfcUuid(String nfcUuid) {
        this.nfcUuid = nfcUuid;
    }

    public String getDeliveryContName() {
        return deliveryContName;
    }

    public void setDeliveryContName(String deliveryContName) {
        this.deliveryContName = deliveryContName;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public long getReserveLongField() {
        return reserveLongField;
    }

    public void setReserveLongField(long reserveLongField) {
        this.reserveLongField = reserveLongField;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    /**
     * Reads the same field as getAskPickup, but without boxing.
     */
    public boolean isAskPickup() {
        return askPickup;
    }

    public void setAskPickup(boolean askPickup) {
        this.askPickup = askPickup;
    }

    /**
     * Pairs with getDeliveryPhone above. The field name equals COL_ID_DELIVERY_PHONE.
     */
    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }


    /**
     * Uses the is prefix because the field is a primitive boolean.
     */
    public boolean isIddsCache() {
        return iddsCache;
    }

    public void setIddsCache(boolean iddsCache) {
        this.iddsCache = iddsCache;
    }

    public int getIddsCacheTime() {
        return iddsCacheTime;
    }

    public void setIddsCacheTime(int iddsCacheTime) {
        this.iddsCacheTime = iddsCacheTime;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getVerifyTypeNew() {
        return verifyTypeNew;
    }

    public void setVerifyTypeNew(String verifyTypeNew) {
        this.verifyTypeNew = verifyTypeNew;
    }

    public String getBizTypeNew() {
        return bizTypeNew;
    }

    public void setBizTypeNew(String bizTypeNew) {
        this.bizTypeNew = bizTypeNew;
    }

    public String getVerifyValue() {
        return verifyValue;
    }

    public void setVerifyValue(String verifyValue) {
        this.verifyValue = verifyValue;
    }

    /**
     * Builds one line from most of the fields in a fixed order. String values sit in single quotes
     * and other values do not.
     */
    @Override
    public String toString() {
        // String concatenation turns a null String into the text null. For example, a null remark
        // prints as remark='null', just as the literal string "null" would.
        return "EmuDto{" +
                "reserveLongField=" + reserveLongField +
                ", reserveStringField='" + reserveStringField + '\'' +
                ", createTime=" + createTime +
                ", uploadStatus=" + uploadStatus +
                ", failedCount=" + failedCount +
                ", remark='" + remark + '\'' +
                ", waybillNo='" + waybillNo + '\'' +
                ", identifyKey='" + identifyKey + '\'' +
                ", pickupMobile='" + pickupMobile + '\'' +
                ", pickupPhone='" + pickupPhone + '\'' +
                ", deliveryMobile='" + deliveryMobile + '\'' +
                ", deliveryPhone='" + deliveryPhone + '\'' +
                ", deliveryCity='" + deliveryCity + '\'' +
                ", pickupLongitude=" + pickupLongitude +
                ", pickupLatitude=" + pickupLatitude +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", pickupEmp='" + pickupEmp + '\'' +
                ", shipperCity='" + shipperCity + '\'' +
                ", coordinateType='" + coordinateType + '\'' +
                ", code='" + code + '\'' +
                ", cardType='" + cardType + '\'' +
                ", networkInfo='" + networkInfo + '\'' +
                ", bizType='" + bizType + '\'' +
                ", customerAcctCode='" + customerAcctCode + '\'' +
                ", verifyType='" + verifyType + '\'' +
                ", askPickup=" + askPickup +
                ", consignedTm=" + consignedTm +
                ", AppidInfo='" + appIdInfo + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardName='" + cardName + '\'' +
                ", nfcUuid='" + nfcUuid + '\'' +
                ", deliveryContName='" + deliveryContName + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                '}';
    }
}
