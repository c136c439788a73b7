/*
 * Stand-in for the ID-card reader's native library (libholy-monster.so), the card in the NFC field
 * and the decode server behind it (a device and a vendor server, not rebuilt): the library is not
 * loaded, and an NFC read reports the card the run hands it with handCard, as the fixed-offset
 * record ReadCardUtils.parseCardInfo decodes; with no card in the field it reports
 * RESULT_CARD_DISCONNECT. Registered as a Robolectric shadow in robolectric.properties.
 */
package stub.reader;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.utils.ReadCardUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(ReadCardUtils.class)
public class ShadowReadCardUtils {
    private static byte[] sRecord;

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

    @Implementation
    protected void startReading(String serverIp, int port, String deviceInfo,
                                NfcController nfcController, OnGetDataListener listener) {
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
}
