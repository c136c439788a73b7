/*
 * Supplies fixed secp256r1 domain parameters through ECParameters, for use by the EllipticCurve
 * constructor. Each constant is parsed from hexadecimal once, at class load. Every accessor
 * returns the same immutable BigInteger.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

import java.math.BigInteger;

/**
 * SEC 2 曲线 secp256r1
 */
public class secp256r1 implements ECParameters {

    /**
     * 64 hex digits with a leading f, so P is 256 bits long and getPByteLength yields 32.
     */
    private static final BigInteger P = new BigInteger("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff", 16);
    private static final BigInteger A = new BigInteger("ffffffff00000001000000000000000000000000fffffffffffffffffffffffc", 16);
    private static final BigInteger B = new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16);
    private static final BigInteger GX = new BigInteger("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296", 16);
    private static final BigInteger GY = new BigInteger("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5", 16);

    @Override
    public BigInteger a() {
        return A;
    }

    @Override
    public BigInteger b() {
        return B;
    }

    @Override
    public BigInteger p() {
        return P;
    }

    @Override
    public BigInteger generatorX() {
        return GX;
    }

    @Override
    public BigInteger generatorY() {
        return GY;
    }
}
