/*
 * Names the HMAC algorithm and its output length for HKDF; SHA1 yields 20-byte blocks.
 */
package com.sf.security.dependence.cryptHelper;

/**
 * HKDF 使用的 HMAC 算法
 */
public enum Hash {

    SHA1("HmacSHA1", 20);

    private final String algorithm;
    /**
     * Must equal the Mac output length of the algorithm.
     */
    private final int byteLength;

    Hash(String algorithm, int byteLength) {
        this.algorithm = algorithm;
        this.byteLength = byteLength;
    }

    /** Mac 算法名 */
    public String getAlgorithm() {
        return algorithm;
    }

    /** 摘要长度（字节） */
    public int getByteLength() {
        return byteLength;
    }
}
