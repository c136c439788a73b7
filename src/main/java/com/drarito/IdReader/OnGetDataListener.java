/*
 * Single-method callback through which the card library hands back a result code and raw bytes.
 */
package com.drarito.IdReader;

/**
 * 底层读卡库回传数据，result为0时data有效
 */
public interface OnGetDataListener {
    void onGetData(int result, byte[] data);
}
