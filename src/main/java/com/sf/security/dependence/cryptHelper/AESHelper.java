/*
 * Encrypts and decrypts UTF-8 text with a key and IV fixed per instance, built from the Base64
 * password and salt. Ciphertext travels as single-line Base64.
 */
package com.sf.security.dependence.cryptHelper;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding：密钥为协商得到的 32 字节 password，IV 取 salt 的前 16 字节；密文以 Base64 表示
 */
public class AESHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private AESHelper(byte[] password, byte[] salt) {
        // The decoded password must be 16, 24 or 32 bytes, or cipher.init throws
        // InvalidKeyException.
        this.key = new SecretKeySpec(password, "AES");
        this.iv = new IvParameterSpec(Arrays.copyOf(salt, 16));
    }

    /**
     * @param password Base64 编码的密钥
     * @param salt Base64 编码的 salt
     */
    public static AESHelper setPasswordAndSalt(String password, String salt) {
        return new AESHelper(Base64.decode(password), Base64.decode(salt));
    }

    public String encrypt(String plainText) throws Exception {
        // A new Cipher per call keeps calls on one instance from sharing cipher state across
        // threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return new String(Base64.encode(cipher.doFinal(plainText.getBytes(UTF_8))), UTF_8);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong key or corrupted text usually fails here with a padding exception.
        return new String(cipher.doFinal(Base64.decode(cipherText)), UTF_8);
    }
}
