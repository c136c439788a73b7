/*
 * Binds the AbstractSecurity string helpers to a TEA cipher chosen by getInstance.
 */
package com.sf.security;

import com.sf.utils.CommonConstans;

public class TEA2 extends AbstractSecurity{

	private static TEA2 tea = new TEA2();
	private static TEA TEA;
	private TEA cipher;

	public static synchronized ISecurity getInstance(byte[] key) {
		// A non-null key gets a fresh instance on each call; a null key returns one shared
		// instance whose cipher is built once from CommonConstans.TEA_KEY.
		if (key != null) {
			TEA2 keyed = new TEA2();
			keyed.cipher = new TEA(key);
			return keyed;
		}
		if (TEA == null) {
			byte[] secretKey = key;
			if(secretKey ==null)
			{
				secretKey = CommonConstans.TEA_KEY.getBytes();
			}
			TEA = new TEA(secretKey);
			tea.cipher = TEA;
		}
		return tea;
	}
	
	public byte[] encryptBytes(byte[] bytes) throws Exception{
		return cipher.encrypt(bytes);
	}

	public byte[] dencryptBytes(byte[] bytes) throws Exception {
		return cipher.decrypt(bytes);
	}

}
