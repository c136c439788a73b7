/*
 * Stretches a shared secret of any length with HKDF at its defaults (SHA-1, no salt, no info). It
 * then cuts the output into a 32-byte AES key and a 32-byte salt, each returned as Base64.
 */
package com.sf.security.dependence.cryptHelper;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 *  协商得到的共享密钥长度不定
 *  需要通过hkdf算法，将其扩展生成所需的aes秘钥与salt
 */
public class KeyExpansion {


    public static byte[] extendKeyByHKDF(byte[] secret, int outlen) throws Exception{

        HKDF hk = HKDF.usingDefaults();
        SecretKey prk = hk.extract(null, secret);
        byte[] okb = hk.expand(prk, null, outlen);

        return okb;
    }

    /**
     * 提取出aes的秘钥
     * @param ok 扩展后的密钥
     * @return 生成的aes秘钥
     */
    public static String getAESKeyStr(byte[] ok) throws Exception{

        byte[] data = Arrays.copyOfRange (ok,0,32);
        return new String(Base64.encode ( data ) );
    }

    public static String getSaltStr(byte[] ok) throws Exception{

        // outlen should be at least 64; copyOfRange pads a shorter tail with zeros.
        byte[] data = Arrays.copyOfRange (ok,32,64);

        return new String(Base64.encode ( data) );
    }

}
