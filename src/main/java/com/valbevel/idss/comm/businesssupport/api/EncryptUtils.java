/*
 * Two static helpers for request data. sha256Encrypt appends a key from ManifestUtils to the text
 * and returns the Base64 form of its SHA-256 digest. desEncrypt encrypts the text with DES in CBC
 * mode with PKCS5 padding under a second manifest key and returns Base64. Both return an empty
 * string when a crypto call throws, so an empty result is the only sign of failure.
 */
package com.valbevel.idss.comm.businesssupport.api;

import android.util.Base64;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>iDSS内网接口数据的加密工具
 */

public final class EncryptUtils {
    private static final String TAG = EncryptUtils.class.getSimpleName();

    /**
     * Both keys are read once, when the class initialises, so AppContext must already be set
     * before EncryptUtils is first used.
     */
    private static final String DEFAULT_DES_KEY = ManifestUtils.getInstance().getDESKey(AppContext.getAppContext());
    private static final String DEFAULT_SHA256_KEY = ManifestUtils.getInstance().getSHAKey(AppContext.getAppContext());

    //DES加密使用的向量产生器用到的8个字节
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};

    private EncryptUtils() {
    }


    /**
     * 对字符串进行加密
     */
    public static String sha256Encrypt(String msg) {
        msg = msg + DEFAULT_SHA256_KEY;

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(msg.getBytes("utf-8"));
            byte[] sha256EncryptBytes = sha.digest();

            // NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(sha256EncryptBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            IDssLogUtils.e("Encryption dataSign fail", e);
            return "";
        }
    }

    /**
     * 字符串des加密
     * @param strMsg 待加密字符串
     * @return 加密后的字符串
     */
    public static String desEncrypt(String strMsg) {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(DEFAULT_DES_KEY.getBytes(), "DES");
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            // getBytes() here uses the platform default charset, unlike the UTF-8 used for the
            // digest.
            byte[] encryptedData = cipher.doFinal(strMsg.getBytes());
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception ex) {
            IDssLogUtils.e("Encryption msgContent fail", ex);
        }
        return "";

    }
}
