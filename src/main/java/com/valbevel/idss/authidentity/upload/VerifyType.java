/*
 * Maps the codes 1 to 4, which record how the sender's identity was verified, to enum constants.
 * getByCode matches case-insensitively and throws IllegalArgumentException for any other or null
 * code.
 */
package com.valbevel.idss.authidentity.upload;

/**
 * 寄方身份验证方式
 1-手动输入
 2-nfc验证
 3-安易递
 4-ocr验证
 */
public enum VerifyType {
    MANUAL_INPUT("1", "手动输入"),
    NFC_AUTH("2", "NFC验证"),
    ANYIDI_AUTH("3", "安易递验证"),
    OCR_AUTH("4", "OCR验证");

    public final String code;
    public final String chineseName;

    VerifyType(String code, String chineseName) {
        this.code = code;
        this.chineseName = chineseName;
    }

    public static VerifyType getByCode(String code) {
        for (VerifyType e : values()) {
            if (e.code.equalsIgnoreCase(code)) {
                return e;
            }
        }
        throw new IllegalArgumentException("Illegal verifyType," + code);
    }
}
