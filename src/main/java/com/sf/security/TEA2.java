package com.sf.security;

import com.sf.utils.CommonConstans;

public class TEA2 extends AbstractSecurity{

	private static TEA2 tea = new TEA2();
	private static TEA TEA;

	public static synchronized ISecurity getInstance(byte[] key) {
		if (TEA == null) {
			byte[] secretKey = key;
			if(secretKey ==null)
			{
				secretKey = CommonConstans.TEA_KEY.getBytes();
			}
			TEA = new TEA(secretKey);
		}
		return tea;
	}
	
	public byte[] encryptBytes(byte[] bytes) throws Exception{
		return TEA.encrypt(bytes);
	}

	public byte[] dencryptBytes(byte[] bytes) throws Exception {
		return TEA.decrypt(bytes);
	}

}
