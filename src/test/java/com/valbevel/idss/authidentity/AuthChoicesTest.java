/*
 * Exercises ChoiceActivity's choices other than document entry, AuthProvider's queryAuthResults
 * called through a ContentResolver, and the module registry. All of them run against one local
 * IDSS server, which a class-level fixture starts from the project and stops after the last test.
 * Each screen test builds ChoiceActivity from an intent carrying JSON emuInfo, clicks one option,
 * and follows the chain of started activities with next. Server replies arrive off the main
 * thread, so the waits alternate sleeping with idling the main looper. After each test the Realm
 * rows are removed by reusing AuthFlowTest's cleanup.
 */
package com.valbevel.idss.authidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sf.camera.CameraManager;
import com.sf.scan.Frames;
import com.valbevel.idss.ChoiceActivity;
import com.valbevel.idss.authidentity.anyidi.AnYiDiScanActivity;
import com.valbevel.idss.R;
import com.valbevel.idss.authidentity.upload.BizType;
import com.valbevel.idss.authidentity.upload.UploadActivity;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.authidentity.upload.service.OnlineUploadEmuService;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.delegate.DelegateException;
import com.valbevel.idss.comm.combusiness.delegate.ModularizationDelegate;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import stub.idss.IdssStandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * The other choices on ChoiceActivity (monthly pay, security protocol, AnYiDi, skip), AuthProvider's
 * queryAuthResults as another app calls it, and the module registry's lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthChoicesTest {

    /**
     * Static so one server serves every test in the class. It keeps every record it receives
     * across tests, which is why lookups match by waybill.
     */
    private static IdssStandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Listens on both the IDSS and the SGS port defined by the server class.
        server = IdssStandInServer.fromProject().start(IdssStandInServer.IDSS_PORT, IdssStandInServer.SGS_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearStore() {
        // Borrows the other test class's cleanup, which empties the Realm tables these flows
        // write, so rows do not carry over into the next test in this JVM.
        new AuthFlowTest().clearStore();
    }

    /** The last record the server holds for this waybill, or null. */
    private static JsonObject record(String waybillNo) {
        // Later matches overwrite earlier ones, so a waybill uploaded twice yields its latest
        // record; records without a waybillNo are skipped.
        JsonObject found = null;
        for (JsonObject record : server.getRecords()) {
            if (record.has("waybillNo") && waybillNo.equals(record.get("waybillNo").getAsString())) {
                found = record;
            }
        }
        return found;
    }

    /**
     * Builds the emuInfo JSON a caller passes. Every test here uses the same pickup employee and
     * consignor and varies only the waybill and the mobile.
     */
    private static String emuInfo(String waybillNo, String pickupMobile) {
        JsonObject emu = new JsonObject();
        emu.addProperty("waybillNo", waybillNo);
        emu.addProperty("pickupEmp", "000123");
        emu.addProperty("pickupMobile", pickupMobile);
        emu.addProperty("consignorContName", "张伟");
        return emu.toString();
    }

    private ChoiceActivity startChoice(String pickupMobile) {
        Intent intent = new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", emuInfo("SF1234567890", pickupMobile))
                .putExtra("openBoxPicture", false);
        // openBoxPicture is false, so no open-box photo is asked for in these flows.
        return Robolectric.buildActivity(ChoiceActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes exactly
        // one start. The class check fails the test if the flow went to another screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Waits for the server's answer to reach the main thread and start the next screen. */
    private Intent awaitStarted() throws InterruptedException {
        // Runs up to 250 rounds of idling the main looper and then sleeping 20 ms, about five
        // seconds, and returns null on timeout. It only peeks, leaving the intent queued for next
        // to consume.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).peekNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void monthlyPayAccountIsCheckedByTheServer() throws Exception {
        // The monthly-pay option opens ComAuthActivity, where an account number is typed and
        // verified.
        startChoice("13912345678").findViewById(R.id.include_month).findViewById(R.id.rl).performClick();
        ComAuthActivity comAuth = next(ComAuthActivity.class);

        ((EditText) comAuth.findViewById(R.id.et_auth)).setText("7559999999");
        comAuth.findViewById(R.id.bt_verify).performClick();
        // Waits until the result text is non-empty, which means the server's reply for the first
        // account has reached the main thread.
        for (int i = 0; i < 250 && ((TextView) comAuth.findViewById(R.id.verify_result)).length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server refuses the first account, and the screen shows the invalid-number message
        // and stays open.
        assertEquals(comAuth.getString(R.string.identity_invalid_no),
                ((TextView) comAuth.findViewById(R.id.verify_result)).getText().toString());

        ((EditText) comAuth.findViewById(R.id.et_auth)).setText("7550123456");
        comAuth.findViewById(R.id.bt_verify).performClick();
        // The second account is accepted, so the screen moves on to upload without a further
        // click.
        assertNotNull(awaitStarted());
        UploadActivity upload = next(UploadActivity.class);
        // The upload screen's auth label names the monthly-customer type; the label text doubles
        // as the failure message.
        assertTrue(((TextView) upload.findViewById(R.id.tv_auth)).getText().toString(), ((TextView) upload.findViewById(R.id.tv_auth)).getText().toString().contains(comAuth.getString(R.string.month_customer)));

        // a forced update cannot be put away with back
        upload.showInstallDialog(true);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void securityProtocolIsCheckedOnThePickupMobileByItself() throws Exception {
        // For this choice ComAuthActivity needs no typing: the server's answer on the pickup
        // mobile alone starts the upload screen.
        ChoiceActivity choice = startChoice("13800138000");
        choice.findViewById(R.id.include_protocol).findViewById(R.id.rl).performClick();
        next(ComAuthActivity.class);
        assertNotNull(awaitStarted());
        UploadActivity upload = next(UploadActivity.class);

        // leaving the upload screen and confirming reports a failed verification
        upload.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.comui_dialog_positive).performClick();
        // Idling runs the work the confirm click posted to the main thread before the caller's
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The default is true, so a missing extra would fail the test: the flow must set false
        // explicitly.
        assertFalse(shadowOf(choice).getResultIntent().getBooleanExtra("openBoxResult", true));
    }

    @Test
    public void anYiDiQrCodeShowsThePersonAndGoesOn() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registers camera 0 with a 90-degree orientation; showCode turns its frames back by the
        // same 90 degrees.
        ShadowCamera.addCameraInfo(0, info);
        startChoice("13600001111").findViewById(R.id.include_anyidi).findViewById(R.id.rl).performClick();
        AnYiDiScanActivity scan = next(AnYiDiScanActivity.class);
        SurfaceView surfaceView = scan.findViewById(R.id.surface_view);
        // Robolectric creates no real surface, so the holder callbacks are fired by hand with a
        // 480x640 size to let the screen start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
            callback.surfaceChanged(surfaceView.getHolder(), 0, 480, 640);
        }

        // on the same screen the camera sees a code the server doesn't know, then the customer's
        // AnYiDi code, then that code again
        CameraManager cameraManager = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "mDdScanLifeCycle"), "cameraManager");
        Camera camera = ReflectionHelpers.callInstanceMethod(cameraManager, "getCamera");
        String refused = scan.getString(R.string.identity_anyidi_verify_failed);
        // Each showCode waits until its condition holds or about five seconds pass, and the assert
        // after it checks the outcome.
        showCode(camera, "AYD99999999", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        TextView name = scan.findViewById(R.id.tv_name_value);
        // A code the server knows fills in the person's name from its answer.
        showCode(camera, "AYD20240001", () -> name.length() > 0);
        assertEquals("Chen Jie", name.getText().toString());
        String repeat = scan.getString(R.string.identity_scan_repeat);
        // The same code a second time brings the repeat-scan toast.
        showCode(camera, "AYD20240001", () -> repeat.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(repeat, ShadowToast.getTextOfLatestToast());

        // Only after a successful scan does the next-step click lead to the upload screen.
        scan.findViewById(R.id.next_step).performClick();
        UploadActivity upload = next(UploadActivity.class);
        // reported to the caller as an AnYiDi result, not as a document check
        EmuDto emu = DataStrongPool.getInstance().getData(upload.getIntent().getStringExtra("com.valbevel.idss.data_uuid_key")).getEmuDto();
        assertEquals(BizType.ANYIDI.code, emu.getBizTypeNew());
    }

    /** The camera sees the code; waits until the screen has dealt with it. */
    private static void showCode(Camera camera, String code, BooleanSupplier dealtWith) throws InterruptedException {
        // Builds a 480x640 frame holding the code upright, turns it back by the camera's 90
        // degrees and converts it to NV21, the preview format. It then hands the frame to the
        // preview callback.
        byte[] upright = Frames.upright(code, 480, 640, 40, 260, 400, 120);
        shadowOf(camera).invokePreviewCallback(Frames.nv21(Frames.turnBack(upright, 480, 640, 90)));
        // Polls up to 250 rounds of 20 ms, idling the main looper, until the caller's condition
        // shows the screen has dealt with the frame.
        for (int i = 0; i < 250 && !dealtWith.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void choiceWithoutEmuInfoClosesWithoutCrashing() {
        // Without emuInfo ChoiceActivity finishes itself during setup. destroy then runs the rest
        // of the lifecycle, to show that teardown also survives the missing data.
        ActivityController<ChoiceActivity> controller =
                Robolectric.buildActivity(ChoiceActivity.class, new Intent("com.valbevel.idss.choice")).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** After a process restore the steps' intents name a key the pool no longer holds. */
    @Test
    public void stepsWhosePooledDataIsGoneCloseWithoutCrashing() {
        // Each step gets a pool key that was never stored, as happens after the process has been
        // restored.
        for (Class<? extends Activity> step : Arrays.asList(UploadActivity.class, ComAuthActivity.class,
                ConfirmActivity.class, AnYiDiScanActivity.class, SkipAuthActivity.class)) {
            Intent intent = new Intent(app, step).putExtra("com.valbevel.idss.data_uuid_key", "gone");
            Activity activity = Robolectric.buildActivity(step, intent).setup().get();
            // SkipAuthActivity is checked only after its confirm click; the other steps must
            // already be finishing once setup is done.
            if (activity instanceof SkipAuthActivity) {
                activity.findViewById(R.id.btn_confirm).performClick();
            }
            // The step's class name is the failure message, so a failure names the step that
            // stayed open.
            assertTrue(step.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void skipReturnsOkWithoutVerification() {
        ChoiceActivity choice = startChoice("13700000000");
        choice.findViewById(R.id.include_skip).findViewById(R.id.rl).performClick();
        SkipAuthActivity skip = next(SkipAuthActivity.class);
        // Confirming skip hands the result straight back to ChoiceActivity; idling delivers it
        // before it is checked.
        skip.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The default is false, so the test proves the flag was set to true.
        assertTrue(shadowOf(choice).getResultIntent().getBooleanExtra("openBoxResult", false));
    }

    @Test
    public void queryAuthResultsUploadsOnlyForACachedMobile() throws Exception {
        // Caches a bizType 20 entry for one mobile directly in Realm, as an earlier verification
        // would have left it.
        EmuDto cached = new EmuDto();
        cached.setBizType("20");
        cached.setPickupMobile("13811112222");
        cached.setCardName("张伟");
        cached.setReserveStringField("张伟");
        cached.setCardNumber("44030519900101123X");
        cached.setCardType("N-01");
        Realm realm = RealmManager.getInstance().getIdssRealm();
        new IdCardCacheModelImpl().saveCacheToDb(realm, cached);
        RealmManager.getInstance().releaseRealm(realm, false);

        Uri provider = Uri.parse("content://com.valbevel.idss.AuthProvider");
        // The provider is called by method name with emuInfo as its argument. A pickup mobile
        // found in the cache answers isAuthed true.
        Bundle hit = app.getContentResolver().call(provider, "queryAuthResults", emuInfo("SF5555555555", "13811112222"), null);
        assertTrue(hit.getBoolean("isAuthed"));
        // A hit also starts the upload service for the new waybill. The service is run by hand,
        // because Robolectric only records that it was started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnlineUploadEmuService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(OnlineUploadEmuService.class, service).create().handleIntent();
        // Waits up to about five seconds for the upload to reach the server.
        for (int i = 0; i < 250 && record("SF5555555555") == null; i++) {
            Thread.sleep(20);
        }
        // The card number comes from the cached entry, since the caller's emuInfo carries none.
        assertEquals("44030519900101123X", record("SF5555555555").get("cardNumber").getAsString());

        // a cached security-protocol client is reported under that business type
        EmuDto protocol = new EmuDto();
        protocol.setBizType("21");
        protocol.setPickupMobile("13833334444");
        protocol.setReserveStringField("张伟");
        realm = RealmManager.getInstance().getIdssRealm();
        new IdCardCacheModelImpl().saveCacheToDb(realm, protocol);
        RealmManager.getInstance().releaseRealm(realm, false);
        assertTrue(app.getContentResolver().call(provider, "queryAuthResults", emuInfo("SF7777777777", "13833334444"), null).getBoolean("isAuthed"));
        service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(OnlineUploadEmuService.class, service).create().handleIntent();
        for (int i = 0; i < 250 && record("SF7777777777") == null; i++) {
            Thread.sleep(20);
        }
        // The uploaded record's bizTypeNew is the cached entry's bizType.
        assertEquals("21", record("SF7777777777").get("bizTypeNew").getAsString());

        // A mobile with no cached entry answers false.
        Bundle miss = app.getContentResolver().call(provider, "queryAuthResults", emuInfo("SF6666666666", "13899990000"), null);
        assertFalse(miss.getBoolean("isAuthed"));
    }

    @Test
    public void moduleRegistryFindsTheAuthAndOpenBoxFactories() throws Exception {
        // The first argument names a module and the second an action; the auth module returns its
        // own GoToUpload implementation.
        assertTrue(ModularizationDelegate.getInstance().getActionTransfer("com.valbevel.idss:authIdentity", "GoToUpload")
                instanceof com.valbevel.idss.authidentity.delegate.impl.GoToUpload);
        try {
            // Asking the open-box module for the same action must throw. The message prefix shows
            // that the module loaded and only the action was missing.
            ModularizationDelegate.getInstance().getActionTransfer("com.valbevel.idss:openBox", "GoToUpload");
            fail();
        } catch (DelegateException e) {
            // the open-box factory loads, and has no such action
            assertTrue(e.getMessage(), e.getMessage().startsWith("no action delegate"));
        }
    }
}
