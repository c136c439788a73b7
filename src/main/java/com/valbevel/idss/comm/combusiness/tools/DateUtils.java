/*
 * Time helpers built on System.currentTimeMillis and the default Calendar. getFetureDate and
 * isActiveTime pair up as an expiry stamp and its check.
 */
package com.valbevel.idss.comm.combusiness.tools;

import java.util.Calendar;
import java.util.Date;

/**
 * 说明：日期工具类，时间均为本地时区的毫秒数
 */
public class DateUtils {

    /**
     * This is a long, so days * ONE_DAY_MILLIS is computed in long: 30 days gives 2,592,000,000,
     * which is above the int maximum. Each day is a fixed 24 hours, so across a daylight-saving
     * change the result is an hour off a calendar-day shift.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * 当前时间减去 days 天
     */
    public static long getTimeMinusDays(int days) {
        return System.currentTimeMillis() - days * ONE_DAY_MILLIS;
    }

    /**
     * 当前时间加上 days 天（缓存的失效时间）
     */
    public static long getFetureDate(int days) {
        return System.currentTimeMillis() + days * ONE_DAY_MILLIS;
    }

    /**
     * 失效时间 deadTime 还没到
     */
    public static boolean isActiveTime(long deadTime) {
        // Example: a stamp from getFetureDate(7) stays active until seven 24-hour days have
        // passed, and a deadTime equal to now already counts as expired.
        return System.currentTimeMillis() < deadTime;
    }

    /**
     * 同一天的 23:59:59.999
     */
    public static Date getLastMomentOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 今天 00:00:00.000
     */
    public static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDateOfYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 月份从 1 开始
     */
    public static String getDateOfMonth() {
        // Calendar.MONTH is zero-based, hence the + 1. None of these strings are zero-padded, so
        // the third month gives "3".
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getDateOfDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
