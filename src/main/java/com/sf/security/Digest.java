/*
 * Hashes bytes, strings, streams and files with the MessageDigest algorithm named at construction
 * and turns results into lowercase hex. The string and file forms feed the byte and stream forms,
 * and every form returns null for null input.
 */
package com.sf.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
	// for hex to string
	private static final char digits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private final String algorithm;

	// -- constructor ----------------------------------------

	public Digest(String a) throws NoSuchAlgorithmException {
		algorithm = a;
	}

	// -- methods --------------------------------------------

	/** digest bytes and return bytes */
	public byte[] digest(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// A new MessageDigest is made per call; an unknown algorithm or other failure yields
			// an empty array, which bytes2HexStr then turns into null.
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "".getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return "".getBytes();
		}
	}

	/** digest string and return hex string */
	public String digest(String str) {
		if (str == null) {
			return null;
		}
		// Uses the platform default charset to get the bytes.
		return bytes2HexStr(digest(str.getBytes()));
	}

	/** digest stream and return hex string */
	public String digest(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1024-byte chunks until read returns zero or -1; read errors propagate,
			// while other failures return an empty string.
			while ((len = in.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, len);
			}
			return bytes2HexStr(messageDigest.digest());
		} catch (IOException e) {
			throw e;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** digest file and return hex string */
	public String digest(File file) throws IOException {
		if (file == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The stream is closed in finally whether hashing succeeds or throws, and a close
			// failure is ignored.
			return digest(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	private static String bytes2HexStr(byte[] result) {
		if (result == null || result.length == 0) {
			return null;
		}
		char str[] = new char[result.length * 2];
		for (int i = 0; i < result.length; i++) {
			byte byte0 = result[i];
			// Low nibble goes to the odd slot, high nibble to the even: byte 0xAB (-85)
			// sign-extends, shifts and casts to 0xFA, and masks to 0xA, giving "ab".
			str[2 * i + 1] = digits[byte0 & 0xf];
			str[2 * i] = digits[(byte) (byte0 >>> 4) & 0xf];
		}
		return new String(str);
	}
}
