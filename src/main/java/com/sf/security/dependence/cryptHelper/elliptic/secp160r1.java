/*
 * Supplies fixed secp160r1 domain parameters through ECParameters, typically consumed by the
 * EllipticCurve constructor. Each value is parsed from hexadecimal once, when the class loads, and
 * each accessor returns that same shared BigInteger.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

import java.math.BigInteger;

/**
 * SEC 2 曲线 secp160r1
 */
public class secp160r1 implements ECParameters {

    /**
     * 40 hex digits with a leading f, so P is 160 bits long and getPByteLength yields 20.
     */
    private static final BigInteger P = new BigInteger("ffffffffffffffffffffffffffffffff7fffffff", 16);
    private static final BigInteger A = new BigInteger("ffffffffffffffffffffffffffffffff7ffffffc", 16);
    private static final BigInteger B = new BigInteger("1c97befc54bd7a8b65acf89f81d4d4adc565fa45", 16);
    private static final BigInteger GX = new BigInteger("4a96b5688ef573284664698968c38bb913cbfc82", 16);
    private static final BigInteger GY = new BigInteger("23a628553168947d59dcc912042351377ac5fb32", 16);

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
