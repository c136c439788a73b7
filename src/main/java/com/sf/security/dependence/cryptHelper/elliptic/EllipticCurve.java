/*
 * Defines an elliptic curve y^2 = x^3 + ax + b over the integers modulo p, built from an
 * ECParameters source. The constructor copies a, b and p and rejects singular curves, so every
 * instance that exists has a nonzero discriminant. rightHandSide and onCurve evaluate the curve
 * equation mod p. getPByteLength gives the fixed byte width of a coordinate. Equality compares all
 * three parameters.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

import java.math.BigInteger;

/**
 * 素域 p 上的曲线 y^2 = x^3 + ax + b
 */
public class EllipticCurve {

    private static final BigInteger FOUR = BigInteger.valueOf(4);
    private static final BigInteger TWENTY_SEVEN = BigInteger.valueOf(27);

    private final BigInteger a;
    private final BigInteger b;
    private final BigInteger p;

    public EllipticCurve(ECParameters params) throws InsecureCurveException {
        this.a = params.a();
        this.b = params.b();
        this.p = params.p();
        // 4a^3 + 27b^2 = 0 (mod p) 的曲线是奇异的
        BigInteger discriminant = FOUR.multiply(a.pow(3)).add(TWENTY_SEVEN.multiply(b.pow(2))).mod(p);
        if (discriminant.signum() == 0) {
            throw new InsecureCurveException("singular curve");
        }
    }

    public BigInteger getA() {
        return a;
    }

    public BigInteger getP() {
        return p;
    }

    /** 坐标的字节长度 */
    int getPByteLength() {
        // Rounds the bit length up to whole bytes: a 160-bit p gives (160 + 7) / 8 = 20, a 161-bit
        // p gives 21.
        return (p.bitLength() + 7) / 8;
    }

    /** x^3 + ax + b (mod p) */
    BigInteger rightHandSide(BigInteger x) {
        return x.pow(3).add(a.multiply(x)).add(b).mod(p);
    }

    boolean onCurve(BigInteger x, BigInteger y) {
        // rightHandSide is already reduced mod p, so y^2 must be reduced too before comparing;
        // negative x or y still work because mod returns a non-negative result.
        return y.pow(2).mod(p).equals(rightHandSide(x));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EllipticCurve)) {
            return false;
        }
        EllipticCurve other = (EllipticCurve) o;
        return a.equals(other.a) && b.equals(other.b) && p.equals(other.p);
    }

    @Override
    public int hashCode() {
        // Hashing p alone stays consistent with equals, because equal curves always share p.
        return p.hashCode();
    }
}
