/*
 * Callback reporting whether a USB device was attached (true) or detached (false), together with
 * the device.
 */
package com.drarito.IdReader.usb;

import android.hardware.usb.UsbDevice;

/**
 * USB读卡器插拔回调
 */
public interface OnUsbStateChangedListener {
    void onUsbStateChanged(boolean attached, UsbDevice usbDevice);
}
