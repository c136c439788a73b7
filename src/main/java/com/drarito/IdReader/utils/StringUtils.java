/*
 * Formats bytes as hex text, where toHex gives each byte a leading space and two uppercase digits,
 * so {0x0A, 0xFF} becomes " 0A FF".
 */
package com.drarito.IdReader.utils;

public class StringUtils {
	
    /**
     * 字节数组转换为以空格分隔的大写十六进制字符串
     */
    public static String toHex(byte[] data) {
    	return toHex(data, 0);
    }
    
    public static String toHex(byte[] data, int count) {
    	String ret = "";
    	// A count of 0 means the whole array.
    	if(count == 0)
    		count = data.length;
    	for(int i = 0; i < count; i ++) {
    		ret += " " + byteToHex(data[i]).toUpperCase();
    	}
    	return ret;
    }
    
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }

        return hex;
    }
}
