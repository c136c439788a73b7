/*
 * Follows whole verification journeys as a calling app starts them. ChoiceActivity receives JSON
 * emuInfo and leads to one of several paths: manual, OCR or NFC entry on the scatter screen, a
 * caller's certification confirmed with an open-box photo, or a recollect from a failed query.
 * Each path goes through UploadActivity to the local IDSS server. next pops the latest started
 * intent and builds that activity, so the steps are reached in the order the app starts them.
 * Services are run by hand, and server replies are awaited by sleeping with the main looper idled
 * in between. One server is shared by the class, and clearStore empties the Realm tables after
 * every test, here and in AuthChoicesTest.
 */
package com.valbevel.idss.authidentity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.util.Base64;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valbevel.idss.ChoiceActivity;
import com.valbevel.idss.R;
import com.valbevel.idss.authidentity.scatter.AuthScatterActivity;
import com.valbevel.idss.authidentity.scatter.AuthScatterPresenter;
import com.valbevel.idss.authidentity.upload.UploadActivity;
import com.valbevel.idss.authidentity.upload.VerifyType;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.authidentity.upload.service.OnlineUploadEmuService;
import com.valbevel.idss.authidentity.upload.service.OnlineUploadPhotoService;
import com.valbevel.idss.comm.openbox.CameraActivity;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.queryidentity.QueryError;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.result.ErrorActivity;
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
import org.robolectric.shadows.ShadowToast;

import stub.reader.ShadowReadCardUtils;

