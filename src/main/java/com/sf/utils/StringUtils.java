/*
 * Null-or-empty checks for a string and a string array; null and length zero both count as empty.
 */
package com.sf.utils;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }
}
