/*
 * Request payload carrying a single NFC UUID, mapped by RequestUtils to "Nfc_Query_Service";
 * toString renders it as "nfcUuid=<value>" for logging.
 */
package com.valbevel.idss.comm.businesssupport.api.request;

import com.valbevel.idss.comm.businesssupport.api.MsgContent;

/**
 * Description: NFC 卡 UUID 查询的请求内容 <br>
 */
public class IdCardUUIDContent implements MsgContent {
    private String nfcUuid;

    public IdCardUUIDContent(String nfcUuid) {
        this.nfcUuid = nfcUuid;
    }

    @Override
    public String toString() {
        return "nfcUuid=" + nfcUuid;
    }
}
