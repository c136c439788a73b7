/*
 * Lets tests run the push SDK inside one JVM. startProcessAfresh clears the SDK's static
 * singletons by reflection. startPushChannel then registers a receiver that fills the shared
 * broadcasts list, creates SfPushService with Robolectric, and answers the SDK's startService and
 * bindService by hand. It returns after the server sees a connection, a network status arrives and
 * the SDK's check ends. The await helpers poll the broadcasts list while running the main looper,
 * and each removes the broadcast it matches, so later waits see only newer ones. stop is meant to
 * run after each test.
 */
package com.sf.network.tcp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sf.SfInitConfig;
import com.sf.db.push.PushMsgBean;
import com.sf.db.push.PushResponseBean;
import com.sf.andlib.log.FileLogFactory;
import com.sf.andlib.log.db.DBHelper;
import com.sf.andlib.log.db.LogUploadDao;
import com.sf.andlib.log.upload.LogFileUploadHelper;
import com.sf.db.SfDatabaseHelper;
import com.sf.db.config.ConfigDataDao;
import com.sf.db.push.PushMsgDao;
import com.sf.network.tcp.address.HostManagerProxy;
import com.sf.network.tcp.service.SfPushService;
import com.sf.network.tcp.service.TcpServiceWrapper;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.HeartBeatUtil;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;

import stub.push.PushServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: plays the Android host's part for the push SDK (creates, starts and binds
 * SfPushService when the SDK asks) and collects the SDK's broadcasts.
 */
class PushHost {

    final PushServer server;
    SfPushService service;
    /**
     * Iteration over a CopyOnWriteArrayList walks a snapshot, so removing a matched intent, or a
     * new broadcast arriving during a loop, does not disturb it.
     */
    final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

    PushHost(PushServer server) {
        this.server = server;
    }

    void stop() {
        // service stays null until startPushChannel has created it.
        if (service != null) {
            service.onDestroy();
        }
        server.close();
    }

    /**
     * The SDKs keep process singletons (a new process on a device): start them afresh for this
     * test's Application.
     */
    static void startProcessAfresh() throws Exception {
        // Each row holds a class, a static field name and the value to set. Every value here is
        // null, so every listed field is cleared.
        Object[][] statics = {
                {TcpManager.class, "sInstance", null},
                {TcpServiceWrapper.class, "instance", null},
                {TcpUtil.class, "sTcpQueue", null},
                {TcpUtil.class, "sDataHandler", null},
                {TcpUtil.class, "sContext", null},
                {TcpUtil.class, "sNetworkConnectChangedReceiver", null},
                {TcpUtil.class, "sScreenBroadcastReceiver", null},
                {ChannelIdUtils.class, "sChannelID", null},
                {ChannelIdUtils.class, "sAlias", null},
                {ChannelIdUtils.class, "sValidateKeyMsg", null},
                {ChannelIdUtils.class, "sEncrtyAes", null},
                {PushMsgDao.class, "mPushDao", null},
                {ConfigDataDao.class, "sInstance", null},
                {SfDatabaseHelper.class, "sInstance", null},
                {FileLogFactory.class, "sInstance", null},
                {LogFileUploadHelper.class, "helper", null},
                {LogUploadDao.class, "instance", null},
                {DBHelper.class, "sInstance", null},
                {HostManagerProxy.class, "sHostManagerProxy", null},
                {Channel.class, "sQueue", null},
        };
        // getDeclaredField throws NoSuchFieldException when a name no longer matches a field, so
        // renaming one of these fields in the SDK makes every test fail here.
        for (Object[] f : statics) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // The address constants are cleared as well, so that no address from an earlier test
        // remains.
        TcpConstants.DOMAIN = null;
        TcpConstants.PORTS = null;
        TcpConstants.CHINAMOBILE_IPLIST = null;
        TcpConstants.UNICOM_IPLIST = null;
        TcpConstants.TELECOM_IPLIST = null;
        TcpConstants.CAP_IPLIST = null;
        TcpConstantUtil.INSTANTCE.clear();
        // Unlike the fields above, the queue manager singleton is replaced with a new object built
        // through its private constructor rather than set to null.
        Constructor<CTcpQueueManager> queue = CTcpQueueManager.class.getDeclaredConstructor();
        queue.setAccessible(true);
        Field current = CTcpQueueManager.class.getDeclaredField("sCTcpQueueManager");
        current.setAccessible(true);
        current.set(null, queue.newInstance());
        // heartbeatPendingIntent is an instance field, so it is cleared on HeartBeatUtil.INSTANCE,
        // and an earlier test's pending intent does not remain.
        Field alarm = HeartBeatUtil.class.getDeclaredField("heartbeatPendingIntent");
        alarm.setAccessible(true);
        alarm.set(HeartBeatUtil.INSTANCE, null);
    }

