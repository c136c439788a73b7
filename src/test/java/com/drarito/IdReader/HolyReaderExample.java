package com.drarito.IdReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.domain.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.reader.ShadowReadCardUtils;

/**
 * Example of the ID-card reader SDK's Bluetooth, USB, reader-id, server-version and SIM calls
 * through HolyReader, against the reader stand-in (ShadowReadCardUtils). Run with:
 * mvn -B -ntp test -Dtest=HolyReaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class HolyReaderExample {

    private static final String READER_ADDRESS = "00:11:22:AA:BB:CC";

    /** Collects what the SDK's listeners report, one line each. */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final OnReadCardListener cardListener = new OnReadCardListener() {
        @Override
        public void onFinish(int result, IdCard idCard) {
            results.add(result + " " + (idCard == null ? "no card" : idCard.getName() + " " + idCard.getNumber()));
        }

        @Override
        public void onFinish(int result, String data) {
            results.add(result + " " + data);
        }
    };

    private final OnExecuteAPDUListener simListener = new OnExecuteAPDUListener() {
        @Override
        public void onFinish(int simType, int result, String data) {
            results.add(simType + " " + result + " " + data);
        }

        @Override
        public void onFinish(int simType, int result, SimCard simCard) {
            results.add(simType + " " + result + " SN " + ReflectionHelpers.getField(simCard, "sn")
                    + " ICCID " + ReflectionHelpers.getField(simCard, "iccid"));
        }
    };

    private String next(String call) throws InterruptedException {
        String result = results.poll(10, TimeUnit.SECONDS);
        System.out.println("[reader] " + call + " -> " + result);
        return result;
    }

    @Test
    public void readerCallsReturnThroughTheStandIn() throws Exception {
        HolyReader reader = new HolyReader(RuntimeEnvironment.getApplication(), "127.0.0.1", 18084);
        reader.SetAppidKey("app", "key");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(READER_ADDRESS);

        ShadowReadCardUtils.handCard("李娜", "2", "01", "19900202", "上海市浦东新区世纪大道2号",
                "310115199002021240", "上海市公安局浦东分局", "20150202", "20350202");
        reader.bluetoothReadCard("tx-bt-1", device, cardListener, HolyReader.BLUETOOTH_DEV_NORMAL);
        assertEquals("0 李娜 310115199002021240", next("bluetoothReadCard(device)"));
        // no card on the reader now
        reader.bluetoothReadCard(adapter, READER_ADDRESS, cardListener, HolyReader.BLUETOOTH_DEV_NORMAL);
        assertEquals(HolyReader.RESULT_CARD_DISCONNECT + " no card", next("bluetoothReadCard(adapter)"));

        ShadowReadCardUtils.handCard("王强", "1", "01", "19850505", "广州市天河区体育西路5号",
                "440106198505051234", "广州市公安局天河分局", "20160505", "20360505");
        reader.usbReadCard("tx-usb-1", Shadow.newInstanceOf(UsbDevice.class), cardListener);
        assertEquals("0 王强 440106198505051234", next("usbReadCard"));

        ShadowReadCardUtils.setServerVersion("decode-server 2.1.0");
        reader.GerAppVer(new OnAppVerListener() {
            @Override
            public void onFinish(int result, String ver) {
                results.add(result + " " + ver);
            }
        });
        assertEquals("0 decode-server 2.1.0", next("GerAppVer"));

        ShadowReadCardUtils.handSim("SN0012345", "89860012345678901234", "9000");
        reader.executeAPDU("00A4040000", device, simListener);
        assertEquals(HolyReader.SIM_TYPE_APDU + " 0 9000", next("executeAPDU"));
        reader.getSandIccidSn(device, simListener);
        assertEquals(HolyReader.SIM_TYPE_ICCID_SN + " 0 SN SN0012345 ICCID 89860012345678901234", next("getSandIccidSn"));
        reader.writeSimCard("SN0099999", device, simListener);
        assertEquals(HolyReader.SIM_TYPE_WRITE_CARD + " 0 SN SN0099999 ICCID 89860012345678901234", next("writeSimCard"));

        reader.getDeviceId(device, cardListener);
        assertEquals("0 " + READER_ADDRESS, next("getDeviceId"));
        assertTrue(results.isEmpty());
    }
}
