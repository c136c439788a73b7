package com.sf.security.dependence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.security.AESCryption;

import stub.push.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Client (KeyAgreement) and push server (the stand-in's half, on the same ECDH/HKDF/RSA helpers)
 * agree on one AES key; a signature the shipped certificate does not vouch for is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyAgreementTest {

    private static String certificate() throws Exception {
        return KeyAgreement.readInputStreamToString(
                RuntimeEnvironment.getApplication().getAssets().open(PushServer.CERTIFICATE_ID + ".crt"));
    }

    @Test
    public void bothSidesDeriveTheSameKeyFromASignedServerKey() throws Exception {
        PushServer.ServerKeys server = newServer().newServerKeys();
        KeyAgreement client = KeyAgreement.getInstance();
        String clientPub = client.getECDHPublicKey();

        assertTrue(client.checkServerDHPublicKeySignature(server.publicKey, server.signature, certificate()));
        String clientKey = client.getAESPasswordAndSalt(server.publicKey);
        String serverKey = server.passwordAndSalt(clientPub);
        assertEquals(serverKey, clientKey);
        assertEquals(2, clientKey.split("_").length);

        String cipher = new AESCryption(serverKey).encrypt("{\"action\":\"hello\"}");
        assertEquals("{\"action\":\"hello\"}", new AESCryption(clientKey).decrypt(cipher));
    }

    @Test
    public void aSignatureOverAnotherKeyIsRefused() throws Exception {
        PushServer ps = newServer();
        PushServer.ServerKeys a = ps.newServerKeys();
        PushServer.ServerKeys b = ps.newServerKeys();
        assertFalse(KeyAgreement.getInstance().checkServerDHPublicKeySignature(a.publicKey, b.signature, certificate()));
    }

    private PushServer newServer() throws Exception {
        PushServer server = new PushServer(0, 1001);
        server.close();
        return server;
    }
}
