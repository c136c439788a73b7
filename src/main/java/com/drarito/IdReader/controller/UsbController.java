/*
 * Keeps the Context and UsbDevice of a USB card reader, both fixed at construction, for talking to
 * that reader.
 */
package com.drarito.IdReader.controller;

import android.content.Context;
import android.hardware.usb.UsbDevice;

/**
 * USB读卡器通道，交给底层读卡库收发指令
 */
public class UsbController {
    private final Context mContext;
    private final UsbDevice mUsbDevice;

    public UsbController(Context context, UsbDevice usbDevice) {
        mContext = context;
        mUsbDevice = usbDevice;
    }
}
