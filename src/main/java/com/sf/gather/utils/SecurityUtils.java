package com.sf.gather.utils;

import android.text.TextUtils;

import com.sf.gather.gather.Gather;
import com.sf.gather.log.DebugLoger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Security utils
 */
public class SecurityUtils {

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final String CHARC = "UTF-8";

    /**
     * create SHA1 Hash
     * @param text
     * @return
     */
    public static String sha1Hash(String text) {
        // Stays null if hashing or encoding throws.
        String sha1Hex = null;
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            final byte[] textBuffer = text.getBytes(CHARC);
            md.update(textBuffer, 0, textBuffer.length);
            byte[] sha1hash = md.digest();
            sha1Hex = bytesToHex(sha1hash);
        }catch (Exception e){
            DebugLoger.e("Tag.SfGather", "", e);
        }
        return sha1Hex;
    }

    /**
     * bytes to Hex
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking to 0..255 keeps negative bytes from producing negative table indexes.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        // Each byte becomes two hex characters, lowercased at the end; e.g. 0x0F gives "0f", so a
        // SHA-1 digest gives 40 characters.
        return new String(hexChars).toLowerCase();
    }

    /**
     * encodingChinese String to Url encoding String
     * @param url
     * @return
     */
    public static String encodeUrl(String url){
        // Null or empty input is returned unchanged. URLEncoder uses form encoding, so a space
        // becomes '+'.
        if(!TextUtils.isEmpty(url)) {
            try {
                url = URLEncoder.encode(url, CHARC);
            } catch (UnsupportedEncodingException e) {
                DebugLoger.e("Tag.SfGather", "", e);
            }
        }
        return url;
    }

    /**
     * decoding Url encoding String to Chinese String
     * @param url
     * @return
     */
    public static String decodeUrl(String url){
        // Null or empty input is returned unchanged; on failure the input is also returned as it
        // was.
        if(!TextUtils.isEmpty(url)) {
            try {
                url = URLDecoder.decode(url,CHARC);
            } catch (UnsupportedEncodingException e) {
                DebugLoger.e("Tag.SfGather", "", e);
            }
        }
        return url;
    }

    /**
     * The salted MD5 code is generated based on secret code, device and time
     *
     * @param nowTime
     * @param gather
     * @return
     */
    public static String salty_md5(long nowTime, Gather gather){
        return salty_md5(nowTime,gather.getSecretCode(),gather.getDeviceId());
    }

    /**
     * The salted MD5 code is generated based on secret code, device and time
     *
     * @param nowTime
     * @param secretCode
     * @param device
     * @return
     */
    public static String salty_md5(long nowTime, String secretCode, String device){
        // Returns an empty string on failure, unlike sha1Hash, which returns null.
        String saltyMd5 = "";
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(secretCode.getBytes(CHARC));
            StringBuilder builder = new StringBuilder();
            builder.append(device);
            // digest() resets the MessageDigest, so this computes MD5(secretCode) alone and leaves
            // it ready for the second pass.
            builder.append(SecurityUtils.bytesToHex(messageDigest.digest()));
            builder.append(nowTime);
            // Second pass hashes device + hex(MD5(secretCode)) + nowTime; e.g. device "d1", time
            // 1000 hashes "d1<32 hex chars>1000".
            messageDigest.update(builder.toString().getBytes());
            saltyMd5 = bytesToHex(messageDigest.digest());
        }catch (Exception e) {
            DebugLoger.e("Tag.SfGather","", e);
        }
        return saltyMd5;
    }

}
