/*
 * Maps the two-digit codes in a record's bizType field to the verification paths below. getByCode
 * matches case-insensitively and throws IllegalArgumentException for any unknown or null code.
 */
package com.valbevel.idss.authidentity.upload;

/**
 * 身份验证布点
 */
public enum BizType {
    SCATTER("20", "散单客户/证件验证客户"),
    SECURITY_PROTOCOL("21", "安全协议客户"),
    MONTHLY_PAY("22", "月结客户寄件"),
    ANYIDI("23", "安易递验证客户"),
    AUTHED("24", "已实名/跳过身份验证"),
    CACHED("25", "缓存实名"),
    SERVER_CACHED("26", "缓存实名查询");

    public final String code;
    public final String chineseName;

    BizType(String code, String chineseName) {
        this.code = code;
        this.chineseName = chineseName;
    }

    public static BizType getByCode(String code) {
        for (BizType e : values()) {
            if (e.code.equalsIgnoreCase(code)) {
                return e;
            }
        }
        throw new IllegalArgumentException("Illegal bizType," + code);
    }
}
