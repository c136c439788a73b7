/*
 * Lazily created singleton Digest fixed to the MD5 algorithm; getInstance is synchronized so
 * concurrent first calls share one instance.
 */
package com.sf.security;

import java.security.NoSuchAlgorithmException;

public final class MD5 extends Digest {
	private static MD5 md5;

	// -- constructor ----------------------------------------
	private MD5() throws NoSuchAlgorithmException {
		super("MD5");
	}

	// -- static methods -------------------------------------

	public static synchronized MD5 getInstance()
			throws NoSuchAlgorithmException {
		if (md5 == null)
			md5 = new MD5();
		return md5;
	}
}
