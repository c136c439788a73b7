package com.sf.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sf.db.push.PushMsgBean;

import host.push.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The long connection comes back after the server drops the socket: the client reconnects with its
 * channel id, agrees a new key, the server resends the unconfirmed message (which the client does
 * not hand to the app twice) and new pushes decrypt with the new key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReconnectTest {

    PushHost host;

    @Before
    public void setUp() throws Exception {
        host = new PushHost(new PushServer(0, 1001));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void reconnectsAfterTheServerDropsTheSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.startPushChannel(app);
        TcpManager.getInstance().pushBindAlias("courier-7");
        assertTrue(host.awaitResponse(1).isSuccess());

        long unread = host.server.push("courier-7", (byte) 1, "first");
        assertEquals(unread, host.awaitPush().getMessageId());

        host.server.dropConnections();
        assertTrue(host.server.awaitLog("start-resend: 1 unconfirmed message(s)", 20000));

        long later = host.server.push("courier-7", (byte) 11, "after reconnect");
        PushMsgBean msg = host.awaitPush();
        assertEquals(later, msg.getMessageId());
        assertEquals("after reconnect", msg.getContent());
        for (Intent i : host.broadcasts) {
            assertTrue("resent message broadcast again", !"com_sf_tcp_push_action".equals(i.getAction()));
        }

        TcpManager.getInstance().pushConfirm(unread);
        assertEquals(3, host.server.awaitConfirm(unread, 10000));
    }
}
