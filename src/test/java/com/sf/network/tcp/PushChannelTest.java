/*
 * Runs the push SDK against a local PushServer, with PushHost resetting the SDK's singletons and
 * hosting SfPushService before each test. The heartbeat test reads and fires the alarm through
 * Robolectric's ShadowAlarmManager, then waits for the server log to show a ping answered. The
 * reconnect test consumes the collected broadcasts in order. The last test writes an old database
 * by hand and opens it through SfDatabaseHelper.
 */
package com.sf.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.sf.db.DbConstans;
import com.sf.db.SfDatabaseHelper;
import com.sf.db.push.PushMsgBean;
import com.sf.db.push.PushMsgTable;

import stub.push.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The long connection: the heartbeat alarm probes the server, and after the server drops the socket
 * the client reconnects with its channel id, agrees a new key, the server resends the unconfirmed
 * message (which the client does not hand to the app twice) and new pushes decrypt with the new key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushChannelTest {

    PushHost host;

    @Before
    public void setUp() throws Exception {
        host = new PushHost(new PushServer(0, 1001));
    }

    @After
    public void tearDown() {
        // Destroys the service if one was created and closes the server, so no connection carries
        // over to the next test.
        host.stop();
    }

    @Test
    public void heartbeatAlarmProbesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.startPushChannel(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, heartbeat.type);
        // the smart heartbeat starts between 4.5 and 15 minutes
        long delay = heartbeat.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("heartbeat in " + delay + " ms", delay >= 270000 && delay <= 900000);

        // await runs the main looper until the server log shows the ping answered, and fails after
        // 10 s.
        alarms.fireAlarm(heartbeat);
        PushHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.getLog().contains("PINGREQ -> PINGRESP");
            }
        }, 10000);
        // the next beat is scheduled again
        assertTrue(alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void reconnectsAfterTheServerDropsTheSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.startPushChannel(app);
        // The bind must be answered by a successful response of type 1 before any push to this
        // alias is sent.
        TcpManager.getInstance().pushBindAlias("courier-7");
        assertTrue(host.awaitResponse(1).isSuccess());

        // The server returns the message id. This message is delivered once and left unconfirmed
        // until the end of the test.
        long unread = host.server.push("courier-7", (byte) 1, "first");
        assertEquals(unread, host.awaitPush().getMessageId());

        host.server.dropConnections();
        // Waits up to 20 s for the server to log that the reconnected channel had one unconfirmed
        // message to resend.
        assertTrue(host.server.awaitLog("start-resend: 1 unconfirmed message(s)", 20000));

        long later = host.server.push("courier-7", (byte) 11, "after reconnect");
        PushMsgBean msg = host.awaitPush();
        assertEquals(later, msg.getMessageId());
        assertEquals("after reconnect", msg.getContent());
        // Each awaitPush removes the broadcast it returns, so any push broadcast still in the list
        // would be a message handed to the app again.
        for (Intent i : host.broadcasts) {
            assertTrue("resent message broadcast again", !"com_sf_tcp_push_action".equals(i.getAction()));
        }

        TcpManager.getInstance().pushConfirm(unread);
        assertEquals(3, host.server.awaitConfirm(unread, 10000));
    }

    @Test
    public void aMessageStoreOlderThanVersion8GainsItsReceiveDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the helper's cached instance, so that getInstance opens the database file anew
        // instead of reusing one from an earlier test.
        Field instance = SfDatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Writes the old layout, msg_status without the receive-date column and marked version 7,
        // so that opening it through the helper has to upgrade it.
        SQLiteDatabase old = app.openOrCreateDatabase(DbConstans.DB_NAME, 0, null);
        old.execSQL("CREATE TABLE msg_status (id INTEGER PRIMARY KEY AUTOINCREMENT, messageId text,"
                + " channelId text, is_app number, is_confirm number)");
        old.setVersion(7);
        old.close();
        Cursor cursor = SfDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT * FROM msg_status", null);
        // getColumnIndex returns -1 for a missing column, so a value of 0 or more shows the column
        // was added.
        assertTrue(cursor.getColumnIndex(PushMsgTable.RECV_DATE) >= 0);
        cursor.close();
    }
}
