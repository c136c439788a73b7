/*
 * Signs strings and verifies signatures with SHA1WithRSA, and passes signatures around as Base64
 * text. readFileToString reduces a PEM file to its Base64 body. loadPublicKey reads that body as
 * an X.509 certificate, and loadPrivateKey reads it as a PKCS#8 key. An instance built with only
 * one key can do only its half of the work: sign on a public-only instance throws
 * IllegalStateException. doCheck, by contrast, catches any failure, prints the stack trace and
 * returns false.
 */
package com.sf.security.dependence.cryptHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {
    //公钥证书的路径，私钥的路径
    private static final String PUBLIC_CRT_PATH = "D:/IDE/resource/push-server/server.crt";
    private static final String PEM_KEY_PATH = "D:/IDE/resource/push-server/pkcs8_rsa_private_key.pem";

    /**
     * Null when the instance came from usingPrivateKey.
     */
    private final PublicKey rsaPublicKey;

    /**
     * Null when the instance came from usingPublicKey.
     */
    private final PrivateKey rsaPrivateKey;

    //签名方法
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Private, so instances come only from the three factory methods, which set the keys for their
     * whole lifetime.
     */
    private RSASignature(PublicKey rsaPublicKey, PrivateKey rsaPrivateKey) {

        this.rsaPublicKey = rsaPublicKey;
        this.rsaPrivateKey = rsaPrivateKey;
    }

    /**
     * Get instance of RSASignature with public and secret keys configured.
     * @return instance of RSASignature
     * @throws Exception
     */
    public static RSASignature usingDefaults() throws Exception {

        // Each call rereads both files from fixed paths and does not cache them.
        String publicKeyCRT = readFileToString(PUBLIC_CRT_PATH);
        String privateKeyPEM = readFileToString(PEM_KEY_PATH);

        return new RSASignature(loadPublicKey(publicKeyCRT), loadPrivateKey(privateKeyPEM));
    }

    /**
     * Get instance of RSASignature with only public key configured.
     * @return instance of RSASignature
     * @throws Exception
     */
    public static RSASignature usingPublicKey(String publicKeyStr) throws Exception {

        // publicKeyStr must be the certificate's Base64 body with no armour lines, the same form
        // readFileToString produces.
        return new RSASignature(loadPublicKey(publicKeyStr),null);
    }

    /**
     * Get instance of RSASignature with only secret key configured.
     * @return instance of RSASignature
     * @throws Exception
     */
    public static RSASignature usingPrivateKey(String privateKeyStr) throws Exception {

        // privateKeyStr must be a PKCS#8 Base64 body without armour lines.
        return new RSASignature(null,loadPrivateKey(privateKeyStr));
    }

    /**
     * @param content 需要签名的内容
     * @return 签名值(base64格式)
     */
    public String sign(String content,String charset) {
        try {
            Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(this.rsaPrivateKey);
            // An unknown charset name causes UnsupportedEncodingException, which is rethrown as
            // IllegalStateException like every other failure here.
            signature.update(content.getBytes(charset));
            byte[] signed = signature.sign();
            return new String(Base64.encode(signed));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    //无指定charset
    public String sign(String content) {
        try {
            Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(this.rsaPrivateKey);
            // Uses the platform default charset, so non-ASCII content verifies only where the
            // signer and the verifier share that default.
            signature.update(content.getBytes());
            byte[] signed = signature.sign();
            return new String(Base64.encode(signed));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param content 需要验签内容
     * @param sign 签名值(base64格式)
     * @return 验签是否正确
     */
    public boolean doCheck(String content, String sign,String charset) {
        try {
            Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(this.rsaPublicKey);
            signature.update(content.getBytes(charset));
            // A signature that does not match returns false from verify; bad Base64 or a null key
            // also ends as false through the catch.
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //无指定charset
    public boolean doCheck(String content, String sign) {
        try {
            Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(this.rsaPublicKey);
            signature.update(content.getBytes());
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String readFileToString(String path) throws Exception {
        String result = "";
        try {
            String str = "";
            try (FileInputStream fis = new FileInputStream(path);
                 InputStreamReader reader = new InputStreamReader(fis);
                 BufferedReader readerBr = new BufferedReader(reader)) {

            while ((str = readerBr.readLine()) != null) {
                // Drops every line containing "---", which are the BEGIN/END armour lines, and
                // joins the Base64 lines with no separator.
                if (str.indexOf("---") == -1) {
                    result += str;
                }
            }
            }
        } catch (IOException e) {
            // The new exception carries only the message, not the original IOException.
            throw new IOException("无法读取文件");
        }
        return result;
    }

    private static PublicKey loadPublicKey(String PEMCert)throws Exception{
        try {
            byte[] decoded = Base64.decode(PEMCert);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            ByteArrayInputStream is = new ByteArrayInputStream(decoded);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(is);
            // Re-encodes the certificate's key and rebuilds it through the RSA KeyFactory, so a
            // non-RSA key fails as InvalidKeySpecException; a certificate that cannot be parsed
            // throws CertificateException, which goes out unchanged.
            PublicKey key = kf.generatePublic(new X509EncodedKeySpec(certificate.getPublicKey().getEncoded()));
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            // Any NullPointerException raised in the block is reported as empty key data.
            throw new Exception("公钥数据为空");
        }
    }

    private static PrivateKey loadPrivateKey(String PEMKey)throws Exception{
        try {
            byte[] decoded = Base64.decode(PEMKey);
            // Expects the PKCS#8 "PRIVATE KEY" form; a PKCS#1 RSA key body fails as
            // InvalidKeySpecException and is reported as an invalid private key.
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec5 = new PKCS8EncodedKeySpec(decoded);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey key = kf.generatePrivate(pkcs8EncodedKeySpec5);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }


}
