/*
 * Static pass-throughs to android.util.Base64. Flags are that class's constants, such as DEFAULT
 * or NO_WRAP, and malformed input raises its IllegalArgumentException unchanged.
 */
package com.sf.utils;

/**
 * Base64，参数与 android.util.Base64 相同
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
