package com.sf.security.dependence.cryptHelper;

import com.sun.crypto.provider.SunJCE;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HKDF {

	private static Hash DEFAULT_HASH = Hash.SHA1;
	private static Provider DEFAULT_PROVIDER = new SunJCE();

	private final Hash hash;
	private final Provider provider;

	private HKDF(Hash hash, Provider provider) {
		this.hash = hash;
		this.provider = provider;
	}

	/**
     * Instance of HKDF configured with the default hash (SHA-1) and
     * {@link com.sun.crypto.provider.SunJCE SunJCE } JCE provider.
     * 
     * @return an HKDF instance configured with the default hash (SHA-1) and {@link com.sun.crypto.provider.SunJCE SunJCE } JCE provider.
     */
	public static HKDF usingDefaults() {
		return new HKDF(DEFAULT_HASH, DEFAULT_PROVIDER);
	}

	/**
     * Creates an instance of HKDF configured with all the defaults (SHA-1 as
     * the hash algorithm, {@link com.sun.crypto.provider.SunJCE SunJCE } JCE
     * provider) save the specified {@link Hash hash algorithm}.
     * 
     * @param hash the hash algorithm, see {@link Hash}
     * @return an HKDF instance
     */
	public static HKDF usingHash(Hash hash) {
		if (hash == null) {
			throw new NullPointerException("hash cannot be null!");
		}
		return new HKDF(hash, DEFAULT_PROVIDER);
	}

	/**
     * Creates an instance of HKDF configured with all the defaults (SHA-1 as
     * the hash algorithm) besides the specified
     * {@link java.security.Provider JCE provider}.
     * 
     * @param provider a {@link java.security.Provider JCE provider}
     * @return an HKDF instance
     */
	public static HKDF usingProvider(Provider provider) {
		if (provider == null) {
			throw new NullPointerException("provider cannot be null!");
		}
		return new HKDF(DEFAULT_HASH, provider);
	}

	/**
     * HKDF-Extract(salt, IKM) -> PRK
     *
     * Extract a pseudorandom key of HashLen octets from the input keying
     * material.
     *
     * @param key optional salt value (a non-secret random value), may be <code>null</code>
     * @param inputKeyMaterial input keying material (IKM)
     * @return a pseudorandom key
     */
	public SecretKey extract(SecretKey key, byte[] inputKeyMaterial) throws NullPointerException {

		if (inputKeyMaterial == null) {
			throw new NullPointerException("key cannot be null!");
		}

		// if salt is absent use a default one 
		if (key == null) {
			byte[] salt = new byte[hash.getByteLength()];
			// according to the RFC: If not provided, it is set to a string of HashLen zeros.
			key = new SecretKeySpec(salt, hash.getAlgorithm());
		}

		Mac mac = initMac(key);
		byte[] prk = mac.doFinal(inputKeyMaterial);
		return new SecretKeySpec(prk, hash.getAlgorithm());
	}

	/**
	 * HKDF-Expand(PRK, info, L) -> OKM
	 *
	 * Expands the specified pseudorandom key into a keystream 
	 * of bytes used for key material.
	 *
	 * @param key a pseudorandom key of at least HashLen octets (usually, the output from the extract step)
	 * @param info optional context and application specific information (can be an empty byte array)
	 * @param l length of output keying material in octets (<= 255*HashLen)
	 * @return OKM, the output keying material, of <code>l</code> length
	 */
	public byte[] expand(SecretKey key, byte[] info, int l) throws NullPointerException {

		if (key == null) {
			throw new NullPointerException("key cannot be null!");
		}

		if (l < 1) {
			throw new IllegalArgumentException("outputLength must be positive");
		}

		final int lOct = hash.getByteLength();

		if (l > lOct * 255) {
			throw new IllegalArgumentException("outputLength must be less than or equal to 255*HashLen");
		}

		if (info == null) {
			info = new byte[0];
		}

		final int iMax = (l % lOct == 0) ? l / lOct : (l / lOct) + 1;

		int i = 1;
		byte[] t = new byte[0];

		ByteBuffer bb = ByteBuffer.allocate(lOct * iMax);

		Mac mac = initMac(key);

		while (i <= iMax) {
			mac.reset();
			mac.update(t);
			mac.update(info);
			mac.update((byte) i);
			t = mac.doFinal();
			bb.put(t);
			i++;
		}

		byte[] okm = new byte[l];
		((Buffer) bb).rewind();
		bb.get(okm, 0, l);
		return okm;
	}

	/**
     * Generates a random salt value.
     * 
     * @return a random salt value
     */
	public SecretKey randomSalt() {
		SecureRandom sr = new SecureRandom();
		byte[] salt = new byte[hash.getByteLength()];
		sr.nextBytes(salt);

		return new SecretKeySpec(salt, hash.getAlgorithm());
	}

	private Mac initMac(SecretKey key) {
		try {
			Mac mac = Mac.getInstance(hash.getAlgorithm(), provider);
			mac.init(key);
			return mac;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException ike) {
			throw new IllegalArgumentException(ike);
		}
	}
}
