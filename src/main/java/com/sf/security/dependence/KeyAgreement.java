/*
 * Runs the client side of key agreement for the push channel. One ECDH key pair is created lazily
 * and kept for the life of the singleton, so the public key sent out and the private key later
 * used for the shared secret belong together. getAESPasswordAndSalt does no check of its own, so
 * the server key should pass checkServerDHPublicKeySignature before it is used there.
 */
package com.sf.security.dependence;

import com.sf.security.dependence.cryptHelper.ECDHHelper;
import com.sf.security.dependence.cryptHelper.KeyExpansion;
import com.sf.security.dependence.cryptHelper.RSASignature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 推送通道的密钥协商：ECDH 交换公钥，校验服务端公钥的 RSA 签名，HKDF 扩展出 AES 密钥与 salt
 */
public final class KeyAgreement {

    /**
     * Number of bytes HKDF expands the shared secret to; both the AES key and the salt strings are
     * taken from them.
     */
    private static final int OUTPUT_KEY_LENGTH = 64;

    private static KeyAgreement sInstance;

    private Map<String, Object> keyPair;

    private KeyAgreement() {
    }

    public static synchronized KeyAgreement getInstance() {
        if (sInstance == null) {
            sInstance = new KeyAgreement();
        }
        return sInstance;
    }

    private synchronized Map<String, Object> getKeyPair() throws Exception {
        if (keyPair == null) {
            keyPair = ECDHHelper.genKeyPair();
        }
        return keyPair;
    }

    /** 本端 ECDH 公钥（Base64 的压缩点） */
    public String getECDHPublicKey() throws Exception {
        return ECDHHelper.getPublicKey(getKeyPair());
    }

    /**
     * 用证书校验服务端公钥的签名，并确认公钥在同一曲线上
     *
     * @param certificate 去掉首尾行的 PEM 证书内容
     */
    public boolean checkServerDHPublicKeySignature(String serverPublicKey, String signature, String certificate)
            throws Exception {
        // && short-circuits, so the curve check runs only after the signature passes.
        return RSASignature.usingPublicKey(certificate).doCheck(serverPublicKey, signature)
                && ECDHHelper.checkClientKey(serverPublicKey);
    }

    /** 由服务端公钥算出共享密钥，返回 "AES密钥_salt"（均为 Base64） */
    public String getAESPasswordAndSalt(String serverPublicKey) throws Exception {
        byte[] secret = ECDHHelper.getSecretKey(serverPublicKey, ECDHHelper.getPrivateKey(getKeyPair()));
        byte[] okm = KeyExpansion.extendKeyByHKDF(secret, OUTPUT_KEY_LENGTH);
        // The two parts are joined with "_" for the caller to split.
        return KeyExpansion.getAESKeyStr(okm) + "_" + KeyExpansion.getSaltStr(okm);
    }

    /** 读出 PEM 文本，去掉 "-----" 首尾行并拼成一行 */
    public static String readInputStreamToString(InputStream in) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Any line containing even three dashes is dropped, not just the header lines. An
                // empty stream gives an empty string.
                if (!line.contains("---")) {
                    result.append(line.trim());
                }
            }
        } finally {
            // Closing the reader also closes the passed stream.
            reader.close();
        }
        return result.toString();
    }
}