    /**
     * Calls TcpManager.initTcpChannel and plays the Android host's part: the push service is
     * created, started with the intent the SDK sends and bound to the SDK's connection.
     */
    void startPushChannel(Application app) throws Exception {
        startProcessAfresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_sf_tcp_push_action");
        filter.addAction("com_sf_tcp_push_response_action");
        filter.addAction("com_sf_tcp_network_action");
        // Registered before initTcpChannel, so broadcasts sent while the channel connects are
        // collected too.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        // The service is created here and its binder is registered for SfPushService's component,
        // so the SDK's bindService gets this binder once the main looper runs.
        service = Robolectric.buildService(SfPushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SfPushService.class), service.onBind(new Intent()));

        SfInitConfig config = new SfInitConfig.Builder()
                .builderDebug(true)
                .builderHosts(server.getHost())
                .build();
        TcpManager.getInstance().initTcpChannel(app, config);

        // A one-element array, because the anonymous Callable can only write into the contents of
        // a final variable.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls Robolectric's record of startService calls until the SDK has started the
                // service. That intent is then delivered to onStartCommand by hand.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        }, 10000);
        service.onStartCommand(started[0], 0, 1);
        // long enough for the SDK to resend its first request after its own 8 s timeout
        assertTrue("channel connected", server.awaitConnected(1, 45000));
        // Waits for a network status broadcast whose Code is 10000, and removes it from the list.
        awaitNetworkStatus(10000);
        // Waits up to 15 s for isCheck to turn false before the channel counts as ready.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TcpManager.getInstance().isCheck();
            }
        }, 15000);
    }

    void awaitNetworkStatus(final int code) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : broadcasts) {
                    // A broadcast without a Code extra reads as 0, so it never matches the code
                    // being waited for.
                    if ("com_sf_tcp_network_action".equals(i.getAction()) && i.getIntExtra("Code", 0) == code) {
                        broadcasts.remove(i);
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
    }

    /**
     * Returns the first response broadcast whose bean type matches. Other responses stay in the
     * list, so waits for several types may run in any order.
     */
    PushResponseBean awaitResponse(final int type) throws Exception {
        final PushResponseBean[] found = new PushResponseBean[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : broadcasts) {
                    if ("com_sf_tcp_push_response_action".equals(i.getAction())) {
                        PushResponseBean bean = (PushResponseBean) i.getSerializableExtra("push_response");
                        // Assumes every response broadcast carries a push_response bean. If that
                        // extra is missing, getType throws a NullPointerException.
                        if (bean.getType() == type) {
                            broadcasts.remove(i);
                            found[0] = bean;
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 10000);
        System.out.println("[example] " + found[0]);
        return found[0];
    }

    PushMsgBean awaitPush() throws Exception {
        final PushMsgBean[] found = new PushMsgBean[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Takes the oldest push broadcast still in the list, whatever its message id.
                for (Intent i : broadcasts) {
                    if ("com_sf_tcp_push_action".equals(i.getAction())) {
                        broadcasts.remove(i);
                        found[0] = (PushMsgBean) i.getSerializableExtra("result");
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        // await throws on a timeout, so found[0] can be null here only if the broadcast lacked its
        // result extra.
        assertNotNull(found[0]);
        return found[0];
    }

    /** Runs the main looper (broadcasts, service connection) until the condition holds. */
    static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is on the wall clock. The condition is checked after each idle, so a
        // condition that already holds returns without sleeping, and passes are 20 ms apart.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs the tasks queued on the main looper, which is where the receiver gets its
            // broadcasts and the service binding completes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
