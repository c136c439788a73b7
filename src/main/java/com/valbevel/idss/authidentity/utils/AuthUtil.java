package com.valbevel.idss.authidentity.utils;

import com.valbevel.idss.authidentity.upload.service.UploadConstants;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 认证公共方法：身份证号校验、中文姓名校验、本地缓存的过期时间点
 */
public class AuthUtil {

    private static final String VALID = "YES";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    private AuthUtil() {
    }

    /**
     * 18位身份证号校验（地区码、出生日期、校验位），合法时返回"YES"，否则返回错误说明
     */
    public static String IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String upper = idCard.toUpperCase();
        String body = upper.substring(0, 17);
        if (!body.matches("\\d{17}") || !upper.substring(17).matches("[0-9X]")) {
            return "身份证号码除最后一位外都应为数字";
        }
        if (!PROVINCES.contains("," + body.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        String birth = body.substring(6, 14);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Date date = format.parse(birth);
            if (date.getTime() > System.currentTimeMillis() || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES[sum % 11] != upper.charAt(17)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return VALID;
    }

    /**
     * 中文姓名：汉字，少数民族姓名可用间隔号"·"分隔
     */
    public static boolean isValidChineseName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    }

    /**
     * 本地缓存与待删数据的过期时间点：调用方开启缓存（iddsCache）时保留iddsCacheTime天，否则默认DATA_SAVE_DAYS天
     */
    public static long getExpiredTimePoint() {
        int days = UploadConstants.DATA_SAVE_DAYS;
        if (SharedPreferencesUtil.getBoolean(AppContext.getAppContext(), "iddsCache")) {
            int cacheDays = SharedPreferencesUtil.getInt(AppContext.getAppContext(), "iddsCacheTime");
            if (cacheDays > 0) {
                days = cacheDays;
            }
        }
        return DateUtils.getTimeMinusDays(days);
    }
}
