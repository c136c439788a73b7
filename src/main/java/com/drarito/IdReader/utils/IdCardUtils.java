/*
 * Decoding helpers for slices of an ID card record: UTF-16LE and ASCII text, gender and ethnic
 * codes mapped to Chinese labels, hex dumps, and base64 photo data to Bitmap. Each byte helper
 * reads the range given by offset and length. Unrecognised gender or ethnic codes fall back to a
 * default label or the raw code rather than throwing.
 */
package com.drarito.IdReader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 身份证读卡记录的字段解码
 */
public class IdCardUtils {

    /**
     * GB 3304 民族代码，下标为代码值
     */
    private static final String[] ETHNICS = {"", "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依",
            "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山",
            "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉",
            "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂",
            "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /**
     * 身份证文字为UCS-2小端编码，去掉填充的空格
     */
    public static String byteTransform(byte[] buffer, int offset, int length) {
        // length counts bytes, so a 30-byte field yields up to 15 characters; trim removes the
        // space padding.
        return new String(buffer, offset, length, StandardCharsets.UTF_16LE).trim();
    }

    /**
     * 性别代码（字符）：1男 2女 0未知 9未说明
     */
    public static String getGender(byte code) {
        // Compares against ASCII digit characters, not numeric values: byte 0x31 ('1') means male,
        // while byte value 1 falls to the default.
        switch (code) {
            case '1':
                return "男";
            case '2':
                return "女";
            case '9':
                return "未说明";
            default:
                return "未知";
        }
    }

    /**
     * Parses the numeric code, for example "01" gives 1 and so 汉; 97 and 98 have fixed labels, and
     * non-numeric codes, 0 or codes past the table come back unchanged.
     */
    public static String getEthnic(String code) {
        int value;
        try {
            value = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return code;
        }
        if (value > 0 && value < ETHNICS.length) {
            return ETHNICS[value];
        } else if (value == 97) {
            return "其他";
        } else if (value == 98) {
            return "外国血统中国籍人士";
        }
        return code;
    }

    public static String byteArrayToHexStr(byte[] buffer, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        // Also stops at the buffer end, so an oversized length yields a shorter string instead of
        // an exception.
        for (int i = offset; i < offset + length && i < buffer.length; i++) {
            builder.append(StringUtils.byteToHex(buffer[i]).toUpperCase());
        }
        return builder.toString();
    }

    public static String byteToString(byte[] buffer, int offset, int length) {
        return new String(buffer, offset, length, StandardCharsets.US_ASCII).trim();
    }

    public static Bitmap stringtoBitmap(String base64) {
        try {
            // Any decode failure, null input included, yields null; decodeByteArray also returns
            // null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 照片为WLT压缩格式，解码需要厂商的本地解码库，这里没有，返回null
     */
    public static Bitmap getPortrait(Context context, byte[] buffer, int offset) {
        return null;
    }
}
