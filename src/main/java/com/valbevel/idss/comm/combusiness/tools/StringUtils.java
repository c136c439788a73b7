/*
 * Static string checks plus masking and whitespace removal; every method accepts null input
 * without throwing.
 */
package com.valbevel.idss.comm.combusiness.tools;

/**
 * 说明：字符串工具类
 */
public class StringUtils {

    private static final char MASK_CHAR = '*';

    private StringUtils() {
    }

    /**
     * null 或 "" 为空；只有空格不算空（见 isBlank）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、"" 或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim drops only characters up to U+0020 from both ends.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isEmpty(str);
    }

    /**
     * 整数，可带负号，例如 "-12"
     */
    public static boolean isInteger(String str) {
        // matches must cover the whole string, so "+5" and "1.0" fail. No range is checked, so
        // digit strings beyond the int range still pass.
        return !isEmpty(str) && str.matches("-?\\d+");
    }

    /**
     * 只由数字组成，例如日期目录名 "20200101"
     */
    public static boolean isNumeric(String str) {
        // Unlike isInteger, a leading minus fails.
        return !isEmpty(str) && str.matches("\\d+");
    }

    /**
     * 是否为已脱敏（带 * 号）的数据
     */
    public static boolean isHyposensitize(String str) {
        return !isEmpty(str) && str.indexOf(MASK_CHAR) >= 0;
    }

    /**
     * 脱敏：保留前 keepHead 位和后 keepTail 位，中间每个字符换成 *。
     * 长度不超过 keepHead + keepTail 时原样返回。
     */
    public static String hyposensitize(String str, int keepHead, int keepTail) {
        // Example: ("ABCDEFGHIJK", 3, 4) has length 11, which is more than 7. It keeps "ABC" and
        // "HIJK" and masks indexes 3 to 6, giving "ABC****HIJK".
        if (isEmpty(str) || str.length() <= keepHead + keepTail) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        sb.append(str, 0, keepHead);
        for (int i = keepHead; i < str.length() - keepTail; i++) {
            sb.append(MASK_CHAR);
        }
        sb.append(str, str.length() - keepTail, str.length());
        return sb.toString();
    }

    /**
     * 去掉所有空白字符（包括中间的空格）；null 返回 null
     */
    public static String delSpace(String str) {
        if (str == null) {
            return null;
        }
        // \s here matches only ASCII whitespace (space, tab, line breaks, form feed, vertical
        // tab), so a full-width space stays.
        return str.replaceAll("\\s+", "");
    }

    /**
     * 安易递二维码：这里只做非空检查，码的内容由 IDSS 服务器校验（/check/checkQrCodeInformation）
     */
    public static boolean isAnYiDiCode(String code) {
        return !isBlank(code);
    }
}
