/*
 * Wraps an NfcB tag handle, which is set once in the constructor and kept final.
 */
package com.drarito.IdReader.controller;

import android.nfc.tech.NfcB;

/**
 * NFC-B通道，交给底层读卡库收发卡片指令
 */
public class NfcController {
    private final NfcB mNfcB;

    public NfcController(NfcB nfcB) {
        mNfcB = nfcB;
    }
}
