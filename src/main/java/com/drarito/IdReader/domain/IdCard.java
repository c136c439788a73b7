/*
 * Plain mutable record of one ID card read, filled field by field through setters and passed to
 * OnReadCardListener. Text fields are stored as given, with no parsing or validation. The photo is
 * held in two independent forms, a JPG base64 string and a Bitmap, which are set separately;
 * nothing here keeps them consistent.
 */
package com.drarito.IdReader.domain;

import android.graphics.Bitmap;

/**
 * 身份证信息（读卡结果）
 */
public class IdCard {
    private String name;
    private String gender;
    private String ethnic;
    private String birthday;
    private String address;
    private String number;
    private String issuing;
    private String issuingDate;
    private String expiryDate;
    private String dn;
    // 照片的JPG base64，setBase64写入、getJpgBase64读出
    private String jpgBase64;
    /**
     * Bitmap form of the photo, set only through setPortrait and independent of jpgBase64.
     */
    private Bitmap portrait;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEthnic() {
        return ethnic;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getIssuing() {
        return issuing;
    }

    public void setIssuing(String issuing) {
        this.issuing = issuing;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getJpgBase64() {
        return jpgBase64;
    }

    /**
     * The name differs from the field, but this is the writer of jpgBase64, the value getJpgBase64
     * returns.
     */
    public void setBase64(String base64) {
        this.jpgBase64 = base64;
    }

    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }
}
