/*
 * Wraps the Bluetooth device of an SPP card reader. The second constructor first resolves an
 * address string to that device through the adapter and then delegates to the first.
 */
package com.drarito.IdReader.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙SPP读卡器通道，交给底层读卡库收发指令
 */
public class SppController {
    private final BluetoothDevice mDevice;

    public SppController(BluetoothDevice device) {
        mDevice = device;
    }

    public SppController(BluetoothAdapter adapter, String address) {
        this(adapter.getRemoteDevice(address));
    }
}
