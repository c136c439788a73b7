/*
 * Encrypts and decrypts byte arrays with TEA, handling each 8-byte block on its own. encrypt
 * always pads, then runs 32 rounds per block on two big-endian ints. decrypt runs the rounds in
 * reverse and strips the padding, so only output of encrypt with the same key decrypts cleanly.
 */
package com.sf.security;

import java.util.Arrays;

/**
 * TEA 分组加密（64 位分组、128 位密钥、32 轮），ECB 模式，PKCS#7 填充
 */
public class TEA {

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    private final int[] key = new int[4];

    /** 密钥不足 16 字节补 0，超出部分忽略 */
    public TEA(byte[] keyBytes) {
        // The 16 key bytes are read as four big-endian ints.
        byte[] k = Arrays.copyOf(keyBytes, 16);
        for (int i = 0; i < 4; i++) {
            key[i] = readInt(k, i * 4);
        }
    }

    public byte[] encrypt(byte[] data) {
        // Padding is 1 to 8 bytes, never 0. 13 bytes gets 3 bytes of value 3 to reach 16, while 16
        // bytes gets a full block of 8s to reach 24.
        int pad = 8 - data.length % 8;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        for (int off = 0; off < out.length; off += 8) {
            int v0 = readInt(out, off);
            int v1 = readInt(out, off + 4);
            int sum = 0;
            // Additions wrap in 32-bit int arithmetic, and >>> keeps the right shift unsigned as
            // TEA requires.
            for (int i = 0; i < ROUNDS; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        return out;
    }

    public byte[] decrypt(byte[] data) {
        // Output of encrypt is never empty and is always a multiple of 8, so other lengths are
        // rejected.
        if (data.length == 0 || data.length % 8 != 0) {
            throw new IllegalArgumentException("bad TEA data length " + data.length);
        }
        byte[] out = data.clone();
        for (int off = 0; off < out.length; off += 8) {
            int v0 = readInt(out, off);
            int v1 = readInt(out, off + 4);
            // Starts from the sum the last encryption round reached, wrapping in int, and walks it
            // back down.
            int sum = DELTA * ROUNDS;
            for (int i = 0; i < ROUNDS; i++) {
                v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
                v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                sum -= DELTA;
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        // The last byte gives the padding length; a value outside 1 to 8 signals a wrong key or
        // corrupt data.
        int pad = out[out.length - 1] & 0xFF;
        if (pad < 1 || pad > 8) {
            throw new IllegalArgumentException("bad TEA padding");
        }
        return Arrays.copyOf(out, out.length - pad);
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
