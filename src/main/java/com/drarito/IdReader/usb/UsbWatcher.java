/*
 * Registers one broadcast receiver for the USB attach and detach actions and forwards each event,
 * with its device, to a single listener. start calls stop first, so at most one registration of
 * mReceiver exists at a time. stop clears the listener and unregisters only while a registration
 * is active, so calling it twice or before start does nothing extra.
 */
package com.drarito.IdReader.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * 监听USB设备插拔，转给OnUsbStateChangedListener
 */
public class UsbWatcher {
    private final Context mContext;
    private OnUsbStateChangedListener mListener;
    /**
     * True exactly while mReceiver is registered; unregistering a receiver that is not registered
     * would throw IllegalArgumentException.
     */
    private boolean mStarted;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once into a local so a concurrent stop that sets the field to null cannot hit
            // between the check and the call.
            OnUsbStateChangedListener listener = mListener;
            if (listener != null) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Any action other than ATTACHED is reported as false, meaning detached; the
                // filter admits only these two actions.
                listener.onUsbStateChanged(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()), device);
            }
        }
    };

    public UsbWatcher(Context context) {
        mContext = context;
    }

    public void start(OnUsbStateChangedListener listener) {
        stop();
        mListener = listener;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        mStarted = true;
    }

    public void stop() {
        mListener = null;
        if (mStarted) {
            mStarted = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
