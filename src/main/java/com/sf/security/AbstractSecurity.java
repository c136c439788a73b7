/*
 * Builds string and Base64 conversions on top of the byte-level encryptBytes and dencryptBytes
 * that subclasses supply, turning text into bytes and back with the shared CODE charset.
 */
package com.sf.security;

import com.sf.utils.Base64;
import com.sf.utils.CommonConstans;

public abstract class AbstractSecurity implements ISecurity {

	public static String CODE = CommonConstans.CODE_DEFAULT_FORMAT;

	public String encryptString2String(String value) throws Exception {
		return Base64.encodeToString(encryptBytes(value.getBytes(CODE)),0);
	}

	public String dencryptString2String(String value) throws Exception {
		// Decoding mirrors encryptString2String in reverse order: Base64 decode first, then
		// decrypt, then decode the bytes with the charset.
		byte[] bytes = Base64.decode(value,0);
		return new String(dencryptBytes(bytes),CODE);
	}

	public byte[] encryptString2Bytes(String value) throws Exception {
		return encryptBytes(value.getBytes(CODE));
	}

	public String dencryptBytes2String(byte[] bytes) throws Exception {
		return new String(dencryptBytes(bytes),CODE);
	}

}
