/*
 * Reads identity cards and talks to SIM cards through a native library, using NFC-B, Bluetooth SPP
 * or USB readers. Each public read method builds a transport controller and stores the caller's
 * listener. It then starts a worker thread that passes the server address, a JSON device
 * description and the controller to a native method. Results come back through one of three
 * private OnGetDataListener instances, which parse the bytes into an IdCard, SimCard or string and
 * forward them to the caller's listener. The fields iReadType and iSimType are shared between the
 * calling thread, the worker and these callbacks, so only one operation of each kind should be in
 * flight per instance.
 */
package com.drarito.IdReader.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import com.drarito.IdReader.OnAppVerListener;
import com.drarito.IdReader.OnExecuteAPDUListener;
import com.drarito.IdReader.OnFaceVerifyListener;
import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.controller.SppController;
import com.drarito.IdReader.controller.UsbController;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.domain.SimCard;

import java.util.UUID;

public class ReadCardUtils {
    private static final String TAG = "ReadCardUtils";
    private OnReadCardListener mOnReadCardListener;
    private OnAppVerListener mOnAppVerListener;
    private OnFaceVerifyListener mOnFaceVerifyListener;

    private MonsterReaderThread mMonsterReaderThread;
    private GetSerAppVerThread mGetSerAppVerThread;

    /**
     * Set to 0 just before each success callback; failure paths pass the native result code
     * through unchanged instead.
     */
    private int mResult = -999;
    private Context mContext = null;

    private String mTransactionId;
    private String mServerIp;
    private int mServerPort;

    private UsbController mUsbController;
    /**
     * Selects the SIM operation: 0 raw APDU, 1 read ICCID and SN, 2 write. It is read again inside
     * mOnExecuteAPDUListener when the result arrives, so it must not change while a SIM thread
     * runs.
     */
    private int iSimType = 0;
    /**
     * 0 means a card read delivering an IdCard, 1 means a device id read delivering a String.
     * MonsterReaderThread.run and mOnGetDataListener both read it live, not a copy taken at start.
     */
    private int iReadType = 0;
    private String mAppId = "";
    private String mAppKey = "";

    /**
     * Receives card and device id results from native code and picks the IdCard or String form of
     * onFinish from iReadType.
     */
    private OnGetDataListener mOnGetDataListener = new OnGetDataListener() {

        @Override
        public void onGetData(int result, byte[] data) {
            if (result == 0) {
                if (iReadType == 0) {
                    parseCardInfo(data);
                } else if (iReadType == 1) {
                    mOnReadCardListener.onFinish(result, new String(data));
                }
            } else {
                if (mOnReadCardListener != null) {
                    // The cast to IdCard is needed to choose between the two onFinish overloads,
                    // since a bare null would match both; iReadType 1 gets an empty string
                    // instead.
                    if (iReadType == 0)
                        mOnReadCardListener.onFinish(result, (IdCard) null);
                    else if (iReadType == 1)
                        mOnReadCardListener.onFinish(result, "");
                }
            }
        }

    };

    /**
     * Receives the server app version; on success the bytes are decoded with the platform default
     * charset.
     */
    private OnGetDataListener mOnGetVerListener = new OnGetDataListener() {

        @Override
        public void onGetData(int result, byte[] data) {
            if (result == 0) {
                mResult = 0;
                mOnAppVerListener.onFinish(mResult, new String(data));
            } else {
                if (mOnAppVerListener != null)
                    mOnAppVerListener.onFinish(result, null);
            }
        }

    };
    private OnExecuteAPDUListener mOnAPDUListener;
    private ExecuteAPDUThread mExcuteAPDUThread;
    /**
     * Routes SIM results: types 1 and 2 are parsed into a SimCard by parseSimIccidSn, type 0 is
     * returned as text. Each callback passes iSimType back so the caller can tell the operations
     * apart.
     */
    private OnGetDataListener mOnExecuteAPDUListener = new OnGetDataListener() {

        @Override
        public void onGetData(int result, byte[] data) {
            if (result == 0) {
                mResult = 0;
                if (iSimType == 1 || iSimType == 2)
                    parseSimIccidSn(data);
                else
                    mOnAPDUListener.onFinish(iSimType, mResult, new String(data));
            } else {
                if (mOnAPDUListener != null)
                    mOnAPDUListener.onFinish(iSimType, result, "");
            }
        }

    };

    static {
        // Binds every native method declared below; if the library cannot be found, loading this
        // class fails.
        System.loadLibrary("holy-monster");
    }

