package com.sf.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
 * The push SDK example (README): the app opens the long connection with TcpManager, starts push,
 * binds an alias and tags, receives a pushed app message on com_sf_tcp_push_action and confirms
 * it; the push server stand-in logs the confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushExample {

    static final String ALIAS = "courier-1001";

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
    public void pushMessageIsReceivedAndConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.startPushChannel(app);

        TcpManager.getInstance().pushStart();
        TcpManager.getInstance().pushBindAlias(ALIAS);
        TcpManager.getInstance().pushBindTags("idss,courier");
        assertTrue(host.awaitResponse(2).isSuccess());
        assertTrue(host.awaitResponse(1).isSuccess());
        assertTrue(host.awaitResponse(0).isSuccess());
        assertTrue(TcpManager.getInstance().isStart());

        String order = "{\"title\":\"New order\",\"waybillNo\":\"SF1234567890\"}";
        long id = host.server.push(ALIAS, (byte) 1, order);
        PushMsgBean msg = host.awaitPush();
        System.out.println("[example] received " + msg);
        assertEquals(id, msg.getMessageId());
        assertEquals(order, msg.getContent());

        TcpManager.getInstance().pushConfirm(msg.getMessageId());
        assertEquals(3, host.server.awaitConfirm(id, 10000));
    }
}
