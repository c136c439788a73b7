package com.sf.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import stub.gather.GatherServer;
import com.valbevel.idss.sfgather.SfGatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A buried event goes SfGatherManager -> SfGather -> SQLite -> HTTP and is found decoded at the stand-in. */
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

        // as App.initBuriedEvent does
        SfGatherManager.init(app, url, appId, secret, false);
        SfGather.sharedInstance().setCloseWaitTime(100).setFlushInterval(100).setUploadInterval(200);

        Map<String, String> params = new HashMap<>();
        params.put("eventtype", "1410");
        params.put("waybillno", "SF1234567890");
        SfGather.sharedInstance().trackEvent("1410", SfGatherReportTest.class.getSimpleName(), SfGatherReportTest.class.getName(), params);

        JSONObject found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the SDK's handler threads run on the shadow clock
            for (JSONObject e : server.events()) {
                if ("1410".equals(e.getString("name"))) found = e;
            }
        }
        assertNotNull("event not reported", found);
        assertEquals("event", found.getString("type"));
        assertEquals(SfGatherReportTest.class.getName(), found.getString("pageClass"));
        assertEquals("SF1234567890", found.getJSONObject("args").getString("waybillno"));
    }
}
