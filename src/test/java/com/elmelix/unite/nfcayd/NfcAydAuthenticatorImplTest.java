package com.elmelix.unite.nfcayd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.drarito.IdReader.domain.IdCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.reader.ShadowReadCardUtils;

@RunWith(RobolectricTestRunner.class)
public class NfcAydAuthenticatorImplTest {

    /** A host screen as the authenticator expects one: it forwards its lifecycle and gets the results. */
    public static class HostActivity extends Activity implements NfcAydAuthenticator.Callback {
        IdCard card;
        String token;

        @Override
        public void onNfcNetWorkError() {
        }

        @Override
        public void onNfcNotReady() {
        }

        @Override
        public void onNfcUnKnownError() {
        }

        @Override
        public void onCardDisconnect() {
        }

        @Override
        public void onNfcSuccess(IdCard idCard, String token) {
            this.card = idCard;
            this.token = token;
        }
    }

    @Test
    public void cardTappedWhileVisibleIsReadAndReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        NfcAydAuthenticatorImpl authenticator = new NfcAydAuthenticatorImpl(host, "127.0.0.1", 18084, "appId", "appKey");
        authenticator.onViewVisible();

        ShadowReadCardUtils.handCard("李娜", "2", "01", "19900315", "深圳市福田区深南大道1号",
                "440304199003155679", "深圳市公安局福田分局", "20150101", "20350101");
        authenticator.onReady(ShadowReadCardUtils.tapIntent());
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (host.card == null && System.currentTimeMillis() < deadline);

        assertNotNull(host.card);
        assertEquals("李娜", host.card.getName());
        assertEquals("女", host.card.getGender());
        assertEquals("440304199003155679", host.card.getNumber());
        assertEquals("", host.token);
    }
}
