package com.sf.security;

import com.sf.security.dependence.cryptHelper.AESHelper;

/**
 * AES加密解密工具包的封装类
 */
public class AESCryption {

    private final AESHelper aesHelper;

    public AESCryption(String mPwdWithSalt) throws Exception {
        String mPwd = mPwdWithSalt.substring(0, mPwdWithSalt.indexOf("_"));
        String mSalt = mPwdWithSalt.substring(mPwdWithSalt.indexOf("_")+1);
        aesHelper = AESHelper.setPasswordAndSalt(mPwd,mSalt);
    }

    /**
     * 对明文进行AES加密
     *
     * @param plainText 待加密的明文字符串
     * @return 加密后的密文字符串
     * @throws Exception AES加密可能出现的异常
     */
    public String encrypt(String plainText) throws Exception {
        return aesHelper.encrypt(plainText);
    }

    /**
     * 对密文进行AES解密
     *
     * @param cipherText 待解密的密文字符串
     * @return 解密后的明文字符串
     * @throws Exception AES解密可能出现的异常
     */
    public String decrypt(String cipherText) throws Exception {
        return aesHelper.decrypt(cipherText);
    }
}
