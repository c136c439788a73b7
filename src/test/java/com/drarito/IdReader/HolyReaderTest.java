package com.drarito.IdReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.util.Base64;

import com.drarito.IdReader.domain.IdCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stub.reader.ShadowReadCardUtils;

@RunWith(RobolectricTestRunner.class)
public class HolyReaderTest {

    @Test
    public void nfcReadCardAfterAReaderIdQueryDecodesTheCardRecordWithItsPhoto() throws Exception {
        HolyReader reader = new HolyReader(RuntimeEnvironment.getApplication(), "127.0.0.1", 18084);
        reader.SetAppidKey("app", "key");
        byte[] jpg = new byte[3000];
        new Random(7).nextBytes(jpg);
        String photo = Base64.encodeToString(jpg, Base64.NO_WRAP);
        ShadowReadCardUtils.handCard("张伟", "1", "03", "19800101", "北京市朝阳区建国路1号",
                "110105198001011238", "北京市公安局朝阳分局", "20100101", "20300101", photo);

        final CountDownLatch idDone = new CountDownLatch(1);
        reader.getDeviceId(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"),
                new OnReadCardListener() {
                    @Override
                    public void onFinish(int code, IdCard idCard) {
                    }

                    @Override
                    public void onFinish(int code, String data) {
                        idDone.countDown();
                    }
                });
        assertTrue(idDone.await(10, TimeUnit.SECONDS));

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger result = new AtomicInteger(99);
        final AtomicReference<IdCard> card = new AtomicReference<>();
        reader.nfcReadCard("", ShadowReadCardUtils.tapIntent(), new OnReadCardListener() {
            @Override
            public void onFinish(int code, IdCard idCard) {
                result.set(code);
                card.set(idCard);
                done.countDown();
            }

            @Override
            public void onFinish(int code, String data) {
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(HolyReader.RESULT_SUCCESS, result.get());
        IdCard idCard = card.get();
        assertEquals("张伟", idCard.getName());
        assertEquals("男", idCard.getGender());
        assertEquals("回", idCard.getEthnic());
        assertEquals("19800101", idCard.getBirthday());
        assertEquals("北京市朝阳区建国路1号", idCard.getAddress());
        assertEquals("110105198001011238", idCard.getNumber());
        assertEquals("北京市公安局朝阳分局", idCard.getIssuing());
        assertEquals("20100101", idCard.getIssuingDate());
        assertEquals("20300101", idCard.getExpiryDate());
        assertEquals(photo, idCard.getJpgBase64());
    }
}
