/*
 * Lazily created singleton Digest fixed to the SHA1 algorithm name; the synchronized getInstance
 * creates it on first call and reuses it afterward.
 */
package com.sf.security;

import java.security.NoSuchAlgorithmException;

public final class SHA1 extends Digest {
	private static SHA1 sha1;

	// -- constructor ----------------------------------------
	private SHA1() throws NoSuchAlgorithmException {
		super("SHA1");
	}

	// -- static methods -------------------------------------

	public static synchronized SHA1 getInstance()
			throws NoSuchAlgorithmException {
		if (sha1 == null)
			sha1 = new SHA1();
		return sha1;
	}
}
