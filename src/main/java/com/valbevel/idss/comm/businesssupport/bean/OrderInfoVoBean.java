/*
 * Describes one pickup order: sender and recipient contacts, addresses, city codes, the collecting
 * employee, the pickup coordinates and an attached CertificationDto. Most keys carry a Gson
 * alternate, so one class can parse two JSON shapes. For example, pickupAddress accepts
 * "pickupAddress" or "deliveryAddr", and deliveryAddress accepts "deliveryAddress" or
 * "consigneeAddr"; the sender side thus maps from "delivery*" keys and the recipient side from
 * "consignee*" keys. Output always uses the primary name, and if both names appear in one input,
 * Gson keeps the one it reads last.
 */
package com.valbevel.idss.comm.businesssupport.bean;

import com.google.gson.annotations.SerializedName;
import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;

import java.io.Serializable;

public class OrderInfoVoBean implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize. Java
     * serialization of this bean also requires the nested CertificationDto to be Serializable.
     */
    private static final long serialVersionUID = -529491192532352312L;
    /**
     * Gson can use the implicit no-arg constructor here, so this initializer runs and code stays
     * "SF" when the JSON has no "code" key. A "code": null in the input overwrites it with null.
     */
    private String code = "SF";

    private String orderId;

    private String waybillNo;
    /**
     * 客户代码
     */
    @SerializedName(value = "customerAcctCode", alternate = "custId")
    private String customerAcctCode;
    /**
     * 工牌号
     */
    @SerializedName(value = "pickupEmp", alternate = "employeeId")
    private String pickupEmp;
    /**
     * 工牌号电话
     */
    private String employeeTel;
    /**
     * 网点信息
     */
    @SerializedName(value = "networkInfo", alternate = "orderDeptCode")
    private String networkInfo;
    /**
     * 下单时间
     */
    @SerializedName(value = "createTime", alternate = "orderCreateTm")
    private long createTime;
    /**
     * 寄方地址
     */
    @SerializedName(value = "pickupAddress", alternate = "deliveryAddr")
    private String pickupAddress;
    /**
     * 寄方电话
     */
    @SerializedName(value = "pickupPhone", alternate = "deliveryTel")
    private String pickupPhone;
    /**
     * 寄方手机
     */
    @SerializedName(value = "pickupMobile", alternate = "deliveryMobile")
    private String pickupMobile;
    /**
     * 寄方联系人
     */
    @SerializedName(value = "pickupContact", alternate = "deliveryContact")
    private String pickupContact;
    /**
     * 收方地址
     */
    @SerializedName(value = "deliveryAddress", alternate = "consigneeAddr")
    private String deliveryAddress;

    /**
     * 收方联系人
     */
    @SerializedName(value = "deliveryContName", alternate = "consigneeContact")
    private String deliveryContName;

    /**
     * 收方联系电话
     */
    @SerializedName(value = "deliveryPhone", alternate = "consigneeTel")
    private String deliveryPhone;

    /**
     * 收方联系手机
     */
    @SerializedName(value = "deliveryMobile1", alternate = "consigneeMobile")
    private String deliveryMobile1;
    /**
     * 收方城市代码
     */
    @SerializedName(value = "deliveryCity", alternate = "destCityCode")
    private String deliveryCity;
    /**
     * 寄方城市代码
     */
    @SerializedName(value = "shipperCity", alternate = "orderCityCode")
    private String shipperCity;

    private String destDeptCode;
    /**
     * 纬度坐标
     */
    @SerializedName(value = "pickupLatitude", alternate = "deliveryAddrLat")
    private Double pickupLatitude;
    /**
     * 经度
     */
    @SerializedName(value = "pickupLongitude", alternate = "deliveryAddrLng")
    private Double pickupLongitude;

    /**
     * Parsed by Gson as a nested object under the "certification" key. It is null when that key is
     * absent.
     */
    private CertificationDto certification;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public CertificationDto getCertification() {
        return certification;
    }

    public void setCertification(CertificationDto certification) {
        this.certification = certification;
    }

    public String getPickupEmp() {
        return pickupEmp;
    }

    public void setPickupEmp(String pickupEmp) {
        this.pickupEmp = pickupEmp;
    }

    public String getEmployeeTel() {
        return employeeTel;
    }

    public void setEmployeeTel(String employeeTel) {
        this.employeeTel = employeeTel;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * createTime is a primitive long, so it reads 0 when neither "createTime" nor "orderCreateTm"
     * was present, rather than null.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getPickupMobile() {
        return pickupMobile;
    }

    public void setPickupMobile(String pickupMobile) {
        this.pickupMobile = pickupMobile;
    }

    public String getPickupContact() {
        return pickupContact;
    }

    public void setPickupContact(String pickupContact) {
        this.pickupContact = pickupContact;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    /**
     * These accessors use the name deliveryMobile, but they read and write deliveryMobile1, whose
     * JSON keys are "deliveryMobile1" or "consigneeMobile". Code that maps JSON by bean property
     * name would see a property called deliveryMobile instead.
     */
    public String getDeliveryMobile() {
        return deliveryMobile1;
    }

    public void setDeliveryMobile(String deliveryMobile1) {
        this.deliveryMobile1 = deliveryMobile1;
    }

    public String getDeliveryContName() {
        return deliveryContName;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public void setDeliveryContName(String deliveryContName) {
        this.deliveryContName = deliveryContName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getCustomerAcctCode() {
        return customerAcctCode;
    }

    public void setCustomerAcctCode(String customerAcctCode) {
        this.customerAcctCode = customerAcctCode;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShipperCity() {
        return shipperCity;
    }

    public void setShipperCity(String shipperCity) {
        this.shipperCity = shipperCity;
    }

    public String getDestDeptCode() {
        return destDeptCode;
    }

    public void setDestDeptCode(String destDeptCode) {
        this.destDeptCode = destDeptCode;
    }

    /**
     * Latitude and longitude are boxed Doubles that stay null when their keys are missing.
     * Assigning either getter's result to a primitive double then throws NullPointerException.
     */
    public Double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(Double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public Double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(Double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    /**
     * Returns the fixed serialization constant declared above; it does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
