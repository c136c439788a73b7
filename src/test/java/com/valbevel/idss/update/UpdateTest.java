/*
 * Exercises the update check under Robolectric against servers held by a StandIns object that is
 * created once for the class. The first test gets CheckUpdateService started through
 * CheckUpdateActivity and drives that one service instance with two start commands. The first
 * command runs with nothing newer published, the second after version 351 is published, and the
 * test waits on UpdateDataCache and SharedPreferencesUtil for each outcome before ChoiceActivity
 * must show a dialog. The second test reaches the same service start through AuthProvider's call
 * method.
 */
package com.valbevel.idss.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.valbevel.idss.CheckUpdateActivity;
import com.valbevel.idss.ChoiceActivity;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.UpdateDataCache;
import stub.StandIns;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.gateway.AppUpgradeService;

/**
 * The update job: the courier app starts CheckUpdateActivity (or calls AuthProvider.queryUpdate)
 * with its token; CheckUpdateService asks the gateway's upgrade API, downloads the newer APK to
 * /sdcard/idss/.app/ and the next ChoiceActivity offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The 351 in the file name matches the version code the first test publishes; the file is
     * deleted after the class, so a later run starts without it.
     */
    private static final File APK = new File("/sdcard/idss/.app/351.apk");

    private static StandIns standIns;
    private static AppUpgradeService upgrade;
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        standIns = new StandIns();
        upgrade = standIns.upgrade;
    }

    @AfterClass
    public static void stopServers() {
        standIns.close();
        APK.delete();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Bundle tokenBundle() {
        Bundle bundle = new Bundle();
        // The token stored under HEAD_TOKEN is what the first test later finds saved as the token
        // preference.
        bundle.putString(CheckUpdateService.HEAD_TOKEN, "courier-token");
        return bundle;
    }

    @Test
    public void upToDateCheckEndsQuietlyThenANewerVersionIsDownloadedAndOffered() throws Exception {
        Robolectric.buildActivity(CheckUpdateActivity.class,
                new Intent().putExtra("checkUpdateBundle", tokenBundle())).setup();
        // Idles 50 ms of main-looper time so that the activity's service start has run before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        // Only create() is called here: each startCommand below is sent by hand, so both checks
        // run on this one service instance.
        ServiceController<CheckUpdateService> checker = Robolectric.buildService(CheckUpdateService.class, service).create();

        // nothing newer published: the check ends without a download
        checker.startCommand(0, 1);
        // Polls up to 500 rounds of 20 ms (about 10 s) for status 101; with nothing published, the
        // test then expects no APK.
        for (int i = 0; i < 500 && UpdateDataCache.getInstance().getUpdateData().getUpdateServiceStatus() != 101; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(101, UpdateDataCache.getInstance().getUpdateData().getUpdateServiceStatus());
        assertFalse(APK.exists());

        // a later check in the same process finds the newer release
        byte[] apk = "PK-new-idss-351".getBytes("UTF-8");
        // Published only after the first check, so start id 2 must reach the gateway again to see
        // version 351.
        upgrade.publish(351, "1.3.4", false, apk);
        checker.startCommand(0, 2);
        // updateAppVersionCode reaching 351 is taken as the end of the download, after which the
        // file's bytes must equal the published ones exactly.
        for (int i = 0; i < 500 && SharedPreferencesUtil.getInt(app, "updateAppVersionCode") != 351; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(351, SharedPreferencesUtil.getInt(app, "updateAppVersionCode"));
        assertArrayEquals(apk, Files.readAllBytes(APK.toPath()));
        assertEquals("courier-token", SharedPreferencesUtil.getString(app, "token"));

        // the next verification first offers the downloaded version
        Robolectric.buildActivity(ChoiceActivity.class, new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", "{\"waybillNo\":\"SF1234567890\",\"pickupMobile\":\"13800138000\"}")).setup();
        // The latest dialog created during ChoiceActivity's setup must be showing, which is how
        // the downloaded version is offered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void queryUpdateStartsTheCheck() {
        Bundle reply = app.getContentResolver().call(Uri.parse("content://com.valbevel.idss.AuthProvider"),
                "queryUpdate", null, tokenBundle());
        // ContentResolver.call on the AuthProvider authority with method queryUpdate and the token
        // bundle must answer isSucc true.
        assertTrue(reply.getBoolean("isSucc"));
        // 1100 ms of main-looper time lets a service start posted with a delay of up to that long
        // run before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        // The started intent must carry checkUpdateBundle holding the caller's token under the key
        // token.
        assertEquals("courier-token", service.getBundleExtra("checkUpdateBundle").getString("token"));
    }
}
