package com.sf.security;

/**
 * Contract for symmetric ciphers on bytes with string variants; each dencrypt method reverses the
 * matching encrypt method.
 */
public interface ISecurity {

	byte[] encryptString2Bytes(String value) throws Exception;

	byte[] encryptBytes(byte[] value) throws Exception;

	String encryptString2String(String value) throws Exception;

	String dencryptString2String(String value) throws Exception;

	String dencryptBytes2String(byte[] bytes) throws Exception;

	byte[] dencryptBytes(byte[] bytes) throws Exception;

}
