/*
 * Implements point arithmetic on a prime-field curve. Construction checks or recovers points, add
 * applies the chord-and-tangent rules mod p, multiply builds k*P from repeated doubling, and
 * compress encodes a point for exchange. Points are immutable: every operation returns a new point
 * or one of its inputs.
 */
package com.sf.security.dependence.cryptHelper.elliptic;

import java.math.BigInteger;

/**
 * 曲线上的点（仿射坐标），无穷远点为零元。
 * 压缩格式：无穷远点为单字节 0；否则首字节 2（y 为偶数）或 3（y 为奇数），后跟定长大端 x
 */
public class ECPoint {

    private static final BigInteger TWO = BigInteger.valueOf(2);
    private static final BigInteger THREE = BigInteger.valueOf(3);

    private final EllipticCurve curve;
    private final BigInteger x;
    private final BigInteger y;
    private final boolean infinity;

    /** 零元（无穷远点） */
    public ECPoint(EllipticCurve curve) {
        this.curve = curve;
        this.x = null;
        this.y = null;
        this.infinity = true;
    }

    public ECPoint(EllipticCurve curve, BigInteger x, BigInteger y) throws NotOnMotherException {
        this.curve = curve;
        // Coordinates are reduced mod p before the curve check, so values outside 0..p-1 still map
        // to their point.
        this.x = x.mod(curve.getP());
        this.y = y.mod(curve.getP());
        this.infinity = false;
        if (!curve.onCurve(this.x, this.y)) {
            throw new NotOnMotherException("point is not on the curve");
        }
    }

    /** 由 compress() 的结果还原 */
    public ECPoint(byte[] compressed, EllipticCurve curve) throws NotOnMotherException {
        this.curve = curve;
        if (compressed.length == 1 && compressed[0] == 0) {
            this.x = null;
            this.y = null;
            this.infinity = true;
            return;
        }
        int len = curve.getPByteLength();
        // Only a prefix of 2 or 3 followed by exactly the field byte length is accepted; anything
        // else is rejected before any arithmetic.
        if (compressed.length != len + 1 || (compressed[0] != 2 && compressed[0] != 3)) {
            throw new NotOnMotherException("bad point encoding");
        }
        byte[] xBytes = new byte[len];
        System.arraycopy(compressed, 1, xBytes, 0, len);
        BigInteger p = curve.getP();
        BigInteger px = new BigInteger(1, xBytes);
        BigInteger rhs = curve.rightHandSide(px);
        // p = 3 (mod 4)：平方根为 rhs^((p+1)/4)
        BigInteger py = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
        // Squaring back checks that a root exists; if rhs is not a square mod p, x has no point on
        // the curve.
        if (!py.pow(2).mod(p).equals(rhs)) {
            throw new NotOnMotherException("point is not on the curve");
        }
        if (py.testBit(0) != (compressed[0] == 3)) {
            // p - py is the other root; taking it makes the parity of y match the prefix.
            py = p.subtract(py);
        }
        this.x = px;
        this.y = py;
        this.infinity = false;
    }

    /**
     * Skips reduction and the curve check; only add uses it, with results already reduced mod p.
     */
    private ECPoint(EllipticCurve curve, BigInteger x, BigInteger y, boolean checked) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.infinity = false;
    }

    /** 两点是否在同一条曲线上 */
    public boolean hasCommonMother(ECPoint other) {
        return curve.equals(other.curve);
    }

    public byte[] compress() {
        if (infinity) {
            return new byte[]{0};
        }
        int len = curve.getPByteLength();
        byte[] out = new byte[len + 1];
        out[0] = (byte) (y.testBit(0) ? 3 : 2);
        byte[] xBytes = x.toByteArray();
        // toByteArray may add a leading sign byte or come out shorter. For a 32-byte field, an x
        // with its top bit set gives 33 bytes and the first is dropped, while a 31-byte x lands
        // one byte right with a zero before it.
        int copy = Math.min(xBytes.length, len);
        System.arraycopy(xBytes, xBytes.length - copy, out, 1 + len - copy, copy);
        return out;
    }

    public ECPoint add(ECPoint q) {
        if (infinity) {
            return q;
        }
        if (q.infinity) {
            return this;
        }
        BigInteger p = curve.getP();
        BigInteger lambda;
        if (x.equals(q.x)) {
            // Same x with opposite y is P + (-P), and doubling a point with y = 0 has a vertical
            // tangent; both give infinity.
            if (!y.equals(q.y) || y.signum() == 0) {
                return new ECPoint(curve);
            }
            // Tangent slope (3x^2 + a) / (2y) for doubling, where division is by modular inverse.
            lambda = THREE.multiply(x.pow(2)).add(curve.getA())
                    .multiply(TWO.multiply(y).modInverse(p)).mod(p);
        } else {
            lambda = q.y.subtract(y).multiply(q.x.subtract(x).modInverse(p)).mod(p);
        }
        BigInteger rx = lambda.pow(2).subtract(x).subtract(q.x).mod(p);
        BigInteger ry = lambda.multiply(x.subtract(rx)).subtract(y).mod(p);
        return new ECPoint(curve, rx, ry, true);
    }

    /** 标量乘 k*P（二进制展开） */
    public ECPoint multiply(BigInteger k) {
        ECPoint result = new ECPoint(curve);
        ECPoint addend = this;
        // Scans the bits of k from the lowest. k = 5 (binary 101) adds P at bit 0 and 4P at bit 2
        // to give 5P, and k = 0 returns infinity.
        for (int i = 0; i < k.bitLength(); i++) {
            if (k.testBit(i)) {
                result = result.add(addend);
            }
            addend = addend.add(addend);
        }
        return result;
    }
}
