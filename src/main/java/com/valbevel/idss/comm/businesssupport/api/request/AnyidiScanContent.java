/*
 * Request payload pairing a QR code with a waybill number and an upgrade flag, which Gson
 * serializes into the encrypted message content. RequestUtils maps it to the service code
 * "Validate_ID_Service" and the path "/check/checkQrCodeInformation". Both constructors set
 * upgrade to true, so it stays true unless setUpgrade changes it.
 */
package com.valbevel.idss.comm.businesssupport.api.request;

import com.google.gson.annotations.SerializedName;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;

/**
 * Description: 安益递验证请求内容 <br>
 */
public class AnyidiScanContent implements MsgContent {
    private boolean upgrade;
    @SerializedName("qrCode")
    private String qrCode;
    @SerializedName("waybillNo")
    private String waybillNo;

    public AnyidiScanContent(String qrCode, String waybillNo) {
        this.qrCode = qrCode;
        this.waybillNo = waybillNo;
        this.upgrade = true;
    }

    public AnyidiScanContent() {
        this.upgrade = true;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public String toString() {
        return "AnyidiScanContent{" +
                "qrCode='" + qrCode + '\'' +
                ", waybillNo='" + waybillNo + '\'' +
                ", upgrade=" + upgrade +
                '}';
    }
}