    /**
     * Only stores the server address for later reads and version queries; no connection is made
     * here.
     */
    public ReadCardUtils(Context context, String url, int port) {
        mContext = context;
        mServerIp = url;
        mServerPort = port;
    }

    /**
     * Both values are trimmed into the JSON built by GetDeviceInfo, so they must be set before a
     * read starts to be sent; they default to empty strings.
     */
    public void SetAppidKey(String appid, String appkey) {
        mAppId = appid;
        mAppKey = appkey;
    }

    /**
     * Takes the iReadType 1 path: the worker uses the SPP-only constructor and calls getDeviceId,
     * and the result arrives as a String through onFinish.
     */
    public void DeviceId(BluetoothDevice bluetoothDevice,
                         OnReadCardListener mOnReadCardListener) throws Exception {
        iReadType = 1;
        SppController sppController = new SppController(bluetoothDevice);
        mMonsterReaderThread = new MonsterReaderThread(sppController,
                mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    /**
     * Intents whose action is not ACTION_TECH_DISCOVERED are ignored without any callback.
     * NfcB.get returns null when the tag does not support NFC-B.
     */
    public void nfcReadCard(String transactionId, Intent intent,
                            OnReadCardListener mOnReadCardListener) throws Exception {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NfcB nfcB = NfcB.get(tag);
            NfcController mNfcController = new NfcController(nfcB);
            iReadType = 0;
            mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                    mServerPort, transactionId, mNfcController, mOnGetDataListener);
            this.mOnReadCardListener = mOnReadCardListener;
            mMonsterReaderThread.start();
        }
    }

