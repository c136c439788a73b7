/*
 * Holds a SIM card's SN and ICCID, with a helper that turns the reader's ASCII bytes into trimmed
 * text.
 */
package com.drarito.IdReader.domain;

import java.nio.charset.StandardCharsets;

/**
 * SIM卡的SN和ICCID
 */
public class SimCard {
    private String sn;
    private String iccid;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    /**
     * 读卡器回传的SN/ICCID为ASCII文本
     */
    public static String byteTransform(byte[] buffer, int offset, int length) {
        // trim drops surrounding spaces and control characters, so a padded field such as "1234  "
        // yields "1234".
        return new String(buffer, offset, length, StandardCharsets.US_ASCII).trim();
    }
}