import exocr.exocrengine.EXIDCardResult;
import exocr.exocrengine.EXOCREngine;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * The verification jobs as the courier app drives them: ChoiceActivity started for a result with
 * emuInfo, an auth screen, UploadActivity storing and uploading the record to the IDSS stand-in,
 * and the result handed back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Shared by all tests and keeps every record it receives, so lookups go by waybill.
     */
    private static IdssStandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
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

    /** The store outlives a test in this JVM: leave none of the rows these flows write. */
    @After
    public void clearStore() {
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // All deletes run in one write transaction, which Realm requires for deleteAllFromRealm.
        realm.beginTransaction();
        // Only these tables are emptied; rows in any other table remain for later tests.
        for (Class<? extends RealmObject> table : Arrays.asList(EmuDto.class, PhotoDto.class, IdCardTelCacheDto.class,
                DeliverMsgDto.class, AuthedDeliverDto.class, MonthlyNumCacheDto.class)) {
            realm.where(table).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
        RealmManager.getInstance().releaseRealm(realm, false);
    }

    /** The last record the server holds for this waybill, or null. */
    private static JsonObject record(String waybillNo) {
        JsonObject found = null;
        // Later matches overwrite earlier ones, so the latest upload for the waybill is returned;
        // records without a waybillNo are skipped.
        for (JsonObject record : server.getRecords()) {
            if (record.has("waybillNo") && waybillNo.equals(record.get("waybillNo").getAsString())) {
                found = record;
            }
        }
        return found;
    }

    private static String emuInfo(String waybillNo) {
        // Gives a default pickup mobile for tests where the mobile does not matter.
        return emuInfo(waybillNo, "13800138000");
    }

    private static String emuInfo(String waybillNo, String pickupMobile) {
        JsonObject emu = new JsonObject();
        emu.addProperty("waybillNo", waybillNo);
        emu.addProperty("pickupEmp", "000123");
        emu.addProperty("pickupMobile", pickupMobile);
        emu.addProperty("consignorContName", "张伟");
        // Unlike the emuInfo in AuthChoicesTest, this one also carries a delivery mobile.
        emu.addProperty("deliveryMobile", "13922223333");
        return emu.toString();
    }

    private ActivityController<ChoiceActivity> startChoice(String waybillNo) {
        return startChoice(new Intent("com.valbevel.idss.choice").putExtra("emuInfo", emuInfo(waybillNo)));
    }

    private ActivityController<ChoiceActivity> startChoice(Intent intent) {
        // Keeps a caller-supplied openBoxPicture and otherwise sets false, so only tests that ask
        // for the open-box photo reach the camera step.
        if (!intent.hasExtra("openBoxPicture")) {
            intent.putExtra("openBoxPicture", false);
        }
        return Robolectric.buildActivity(ChoiceActivity.class, intent).setup();
    }

    /** Opens the activity the last one started, asserting its class. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) {
        // Consumes the queued intent, so a second call sees the following start or null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, which delivers what background work
        // has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scatterManualEntryIsStoredUploadedAndReturnedToTheCaller() throws Exception {
        ChoiceActivity choice = startChoice("SF1234567890").get();
        // The auth option opens the scatter screen, where a document is entered.
        choice.findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();

        AuthScatterActivity scatter = next(AuthScatterActivity.class);
        ((EditText) scatter.findViewById(R.id.et_name)).setText("张伟");
        ((EditText) scatter.findViewById(R.id.et_card_number)).setText("44030519900101123X");
        scatter.findViewById(R.id.btn_upload).performClick();
        // The scatter screen closes itself once it hands the entry on to upload.
        assertTrue(scatter.isFinishing());

        UploadActivity upload = next(UploadActivity.class);
        // Upload stores the record and starts the upload service; idling lets posted main-thread
        // work finish before the store is read.
        upload.findViewById(R.id.btn_upload).performClick();
        idle();

        // stored, then handed to the online upload service
        Realm realm = RealmManager.getInstance().getIdssRealm();
        List<EmuDto> stored = new EmuDtoDao().queryAll(realm);
        RealmManager.getInstance().releaseRealm(realm, false);
        // Exactly one row shows the record was stored once; clearStore keeps rows from earlier
        // tests out of the count.
        assertEquals(1, stored.size());
        assertEquals("44030519900101123X", stored.get(0).getCardNumber());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnlineUploadEmuService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on this thread. The server record is still polled
        // for, in case it arrives after handleIntent returns.
        Robolectric.buildIntentService(OnlineUploadEmuService.class, service).create().handleIntent();
        for (int i = 0; i < 250 && record("SF1234567890") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("44030519900101123X", record("SF1234567890").get("cardNumber").getAsString());
        // the offline retries and the purge are armed
        assertEquals(3, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // the caller gets OK with the key, the card type and the encrypted certification
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        Intent result = shadowOf(choice).getResultIntent();
        // The caller's KEY equals the stored row's identify key, which ties the result to the
        // record just stored.
        assertEquals(stored.get(0).getIdentifyKey(), result.getStringExtra("KEY"));
        assertEquals("N-01", result.getStringExtra("cardType"));
        assertNotNull(result.getStringExtra("idssCertificationContent"));
    }

    @Test
    public void recollectAfterAFailedQueryOpensTheChooserWithTheOrdersCertification() throws Exception {
        // a record uploaded earlier for the waybill gives the SGS order its certification
        EmuDto sent = new EmuDto();
        sent.setWaybillNo("SF2222222222");
        sent.setPickupMobile("13700000000");
        sent.setCardName("孙丽");
        sent.setCardNumber("440106198808084561");
        // Uploads directly through the API and blocks for its single response, so the server holds
        // the record before the error screen asks for it.
        assertTrue(IdssApi.uploadNoSwitch(sent).toBlocking().single().isSuccess());
        SharedPreferencesUtil.putString(app, "token", "token-of-000123");

        // The error screen opens as it would after a real-name query that found no user
        // information.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, new Intent(app, ErrorActivity.class)
                .putExtra("query_type", QueryType.REAL_NAME).putExtra("waybill_no", "SF2222222222")
                .putExtra("query_err_code", QueryError.USER_INFO_NOT_EXIST.getErrorCode())).setup().get();
        error.findViewById(com.valbevel.idss.queryidentity.R.id.re_collect_info).performClick();
        // Waits, idling the main looper, until the recollect click has started an activity; peek
        // leaves it queued.
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent recollect = shadowOf(app).peekNextStartedActivity();
        assertEquals("com.valbevel.idss.choice", recollect.getAction());
        assertEquals("self", recollect.getStringExtra("caller"));

        // the chooser reads the order's certification: its mobile is the pickup mobile, so it is confirmed
        Robolectric.buildActivity(ChoiceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        next(ConfirmActivity.class);
    }

    @Test
    public void cachedIdentityIsConfirmedPhotographedAndUploadedWithThePhoto() throws Exception {
        // The certification's mobile matches the pickup mobile in emuInfo, and openBoxPicture true
        // adds the camera step after confirmation.
        JsonObject certification = new JsonObject();
        certification.addProperty("idCardNo", "440106198808084561");
        certification.addProperty("idName", "张伟");
        certification.addProperty("mobile", "13600001111");
        ChoiceActivity choice = startChoice(new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", emuInfo("SF3333333333", "13600001111"))
                .putExtra("CertificationDto", certification.toString())
                .putExtra("openBoxPicture", true)).get();

        // the caller's certification sends the courier straight to the confirm screen
        ConfirmActivity confirm = next(ConfirmActivity.class);
        confirm.findViewById(R.id.tv_confirm).performClick();

        // the open-box photo: the camera app writes the picture where it was asked to
        CameraActivity camera = next(CameraActivity.class);
        camera.findViewById(R.id.btn_take_picture).performClick();
        // The take-picture click starts the system camera for a result, and that intent carries
        // the output Uri where the picture must be written.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A short byte array that the server must hand back unchanged.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // content://com.valbevel.idss.openbox/open_box/<day>/<name> is <external storage>/OpenBox/<day>/<name>
        File picture = new File(Environment.getExternalStorageDirectory(), "OpenBox" + output.getPath().substring("/open_box".length()));
        // The file is written before the result is delivered, as a camera app would do before
        // returning.
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg);
        }
        // Delivering RESULT_OK lets CameraActivity go on to the upload screen with the picture.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        UploadActivity upload = next(UploadActivity.class);
        upload.findViewById(R.id.btn_upload).performClick();
        idle();
        // With a photo, the upload click starts the photo upload service, which is run by hand
        // below.
        Intent photoService = shadowOf(app).getNextStartedService();
        assertEquals(OnlineUploadPhotoService.class.getName(), photoService.getComponent().getClassName());
        Robolectric.buildIntentService(OnlineUploadPhotoService.class, photoService).create().handleIntent();
        // Polls up to about five seconds for the server to hold a photo for this waybill.
        for (int i = 0; i < 250 && server.getPhotoBytes("SF3333333333") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Byte-for-byte equality shows the file at the output Uri was sent unaltered.
        assertArrayEquals(jpeg, server.getPhotoBytes("SF3333333333"));

        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        Intent result = shadowOf(choice).getResultIntent();
        assertEquals("N-01", result.getStringExtra("cardType"));
        // The result tells the caller that the open-box photo was taken.
        assertTrue(result.getBooleanExtra("openBoxPicture", false));
        assertNotNull(result.getStringExtra("KEY"));
    }

    @Test
    public void scatterOcrFillsTheCardAndIsRememberedForTheWaybill() {
        ChoiceActivity choice = startChoice(new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", emuInfo("SF4444444444", "13500001111"))).get();
        choice.findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();
        AuthScatterActivity scatter = next(AuthScatterActivity.class);

        EXIDCardResult card = new EXIDCardResult();
        card.name = "张伟";
        card.cardnum = "44030519900101123X";
        // The card is handed to the engine before the tab is selected, and the looper is advanced
        // afterwards; by then the number field must hold the card's number.
        EXOCREngine.handCard(card);
        ((TabLayout) scatter.findViewById(R.id.tl_all)).getTabAt(1).select();
        // idleFor moves the main looper's clock forward 300 ms, running delayed tasks that fall
        // due in that time, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("44030519900101123X", ((EditText) scatter.findViewById(R.id.et_card_number)).getText().toString());
        scatter.findViewById(R.id.btn_upload).performClick();
        Intent upload = shadowOf(app).getNextStartedActivity();
        // The upload intent carries only a pool key; the pooled record shows the entry was marked
        // as OCR.
        EmuDto emu = DataStrongPool.getInstance().getData(upload.getStringExtra("com.valbevel.idss.data_uuid_key")).getEmuDto();
        assertEquals(VerifyType.OCR_AUTH.code, emu.getVerifyTypeNew());

        // coming back to the same waybill, the entered card is filled in again
        choice.findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();
        scatter = next(AuthScatterActivity.class);
        assertEquals("44030519900101123X", ((EditText) scatter.findViewById(R.id.et_card_number)).getText().toString());
    }

    @Test
    public void scatterNfcReadIsRecordedWithTheCardForTheCaller() throws Exception {
        // The device reports NFC as present and enabled before the scatter screen is created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ChoiceActivity choice = startChoice(new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", emuInfo("SF5555555555", "13511112222"))).get();
        choice.findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();
        // Kept as a controller rather than built through next, so the tap can be delivered with
        // newIntent.
        ActivityController<AuthScatterActivity> scatter =
                Robolectric.buildActivity(AuthScatterActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // The card's fields are given to ShadowReadCardUtils before the tap; the last two are
        // later expected joined by a hyphen in the stored card text.
        ShadowReadCardUtils.handCard("张伟", "1", "01", "19800101", "北京市朝阳区建国路1号", "110105198001011238",
                "北京市公安局朝阳分局", "20100101", "20300101");
        // newIntent delivers the tap to the running activity, as foreground NFC dispatch does.
        scatter.newIntent(ShadowReadCardUtils.tapIntent());
        EditText number = scatter.get().findViewById(R.id.et_card_number);
        // Up to 500 rounds of 20 ms, about ten seconds, stopping once the number field is filled.
        for (int i = 0; i < 500 && number.length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("110105198001011238", number.getText().toString());
        scatter.get().findViewById(R.id.btn_upload).performClick();

        Intent upload = shadowOf(app).getNextStartedActivity();
        EmuDto emu = DataStrongPool.getInstance().getData(upload.getStringExtra("com.valbevel.idss.data_uuid_key")).getEmuDto();
        assertEquals(VerifyType.NFC_AUTH.code, emu.getVerifyTypeNew());
        // A record from an NFC read must carry non-empty app id info.
        assertFalse(emu.getAppIdInfo().isEmpty());
        // the card read is kept for the caller's certification content
        String card = new String(Base64.decode(SharedPreferencesUtil.getString(app, "nfc_string"), Base64.DEFAULT), "UTF-8");
        assertTrue(card, card.contains("20100101-20300101") && card.contains("110105198001011238"));
    }

    @Test
    public void scatterRefusesAnInvalidNumberAndTheCouriersOwnCard() {
        ChoiceActivity choice = startChoice(new Intent("com.valbevel.idss.choice")
                .putExtra("emuInfo", emuInfo("SF2222222222", "13700000000"))).get();
        choice.findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();
        AuthScatterActivity scatter = next(AuthScatterActivity.class);

        ((EditText) scatter.findViewById(R.id.et_name)).setText("张伟");
        ((EditText) scatter.findViewById(R.id.et_card_number)).setText("440305199001011230");
        // This number is refused: the toast shows the invalid-number message and the screen stays
        // open.
        scatter.findViewById(R.id.btn_upload).performClick();
        assertEquals(scatter.getString(R.string.identity_invalid_card_number_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(scatter.isFinishing());
        // null shows that no next screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the courier (sfEmpName, SHA-256 of his card number) may not verify with his own card
        Intent own = new Intent("com.valbevel.idss.choice").putExtra("emuInfo", emuInfo("SF2222222222", "13700000000"))
                .putExtra("sfEmpName", "李娜")
                .putExtra("idCardSHA", AuthScatterPresenter.getSHA256("110101198505052345"));
        startChoice(own).get().findViewById(R.id.include_auth).findViewById(R.id.rl).performClick();
        scatter = next(AuthScatterActivity.class);
        ((EditText) scatter.findViewById(R.id.et_name)).setText("李娜");
        ((EditText) scatter.findViewById(R.id.et_card_number)).setText("110101198505052345");
        scatter.findViewById(R.id.btn_upload).performClick();
        // Typing the number whose hash was passed brings the self-card toast, and no screen is
        // started.
        assertEquals(scatter.getString(R.string.identity_self_card_verify_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