    /**
     * Same as the other nfcReadCard, but the alias is added to the device JSON.
     */
    public void nfcReadCard(String transactionId, String alias, Intent intent,
                            OnReadCardListener mOnReadCardListener) throws Exception {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NfcB nfcB = NfcB.get(tag);
            NfcController mNfcController = new NfcController(nfcB);
            iReadType = 0;
            mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                    mServerPort, transactionId, alias, mNfcController, mOnGetDataListener);
            this.mOnReadCardListener = mOnReadCardListener;
            mMonsterReaderThread.start();
        }
    }

    /**
     * devMode is passed unchanged to the native SPP read. The transaction id is also stored in
     * mTransactionId, where the address-based overload later reads it.
     */
    public void bluetoothReadCard(String transactionId,
                                  BluetoothDevice bluetoothDevice, OnReadCardListener mOnReadCardListener,
                                  int devMode) throws Exception {
        iReadType = 0;
        mTransactionId = transactionId;
        SppController sppController = new SppController(bluetoothDevice);
        mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                mServerPort, mTransactionId, sppController, devMode,
                mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    public void bluetoothReadCard(String transactionId, String alias,
                                  BluetoothDevice bluetoothDevice, OnReadCardListener mOnReadCardListener,
                                  int devMode) throws Exception {
        iReadType = 0;
        mTransactionId = transactionId;
        SppController sppController = new SppController(bluetoothDevice);
        mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                mServerPort, mTransactionId, alias, sppController, devMode,
                mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    /**
     * Takes no transaction id and reuses mTransactionId from an earlier bluetoothReadCard or
     * usbReadCard call. The controller is built from an adapter and address rather than a
     * BluetoothDevice.
     */
    public void bluetoothReadCard(BluetoothAdapter mBluetoothAdapter,
                                  String address, OnReadCardListener mOnReadCardListener,
                                  int devMode) throws Exception {
        iReadType = 0;
        SppController sppController = new SppController(mBluetoothAdapter,
                address);
        mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                mServerPort, mTransactionId, sppController, devMode,
                mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    /**
     * The UsbController is kept in a field, so a later USB read replaces it.
     */
    public void usbReadCard(String transactionId, UsbDevice usbDevice,
                            OnReadCardListener mOnReadCardListener) throws Exception {
        iReadType = 0;
        mTransactionId = transactionId;
        mUsbController = new UsbController(mContext, usbDevice);
        mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                mServerPort, mTransactionId, mUsbController, mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    public void usbReadCard(String transactionId, String alias,
                            UsbDevice usbDevice, OnReadCardListener mOnReadCardListener)
            throws Exception {
        iReadType = 0;
        mTransactionId = transactionId;
        mUsbController = new UsbController(mContext, usbDevice);
        mMonsterReaderThread = new MonsterReaderThread(mServerIp,
                mServerPort, mTransactionId, alias, mUsbController,
                mOnGetDataListener);
        this.mOnReadCardListener = mOnReadCardListener;
        mMonsterReaderThread.start();
    }

    /**
     * The reply arrives through mOnGetVerListener, which forwards it to the listener stored here.
     */
    public void GetSerAppVer(OnAppVerListener mOnAppVerListener)
            throws Exception {

        mGetSerAppVerThread = new GetSerAppVerThread(mServerIp, mServerPort, mOnGetVerListener);
        this.mOnAppVerListener = mOnAppVerListener;
        mGetSerAppVerThread.start();
    }

    private class GetSerAppVerThread extends Thread {
        private String mServerIp;
        private int mServerPort;
        private OnGetDataListener mlistener;

        public GetSerAppVerThread(String serverIp, int port, OnGetDataListener mOnGetVerListener) {
            mServerIp = serverIp;
            mServerPort = port;
            mlistener = mOnGetVerListener;
        }

        @Override
        public void run() {
            // Empty transaction id and alias are passed because GetDeviceInfo trims both and no
            // card read is involved.
            String deviceInfo = GetDeviceInfo("", "");
            GetSerAppVer(mServerIp, mServerPort, deviceInfo, mlistener);
        }

    }

    /**
     * Each constructor sets exactly one controller, and run tries NFC first, then SPP, then USB;
     * with none set and iReadType 0 it does nothing and no callback fires.
     */
    private class MonsterReaderThread extends Thread {

        private String mServerIp;
        private int mServerPort;
        private SppController mSppController = null;
        private NfcController mNfcController = null;
        private UsbController mUsbController = null;
        private String mTransactionId;
        private int mDevMode = 0;
        private OnGetDataListener mlistener;
        private String mAlias = "";

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, NfcController nfcController, OnGetDataListener onGetDataListener) {
            mServerIp = serverIp;
            mServerPort = port;
            mNfcController = nfcController;
            mTransactionId = transId;
            mlistener = onGetDataListener;
        }

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, String alias, NfcController nfcController, OnGetDataListener onGetDataListener) {
            mServerIp = serverIp;
            mServerPort = port;
            mNfcController = nfcController;
            mTransactionId = transId;
            mAlias = alias;
            mlistener = onGetDataListener;
        }

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, SppController sppController, int mode, OnGetDataListener onGetDataListener) {
            mSppController = sppController;
            mDevMode = mode;
            mServerPort = port;
            mServerIp = serverIp;
            mTransactionId = transId;
            mlistener = onGetDataListener;
        }

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, String alias, SppController sppController, int mode, OnGetDataListener onGetDataListener) {
            mSppController = sppController;
            mDevMode = mode;
            mServerPort = port;
            mServerIp = serverIp;
            mTransactionId = transId;
            mAlias = alias;
            mlistener = onGetDataListener;
        }

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, UsbController usbController, OnGetDataListener onGetDataListener) {
            mUsbController = usbController;
            mServerPort = port;
            mServerIp = serverIp;
            mTransactionId = transId;
            mlistener = onGetDataListener;
        }

        public MonsterReaderThread(String serverIp, int port,
                                   String transId, String alias, UsbController usbController, OnGetDataListener onGetDataListener) {
            mUsbController = usbController;
            mServerPort = port;
            mServerIp = serverIp;
            mTransactionId = transId;
            mAlias = alias;
            mlistener = onGetDataListener;
        }

        /**
         * Used only for the device id read, so server address, transaction id and mode stay at
         * their defaults.
         */
        public MonsterReaderThread(SppController sppController, OnGetDataListener onGetDataListener) {
            mSppController = sppController;
            mlistener = onGetDataListener;
        }

        @Override
        public void run() {
            // iReadType belongs to the outer instance and is read when the thread runs. A read
            // method called on this instance before run executes can therefore switch the branch
            // taken.
            if (iReadType == 0) {
                if (mNfcController != null) {
                    String deviceInfo = GetDeviceInfo(mTransactionId, mAlias);
                    startReading(mServerIp, mServerPort, deviceInfo,
                            mNfcController, mlistener);
                } else if (mSppController != null) {
                    String deviceInfo = GetDeviceInfo(mTransactionId, mAlias);
                    startReading(mServerIp, mServerPort, deviceInfo,
                            mSppController, mDevMode, mlistener);
                } else if (mUsbController != null) {
                    String deviceInfo = GetDeviceInfo(mTransactionId, mAlias);
                    startReading(mServerIp, mServerPort, deviceInfo,
                            mUsbController, mlistener);
                }
            } else if (iReadType == 1) {
                getDeviceId(mSppController, mlistener);
            }

        }

    }

    /**
     * These natives are implemented in the loaded library and report back through the listener
     * argument; the worker threads are their only callers here.
     */
    native void startReading(String serverIp, int port, String deviceInfo,
                             NfcController nfcController, OnGetDataListener onGetDataListener);

    native void startReading(String serverIp, int port, String deviceInfo,
                             SppController sppController, int mode, OnGetDataListener onGetDataListener);

    native void startReading(String serverIp, int port, String deviceInfo,
                             UsbController usbController, OnGetDataListener onGetDataListener);

    native void GetSerAppVer(String serverIp, int port, String deviceInfo,
                             OnGetDataListener onGetDataListener);

    native void ExecuteAPDU(String apdu, SppController sppController,
                            OnGetDataListener onGetDataListener);

    native void GetSimIccidSn(SppController sppController,
                              OnGetDataListener onGetDataListener);

    native void WriteSimCard(String apdu, SppController sppController,
                             OnGetDataListener onGetDataListener);

    native void getDeviceId(SppController sppController,
                            OnGetDataListener onGetDataListener);

    /**
     * Decodes the card record from fixed offsets: name is 30 bytes at 9, gender 1 byte at 39,
     * ethnic 4 at 41, birthday 16 at 45, address 70 at 61, number 36 at 131, issuer 30 at 167,
     * then two 16-byte dates at 197 and 213. The 32 bytes at 1296 become hex text. Nothing happens
     * when no card listener is set.
     */
    void parseCardInfo(byte[] buffer) {
        if (mOnReadCardListener != null) {
            IdCard mIdCard = new IdCard();
            mIdCard.setName(IdCardUtils.byteTransform(buffer, 9, 30));
            mIdCard.setGender(IdCardUtils.getGender(buffer[39]));
            mIdCard.setEthnic(IdCardUtils.getEthnic(IdCardUtils.byteTransform(
                    buffer, 41, 4)));
            mIdCard.setBirthday(IdCardUtils
                    .byteTransform(buffer, 45, 16));
            mIdCard.setAddress(IdCardUtils
                    .byteTransform(buffer, 61, 70));
            mIdCard.setNumber(IdCardUtils
                    .byteTransform(buffer, 131, 36));
            mIdCard.setIssuing(IdCardUtils.byteTransform(buffer, 167, 30));
            mIdCard.setIssuingDate(IdCardUtils.byteTransform(buffer, 197, 16));
            mIdCard.setExpiryDate(IdCardUtils.byteTransform(buffer, 213, 16));
            mIdCard.setDn(IdCardUtils.byteArrayToHexStr(buffer, 1296, 32));
            // Records over 3500 bytes carry the photo as base64 text after the hex field; shorter
            // ones hold a raw portrait starting at 265.
            if (buffer.length > 3500) {
                // The length is buffer.length - 1328, which ends at the last byte; for example, a
                // 4000-byte buffer yields 2672 characters from offset 1328.
                String photobase64 = IdCardUtils.byteToString(buffer, 1328, buffer.length - (1296 + 32));
                mIdCard.setBase64(photobase64);
                mIdCard.setPortrait(IdCardUtils.stringtoBitmap(mIdCard.getJpgBase64()));
            } else {
                mIdCard.setPortrait(IdCardUtils.getPortrait(mContext, buffer, 265));
            }
            mResult = 0;
            mOnReadCardListener.onFinish(mResult, mIdCard);
        }
    }

    /**
     * Builds "35" followed by seven digits, each the length modulo 10 of a Build field; a MODEL of
     * length 12 contributes 2. Its hashCode fills the high half of a UUID and the serial's
     * hashCode fills the low half.
     */
    private String getUniquePsuedoID() {
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +

                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +

                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +

                Build.PRODUCT.length() % 10;
        String serial = null;
        try {
            // SERIAL is read by reflection; if that fails for any reason, the fixed string
            // "serial" is used in its place.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            String uuidnew = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            // An int hashCode sign-extends to long, so the first eight hex digits are all 0 or all
            // f. Dropping four characters turns the 36-character UUID text into 32 characters.
            uuidnew = uuidnew.substring(4, uuidnew.length());
            return uuidnew;
        } catch (Exception e) {
            // fall back to a fixed serial when the field can't be read
            serial = "serial";
        }
        String uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        uuid = uuid.substring(4, uuid.length());
        return uuid;
    }

    /**
     * Assembles the JSON by string concatenation, inserting values as-is with no escaping. Both
     * transactionId and alias must be non-null because they are trimmed.
     */
    private String GetDeviceInfo(String transactionId, String alias) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("\"device\":\"" + Build.MODEL.trim() + "\",");
        stringBuffer.append("\"serial\":\"" + Build.SERIAL.trim() + "\",");
        // For aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee, substring(4) and then substring(5) leave
        // "bbbb-cccc-dddd-eeeeeeeeeeee", 27 characters that skip the sign-extended part and the
        // first hyphen.
        stringBuffer.append("\"mac\":\"" + getUniquePsuedoID().substring(5) + "\",");
        stringBuffer.append("\"ip\":\"" + DeviceInfo.getLocalIpAddress() + "\",");
        stringBuffer.append("\"transId\":\"" + transactionId.trim() + "\",");
        stringBuffer.append("\"appid\":\"" + mAppId.trim() + "\",");
        stringBuffer.append("\"appkey\":\"" + mAppKey.trim() + "\",");
        stringBuffer.append("\"alias\":\"" + alias.trim() + "\",");
        stringBuffer.append("\"os\":\"" + Build.VERSION.RELEASE.trim() + "\"}");
        return stringBuffer.toString();
    }

    /**
     * buffer[1] gives the SN length with the SN starting at 2, and buffer[13] gives the ICCID
     * length starting at 14; for example, buffer[13] = 10 selects bytes 14 to 23. The lengths are
     * signed bytes.
     */
    void parseSimIccidSn(byte[] buffer) {
        if (mOnAPDUListener != null) {
            SimCard mSimCard = new SimCard();
            mSimCard.setSn(SimCard.byteTransform(buffer, 2, buffer[1]));
            mSimCard.setIccid(SimCard.byteTransform(buffer, 14, buffer[13]));
            mResult = 0;
            mOnAPDUListener.onFinish(iSimType, mResult, mSimCard);
        }
    }

    /**
     * Type 0 sends the command string as a raw APDU, and the reply reaches the caller as text.
     */
    public void executeAPDU(String cmd, BluetoothDevice mDevice, OnExecuteAPDUListener mOnAPDUListener) throws Exception {
        iSimType = 0;
        SppController mSppController = new SppController(mDevice);
        mExcuteAPDUThread = new ExecuteAPDUThread(iSimType, cmd, mSppController, mOnExecuteAPDUListener);
        this.mOnAPDUListener = mOnAPDUListener;
        mExcuteAPDUThread.start();
    }

    /**
     * An empty command is passed because the native ICCID/SN read takes no APDU.
     */
    public void GetSimIccidSn(BluetoothDevice mDevice, OnExecuteAPDUListener mOnAPDUListener) throws Exception {
        iSimType = 1;
        SppController mSppController = new SppController(mDevice);
        mExcuteAPDUThread = new ExecuteAPDUThread(iSimType, "", mSppController, mOnExecuteAPDUListener);
        this.mOnAPDUListener = mOnAPDUListener;
        mExcuteAPDUThread.start();
    }

    /**
     * Type 2 results also go through parseSimIccidSn, so the reply must use the same
     * length-prefixed layout.
     */
    public void WriteSimCard(String cmd, BluetoothDevice mDevice, OnExecuteAPDUListener mOnAPDUListener) throws Exception {
        iSimType = 2;
        SppController mSppController = new SppController(mDevice);
        mExcuteAPDUThread = new ExecuteAPDUThread(iSimType, cmd, mSppController, mOnExecuteAPDUListener);
        this.mOnAPDUListener = mOnAPDUListener;
        mExcuteAPDUThread.start();
    }

    /**
     * Unlike MonsterReaderThread, the operation type is copied at construction. The callback,
     * however, still reads the live iSimType.
     */
    private class ExecuteAPDUThread extends Thread {

        private String mServerIp;
        private SppController mSppController = null;
        private String apdu;
        private OnGetDataListener mlistener;
        private int uiType = 0;

        public ExecuteAPDUThread(int uiType, String apduCmd, SppController sppController, OnGetDataListener onGetDataListener) {
            this.uiType = uiType;
            apdu = apduCmd;
            mSppController = sppController;
            mlistener = onGetDataListener;
        }

        /**
         * uiType keeps its default of 0, so this form always runs ExecuteAPDU.
         */
        public ExecuteAPDUThread(String apduCmd, SppController sppController, OnGetDataListener onGetDataListener) {
            apdu = apduCmd;
            mSppController = sppController;
            mlistener = onGetDataListener;
        }

        @Override
        public void run() {
            // Any other type falls through without a native call, so the listener is never called.
            switch (uiType) {
                case 0:
                    ExecuteAPDU(apdu, mSppController, mlistener);
                    break;
                case 1:
                    GetSimIccidSn(mSppController, mlistener);
                    break;
                case 2:
                    WriteSimCard(apdu, mSppController, mlistener);
                    break;
            }

        }

    }
}
