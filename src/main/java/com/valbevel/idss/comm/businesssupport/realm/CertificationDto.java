package com.valbevel.idss.comm.businesssupport.realm;

import java.io.Serializable;

/**
 * 实名信息（订单详情中的实名认证，或本地缓存命中的实名信息）
 */
public class CertificationDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String idCardNo;
    private String idName;
    private String mobile;
    private int acquisitionMode;

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAcquisitionMode(int acquisitionMode) {
        this.acquisitionMode = acquisitionMode;
    }
}
