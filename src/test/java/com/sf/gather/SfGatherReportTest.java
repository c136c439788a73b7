package com.sf.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import stub.gather.GatherServer;
import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.authidentity.SkipAuthActivity;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.sfgather.BuriedEventConstant;
import com.valbevel.idss.sfgather.ProcessUploadBuriedEvent;
import com.valbevel.idss.sfgather.SfGatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

/** A buried event goes ProcessUploadBuriedEvent -> SfGatherManager -> SfGather -> SQLite -> HTTP and is found decoded at the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SfGatherReportTest {

    private GatherServer server;

    @After
    public void tearDown() {
        SfGather.sharedInstance().shutdown();
        if (server != null) server.stop();
    }

    @Test
    public void eventReachesAnalyticsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an android_id (DeviceUtils.getDeviceId hashes it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Bundle meta = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String url = meta.getString("SFGATHER_SERVER_URL");
        String appId = meta.getString("SFGATHER_APP_ID");
        String secret = meta.getString("SFGATHER_SECRET_CODE");
        server = new GatherServer(new URL(url).getPort(), appId, secret).start();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // as App.onCreate does before initBuriedEvent
        Field factory = FileLogFactory.class.getDeclaredField("sInstance"); // a process singleton: fresh for this Application
        factory.setAccessible(true);
        factory.set(null, null);
        FileLogFactory.initLogFactory(false, app);
        AppContext.injectContext(app);
        // as App.initBuriedEvent does
        SfGatherManager.init(app, url, appId, secret, false);
        SfGather.sharedInstance().setCloseWaitTime(100).setFlushInterval(100).setUploadInterval(200);

        // SkipAuthActivity's event, as it sends it on confirm
        EmuDto emuDto = new EmuDto();
        emuDto.setPickupEmp("user01");
        emuDto.setNetworkInfo("755A");
        emuDto.setWaybillNo("SF1234567890");
        emuDto.setPickupMobile("13800000000");
        ProcessUploadBuriedEvent.uploadBuriedEvent(BuriedEventConstant.Event.CLICK_SKIP_AUTH, emuDto, SkipAuthActivity.class);

        JSONObject found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the SDK's handler threads run on the shadow clock
            for (JSONObject e : server.events()) {
                if ("1407".equals(e.getString("name"))) found = e;
            }
        }
        assertNotNull("event not reported", found);
        assertEquals("event", found.getString("type"));
        assertEquals(SkipAuthActivity.class.getName(), found.getString("pageClass"));
        assertEquals("SF1234567890", found.getJSONObject("args").getString("waybillno"));
        assertEquals("user01", found.getJSONObject("args").getString("userid"));
    }
}
