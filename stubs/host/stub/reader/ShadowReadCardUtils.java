/*
 * Stand-in for the ID-card reader's native library (libholy-monster.so), the readers (NFC,
 * Bluetooth, USB), the card and the SIM in them, and the decode server behind them (devices and a
 * vendor server, not rebuilt): the library is not loaded. A read on any transport reports the card
 * the run hands it with handCard, as the fixed-offset record ReadCardUtils.parseCardInfo decodes;
 * with no card it reports RESULT_CARD_DISCONNECT. The reader id is the Bluetooth device's address,
 * the server version is this stand-in's setting (setServerVersion; unset, the server does not
 * answer), and the SIM calls act on the SIM the run hands it with handSim. Registered as a
 * Robolectric shadow in robolectric.properties.
 */
package stub.reader;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.controller.SppController;
import com.drarito.IdReader.controller.UsbController;
import com.drarito.IdReader.utils.ReadCardUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(ReadCardUtils.class)
public class ShadowReadCardUtils {
    private static byte[] sRecord;
    private static String sServerVersion;
    private static String sSimSn;
    private static String sSimIccid;
    private static String sSimApduResponse;

    /**
     * Puts a card in the field: its text fields go UCS-2LE, space-padded, at the record's offsets;
     * genderCode is "1"/"2", ethnicCode the GB 3304 code ("01").
     */
    public static void handCard(String name, String genderCode, String ethnicCode, String birthday,
                                String address, String number, String issuing,
                                String issuingDate, String expiryDate) {
        handCard(name, genderCode, ethnicCode, birthday, address, number, issuing, issuingDate, expiryDate, null);
    }

    /** As above, for a card whose photo the server sends as JPEG base64 text after the DN (offset 1328). */
    public static synchronized void handCard(String name, String genderCode, String ethnicCode, String birthday,
                                             String address, String number, String issuing,
                                             String issuingDate, String expiryDate, String jpgBase64) {
        byte[] photo = jpgBase64 == null ? new byte[0] : jpgBase64.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[1328 + photo.length];
        System.arraycopy(photo, 0, record, 1328, photo.length);
        put(record, 9, 30, name);
        put(record, 39, 2, genderCode);
        put(record, 41, 4, ethnicCode);
        put(record, 45, 16, birthday);
        put(record, 61, 70, address);
        put(record, 131, 36, number);
        put(record, 167, 30, issuing);
        put(record, 197, 16, issuingDate);
        put(record, 213, 16, expiryDate);
        sRecord = record;
    }

    /** The intent the system's NFC dispatch delivers when an NFC-B card is tapped. */
    public static Intent tapIntent() {
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B},
                new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static void put(byte[] record, int offset, int length, String text) {
        byte[] padded = new byte[length];
        for (int i = 0; i < length; i += 2) {
            padded[i] = ' ';
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(bytes, 0, padded, 0, Math.min(bytes.length, length));
        System.arraycopy(padded, 0, record, offset, length);
    }

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("holy-monster") is skipped: the library is this stand-in.
    }

    /** The decode server's version that GetSerAppVer reports; null: the server does not answer. */
    public static synchronized void setServerVersion(String version) {
        sServerVersion = version;
    }

    /** Puts a SIM in the Bluetooth reader: its SN and ICCID, and its response to an APDU. */
    public static synchronized void handSim(String sn, String iccid, String apduResponse) {
        sSimSn = sn;
        sSimIccid = iccid;
        sSimApduResponse = apduResponse;
    }

    @Implementation
    protected void startReading(String serverIp, int port, String deviceInfo,
                                NfcController nfcController, OnGetDataListener listener) {
        reportCard(listener);
    }

    @Implementation
    protected void startReading(String serverIp, int port, String deviceInfo,
                                SppController sppController, int mode, OnGetDataListener listener) {
        reportCard(listener);
    }

    @Implementation
    protected void startReading(String serverIp, int port, String deviceInfo,
                                UsbController usbController, OnGetDataListener listener) {
        reportCard(listener);
    }

    private static void reportCard(OnGetDataListener listener) {
        byte[] record;
        synchronized (ShadowReadCardUtils.class) {
            record = sRecord;
            sRecord = null;
        }
        if (record == null) {
            listener.onGetData(HolyReader.RESULT_CARD_DISCONNECT, null);
        } else {
            listener.onGetData(HolyReader.RESULT_SUCCESS, Arrays.copyOf(record, record.length));
        }
    }

    @Implementation
    protected void getDeviceId(SppController sppController, OnGetDataListener listener) {
        BluetoothDevice device = ReflectionHelpers.getField(sppController, "mDevice");
        listener.onGetData(HolyReader.RESULT_SUCCESS, device.getAddress().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void GetSerAppVer(String serverIp, int port, String deviceInfo, OnGetDataListener listener) {
        String version;
        synchronized (ShadowReadCardUtils.class) {
            version = sServerVersion;
        }
        if (version == null) {
            listener.onGetData(HolyReader.RESULT_NETWORK_TIMEOUT, null);
        } else {
            listener.onGetData(HolyReader.RESULT_SUCCESS, version.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Implementation
    protected void ExecuteAPDU(String apdu, SppController sppController, OnGetDataListener listener) {
        String response;
        synchronized (ShadowReadCardUtils.class) {
            response = sSimSn == null ? null : sSimApduResponse;
        }
        if (response == null) {
            listener.onGetData(HolyReader.RESULT_CARD_DISCONNECT, null);
        } else {
            listener.onGetData(HolyReader.RESULT_SUCCESS, response.getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Implementation
    protected void GetSimIccidSn(SppController sppController, OnGetDataListener listener) {
        reportSim(listener);
    }

    @Implementation
    protected void WriteSimCard(String apdu, SppController sppController, OnGetDataListener listener) {
        synchronized (ShadowReadCardUtils.class) {
            if (sSimSn != null) {
                sSimSn = apdu;
            }
        }
        reportSim(listener);
    }

    /** SN and ICCID as ReadCardUtils.parseSimIccidSn reads them: [1] SN length, SN from 2; [13] ICCID length, ICCID from 14. */
    private static void reportSim(OnGetDataListener listener) {
        String simSn;
        String simIccid;
        synchronized (ShadowReadCardUtils.class) {
            simSn = sSimSn;
            simIccid = sSimIccid;
        }
        if (simSn == null) {
            listener.onGetData(HolyReader.RESULT_CARD_DISCONNECT, null);
            return;
        }
        byte[] sn = simSn.getBytes(StandardCharsets.US_ASCII);
        byte[] iccid = simIccid.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[14 + iccid.length];
        record[1] = (byte) Math.min(sn.length, 11);
        System.arraycopy(sn, 0, record, 2, record[1]);
        record[13] = (byte) iccid.length;
        System.arraycopy(iccid, 0, record, 14, iccid.length);
        listener.onGetData(HolyReader.RESULT_SUCCESS, record);
    }
}
