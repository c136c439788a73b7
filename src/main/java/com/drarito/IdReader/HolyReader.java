/*
 * Gives one entry point for reading identity and SIM card data over NFC, Bluetooth or USB. Every
 * read, version query, APDU, SIM and device-id call is forwarded to a single ReadCardUtils built
 * in the constructor from the context and server address. USB plug and unplug watching is
 * forwarded to a UsbWatcher. Credentials passed to SetAppidKey go to that same ReadCardUtils.
 * Every public method returns void, so results come back through the listener passed to each call.
 */
package com.drarito.IdReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.drarito.IdReader.usb.OnUsbStateChangedListener;
import com.drarito.IdReader.usb.UsbWatcher;
import com.drarito.IdReader.utils.ReadCardUtils;

public class HolyReader {
    /**
     * 读卡成功
     */
    public final static int RESULT_SUCCESS = 0;
    /**
     * Negative codes are failures. NfcAydAuthenticatorImpl maps this one to
     * Callback.onCardDisconnect.
     */
    public final static int RESULT_CARD_DISCONNECT = -1;
    /**
     * NfcAydAuthenticatorImpl reports this code through Callback.onNfcNetWorkError.
     */
    public final static int RESULT_NETWORK_TIMEOUT = -2;
    /**
     * NfcAydAuthenticatorImpl has no case for this code, so a result of -3 falls into its default
     * branch and is reported as onNfcUnKnownError.
     */
    public final static int RESULT_DEVICE_NOFIND = -3;
    public final static int BLUETOOTH_DEV_NORMAL = 0;//蓝牙设备类型
    public final static int SIM_TYPE_ICCID_SN = 1;//读卡类型
    public final static int SIM_TYPE_WRITE_CARD = 2;  //写卡类型
    public static final int SIM_TYPE_APDU = 0;   //APDU读卡类型
    private static final String TAG = "HolyReader";

    private Context mContext;
    private ReadCardUtils mReadCardUtils;
    /**
     * Created once in the constructor, so startUsbWatcher and stopUsbWatcher always act on the
     * same watcher instance.
     */
    private final UsbWatcher mUsbWatcher;
    private String mTransactionId;
    private String mServerIp;
    private int mServerPort;


    /**
     * 初始化
     *
     * @param mContext
     * @param serverIp
     * @param serverPort
     */
    public HolyReader(Context mContext, String serverIp, int serverPort) {
        this.mContext = mContext;
        this.mServerIp = serverIp;
        this.mServerPort = serverPort;
        // The server address is handed over only here. The fields above keep copies, but this
        // class reads them nowhere else.
        mReadCardUtils = new ReadCardUtils(this.mContext, mServerIp, mServerPort);
        mUsbWatcher = new UsbWatcher(this.mContext);
        Log.d(TAG, "Version:Drarito_2.0.20");
    }

    /**
     * 设置应用和服务器端的APPID和KEY
     *
     * @param appid
     * @param key
     */
    public void SetAppidKey(String appid, String key) {
        if (mReadCardUtils != null)
            mReadCardUtils.SetAppidKey(appid, key);
    }

    /**
     * 获取设备id
     *
     * @param device
     * @throws Exception
     */
    public void getDeviceId(BluetoothDevice device, OnReadCardListener readCardListener) throws Exception {
        mReadCardUtils.DeviceId(device, readCardListener);
    }

    /**
     * 收到nfc，读取卡信息
     *
     * @param transactionId    token
     * @param tagFromIntent    获得nfc的tag信息
     * @param readCardListener 完成回调
     * @throws Exception
     */
    public void nfcReadCard(String transactionId, Intent tagFromIntent, OnReadCardListener readCardListener) throws Exception {
        mReadCardUtils.nfcReadCard(transactionId, tagFromIntent, readCardListener);
    }


    /**
     * 读取卡上的安全id
     *
     * @param transactionId
     * @param device
     * @param readCardListener
     * @param type
     * @throws Exception
     */
    public void bluetoothReadCard(String transactionId, BluetoothDevice device, OnReadCardListener readCardListener, int type) throws Exception {
        // This overload targets one known BluetoothDevice. The overload below is given a
        // BluetoothAdapter instead and passes its int as the last argument.
        mReadCardUtils.bluetoothReadCard(transactionId, device, readCardListener, type);
    }


    /**
     * 通过蓝牙适配器读取卡信息
     *
     * @param bluetoothAdapter
     * @param transactionId
     * @param getUserInfo
     * @param readCardListener
     */
    public void bluetoothReadCard(BluetoothAdapter bluetoothAdapter, String transactionId, OnReadCardListener readCardListener, int getUserInfo) throws Exception {
        mReadCardUtils.bluetoothReadCard(bluetoothAdapter, transactionId, readCardListener, getUserInfo);
    }

    /**
     * 读取U盾中的安全ID
     *
     * @param transactionId
     * @param usbDevice
     * @param readCardListener
     * @throws Exception
     */
    public void usbReadCard(String transactionId, UsbDevice usbDevice, OnReadCardListener readCardListener) throws Exception {
        mReadCardUtils.usbReadCard(transactionId, usbDevice, readCardListener);
    }


    /**
     * USB插拔监听
     *
     * @param usbStateChangedListener
     */
    public void startUsbWatcher(final OnUsbStateChangedListener usbStateChangedListener) {
        // The listener is forwarded as is. Plug events reach it only between this call and
        // stopUsbWatcher.
        mUsbWatcher.start(usbStateChangedListener);
    }

    /**
     * 停止USB插拔监听
     */
    public void stopUsbWatcher() {
        mUsbWatcher.stop();
    }


    /**
     * 获取应用版本
     *
     * @param onAppVerListener
     * @throws Exception
     */
    public void GerAppVer(OnAppVerListener onAppVerListener) throws Exception {
        // Forwards to GetSerAppVer. The version arrives through onAppVerListener, not as a return
        // value.
        mReadCardUtils.GetSerAppVer(onAppVerListener);
    }

    /**
     * APDU读卡
     *
     * @param tranId
     * @param mBluetoothDev
     */
    public void executeAPDU(String tranId, BluetoothDevice mBluetoothDev, OnExecuteAPDUListener onExecuteAPDUListener) throws Exception {
        // The APDU exchange runs against the given Bluetooth device. Its outcome is reported
        // through OnExecuteAPDUListener, the same listener type used by the SIM ICCID/SN read and
        // the SIM write below.
        mReadCardUtils.executeAPDU(tranId, mBluetoothDev, onExecuteAPDUListener);
    }

    /**
     * 读取SIM卡的 ICCID SN
     *
     * @param mBluetoothDev
     * @param onExecuteAPDUListener
     * @throws Exception
     */
    public void getSandIccidSn(BluetoothDevice mBluetoothDev, OnExecuteAPDUListener onExecuteAPDUListener) throws Exception {
        mReadCardUtils.GetSimIccidSn(mBluetoothDev, onExecuteAPDUListener);
    }


    /**
     * 写卡
     *
     * @param simSn
     * @param mBluetoothDev
     * @param onExecuteAPDUListener
     * @throws Exception
     */
    public void writeSimCard(String simSn, BluetoothDevice mBluetoothDev, OnExecuteAPDUListener onExecuteAPDUListener) throws Exception {
        // simSn is passed through unchanged to WriteSimCard, together with the target device.
        mReadCardUtils.WriteSimCard(simSn, mBluetoothDev, onExecuteAPDUListener);
    }


}
