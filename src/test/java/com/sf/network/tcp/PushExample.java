package com.sf.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.sf.db.push.PushMsgBean;

import stub.push.PushServer;
import stub.log.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/**
 * The push SDK example (README): the app opens the long connection with TcpManager, starts push,
 * binds an alias and tags, receives a pushed app message on com_sf_tcp_push_action and confirms
 * it; the push server stand-in logs the confirm. Then the server's upload-log command makes the SDK
 * zip its own log files and post them to the log server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushExample {

    static final String ALIAS = "courier-1001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    PushHost host;
    LogServer logServer;
    int logPort;

    @Before
    public void setUp() throws Exception {
        host = new PushHost(new PushServer(0, 1001));
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        logPort = probe.getLocalPort();
        probe.close();
        logServer = new LogServer(logPort, "push-log-secret", tmp.newFolder("logs")).start();
    }

    @After
    public void tearDown() {
        host.stop();
        logServer.stop();
    }

    @Test
    public void pushMessageIsReceivedAndConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK writes its log files only with the storage permission
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

        // server command: upload the push SDK's logs (module SF_TEC) of the last day
        long now = System.currentTimeMillis();
        JSONObject upload = new JSONObject()
                .put("url", "http://127.0.0.1:" + logPort + LogServer.PATH)
                .put("module", "SF_TEC")
                .put("tag", ALIAS)
                .put("appSecrect", "push-log-secret")
                .put("startTime", now - 24 * 3600 * 1000L)
                .put("endTime", now + 3600 * 1000L);
        long command = host.server.push(ALIAS, (byte) 0,
                new JSONObject().put("action", "upload-log").put("content", upload.toString()).toString());
        assertEquals(2, host.server.awaitConfirm(command, 10000));
        for (int i = 0; i < 200 && logServer.stored().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<File> stored = logServer.stored();
        System.out.println("[example] log server stored " + stored);
        assertTrue(stored.get(0).getPath().contains(ALIAS + "/SF_TEC/"));
    }
}
