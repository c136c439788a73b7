/*
 * Robolectric tests for the offline upload and purge services. Each test writes rows into the
 * Realm store, arms an alarm through UploadController or DeleteController, and calls fire, which
 * finds the alarm in ShadowAlarmManager, triggers it and runs the IntentService it starts by hand,
 * since Robolectric only records started services. Uploads go to an IdssStandInServer started once
 * for the class, and record and getPhotoBytes read back what it received. Results are not all in
 * place when fire returns, so tests poll with await before asserting on rows, files and the alarms
 * left armed.
 */
package com.valbevel.idss.authidentity.upload.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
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
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Rows left pending are retried by the upload alarms; the delete alarm purges expired rows and
 * photo folders.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineServicesTest {

    /**
     * One day in milliseconds, 86,400,000, used to back-date rows and folders.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Shared by all tests in the class: started before the first and stopped after the last.
     */
    private static IdssStandInServer server;
    private Application app;
    private ShadowAlarmManager alarms;

    @BeforeClass
    public static void startServer() throws Exception {
        // Listens on the two fixed ports IDSS_PORT and SGS_PORT for the whole class.
        server = IdssStandInServer.fromProject().start(IdssStandInServer.IDSS_PORT, IdssStandInServer.SGS_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The store outlives a test in this JVM: leave none of the rows written here. */
    @After
    public void clearStore() {
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // All six tables are emptied in one transaction, covering every table the tests below
        // write to.
        realm.beginTransaction();
        for (Class<? extends RealmObject> table : Arrays.asList(EmuDto.class, PhotoDto.class, IdCardTelCacheDto.class,
                DeliverMsgDto.class, AuthedDeliverDto.class, MonthlyNumCacheDto.class)) {
            realm.where(table).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
        RealmManager.getInstance().releaseRealm(realm, false);
    }

    private static void store(RealmObject... rows) {
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // All rows go in one transaction, committed before any test arms its alarm.
        realm.beginTransaction();
        for (RealmObject row : rows) {
            realm.copyToRealm(row);
        }
        realm.commitTransaction();
        RealmManager.getInstance().releaseRealm(realm, false);
    }

    /** The stored row of a table with this key value, copied out, or null. */
    private static <T extends RealmObject> T row(Class<T> table, String field, Object value) {
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // equalTo has separate Long and String overloads, so the value's runtime type picks one: a
        // long such as now - 2000 boxes to Long, anything else is cast to String, and an Integer
        // would throw ClassCastException.
        T found = value instanceof Long ? realm.where(table).equalTo(field, (Long) value).findFirst()
                : realm.where(table).equalTo(field, (String) value).findFirst();
        // The match is copied out before releaseRealm so the caller can read its fields
        // afterwards; no match gives null, which the tests use to check deletion.
        T copy = found == null ? null : realm.copyFromRealm(found);
        RealmManager.getInstance().releaseRealm(realm, false);
        return copy;
    }

    private static EmuDto emu(String waybillNo, long createTime, int status, int failedCount) {
        EmuDto emu = new EmuDto();
        emu.setWaybillNo(waybillNo);
        emu.setCardName("张伟");
        emu.setCardNumber("44030519900101123X");
        emu.setCreateTime(createTime);
        // Tests use status 2 for a pending row and -1 for one that has failed, as the assertions
        // below check.
        emu.setUploadStatus(status);
        emu.setFailedCount(failedCount);
        return emu;
    }

    private static PhotoDto photo(String waybillNo, long createTime, File file, byte[] bytes) throws Exception {
        // The file is written before the row is built, with its parent folders created, so the
        // row's path points at real bytes; status 2 marks the photo pending.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        PhotoDto photo = new PhotoDto();
        photo.setWaybillNo(waybillNo);
        photo.setFilePath(file.getPath());
        photo.setCreateTime(createTime);
        photo.setUploadStatus(2);
        return photo;
    }

    /** The alarm scheduled for this service, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm belongs to a service when the intent saved in its PendingIntent names that
            // service class; the first such alarm is returned.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the service's alarm and runs the service it starts. */
    private void fire(Class<? extends IntentService> service) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(service);
        // Fails the test at once if the controller did not arm this service's alarm.
        assertNotNull(service.getSimpleName() + " alarm not armed", alarm);
        alarms.fireAlarm(alarm);
        // Firing only queues the service start; the queued intent is taken here and must target
        // this service, so a start left over from an earlier firing fails the test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // The service is built from that very intent and its handler runs synchronously on the
        // test thread.
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times 20 ms, about 5 s, draining the main looper each time; it never
        // fails by itself, so a timeout shows up in the assertions that follow.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static JsonObject record(String waybillNo) {
        for (JsonObject record : server.getRecords()) {
            // Records without a waybillNo are skipped; the first record with a matching one is
            // returned.
            if (record.has("waybillNo") && waybillNo.equals(record.get("waybillNo").getAsString())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void pendingRowsAreUploadedWhenTheAlarmsFire() throws Exception {
        long now = System.currentTimeMillis();
        File file = new File(Environment.getExternalStorageDirectory(), "OpenBox/offline/p1.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, 8, 9, (byte) 0xFF, (byte) 0xD9};
        // createTime serves as each row's lookup key: two pending texts, the second already with
        // three failures, one text at status -1 with ten failures, and one pending photo.
        store(emu("SF1800000001", now - 2000, 2, 0), emu("SF1800000002", now - 1000, 2, 3),
                emu("SF1800000009", now - 500, -1, 10), photo("SF1800000003", now, file, jpeg));

        UploadController.startUploadAlarm(UploadConstants.UPLOAD_EMU);
        UploadController.startUploadAlarm(UploadConstants.UPLOAD_PHOTO);
        // One alarm per upload kind.
        assertEquals(2, alarms.getScheduledAlarms().size());

        fire(OfflineUploadEmuService.class);
        fire(OfflineUploadPhotoService.class);
        // Waits until both pending texts, the photo row and the photo file are all gone.
        await(() -> row(EmuDto.class, "createTime", now - 2000) == null && row(EmuDto.class, "createTime", now - 1000) == null
                && row(PhotoDto.class, "createTime", now) == null && !file.exists());

        // both texts and the photo reached the server; their rows, and the photo file, are gone
        assertEquals("44030519900101123X", record("SF1800000001").get("cardNumber").getAsString());
        assertNotNull(record("SF1800000002"));
        // The server must hold exactly the bytes written to the file.
        assertArrayEquals(jpeg, server.getPhotoBytes("SF1800000003"));
        assertNull(row(EmuDto.class, "createTime", now - 2000));
        assertNull(row(EmuDto.class, "createTime", now - 1000));
        assertNull(row(PhotoDto.class, "createTime", now));
        assertFalse(file.exists());
        // the failed row is not retried while others are pending
        assertNull(record("SF1800000009"));
        assertEquals(-1, row(EmuDto.class, "createTime", now - 500).getUploadStatus());

        // with nothing left pending, the next firing re-queues the failed row and cancels its alarm
        fire(OfflineUploadEmuService.class);
        EmuDto reset = row(EmuDto.class, "createTime", now - 500);
        assertEquals(2, reset.getUploadStatus());
        assertEquals(0, reset.getFailedCount());
        // Only the text service's alarm is removed; the photo alarm armed earlier remains.
        assertNull(alarmFor(OfflineUploadEmuService.class));
        assertNotNull(alarmFor(OfflineUploadPhotoService.class));
    }

    @Test
    public void aRefusedPhotoStaysPendingWithOneMoreFailure() throws Exception {
        long now = System.currentTimeMillis();
        // the server refuses a photo without bytes
        File file = new File(Environment.getExternalStorageDirectory(), "OpenBox/offline/empty.jpg");
        // A zero-length file, so the row and the file exist but the upload is refused.
        store(photo("SF1800000004", now, file, new byte[0]));

        UploadController.startUploadAlarm(UploadConstants.UPLOAD_PHOTO);
        fire(OfflineUploadPhotoService.class);
        // Waits for the failure count to rise, the change a refused upload makes to the row.
        await(() -> row(PhotoDto.class, "createTime", now).getFailedCount() > 0);

        PhotoDto refused = row(PhotoDto.class, "createTime", now);
        // After one refusal: failure count 1, status still pending at 2, file kept, nothing stored
        // on the server, and the photo alarm still armed for a retry.
        assertEquals(1, refused.getFailedCount());
        assertEquals(2, refused.getUploadStatus());
        assertTrue(file.exists());
        assertNull(server.getPhotoBytes("SF1800000004"));
        assertNotNull(alarmFor(OfflineUploadPhotoService.class));
    }

    @Test
    public void theDeleteAlarmPurgesRowsAndPhotoFoldersPastTheKeptDays() throws Exception {
        // the courier keeps 3 days; the monthly-number cache always keeps 7
        SharedPreferencesUtil.putBoolean(app, "iddsCache", true);
        // Caching on with 3 days kept; old, four days back, is past that limit but within the
        // monthly cache's 7.
        SharedPreferencesUtil.putInt(app, "iddsCacheTime", 3);
        long now = System.currentTimeMillis();
        long old = now - 4 * DAY;
        File openBox = new File(Environment.getExternalStorageDirectory(), "OpenBox");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // Photo folders sit under OpenBox, named by day in yyyyMMdd form: one five days back, past
        // the kept days, and one for today.
        File oldFolder = new File(openBox, day.format(new Date(now - 5 * DAY)));
        File todayFolder = new File(openBox, day.format(new Date(now)));

        // Each old row has its time four days back and should go; freshTel and the today rows
        // carry now and should stay.
        IdCardTelCacheDto oldTel = new IdCardTelCacheDto();
        oldTel.setTel("13800000001");
        oldTel.setTimeStamp(old);
        IdCardTelCacheDto freshTel = new IdCardTelCacheDto();
        freshTel.setTel("13800000002");
        freshTel.setTimeStamp(now);
        DeliverMsgDto oldDeliver = new DeliverMsgDto();
        oldDeliver.setId("old");
        oldDeliver.setTimeStamp(old);
        AuthedDeliverDto oldAuthed = new AuthedDeliverDto();
        oldAuthed.setUuid("old");
        oldAuthed.setTimeStamp(old);
        MonthlyNumCacheDto monthlyOld = new MonthlyNumCacheDto();
        // Monthly-number rows straddle the 7-day rule: eight days back is purged, while four days
        // back is kept though other tables drop rows that old.
        monthlyOld.setId("8days");
        monthlyOld.setTimeStamp(now - 8 * DAY);
        MonthlyNumCacheDto monthlyKept = new MonthlyNumCacheDto();
        monthlyKept.setId("4days");
        monthlyKept.setTimeStamp(old);
        store(emu("SF1900000001", old, 2, 0), emu("SF1900000002", now, 2, 0),
                photo("SF1900000003", old, new File(oldFolder, "a.jpg"), new byte[]{1}),
                photo("SF1900000004", now, new File(todayFolder, "b.jpg"), new byte[]{2}),
                oldTel, freshTel, oldDeliver, oldAuthed, monthlyOld, monthlyKept);

        DeleteController.startDeleteAlarm();
        fire(OfflineDeleteDataService.class);
        // Only the folder removal is awaited; the row checks below read the store directly.
        await(() -> !oldFolder.exists());

        assertNull(row(EmuDto.class, "createTime", old));
        assertNull(row(PhotoDto.class, "createTime", old));
        assertNull(row(IdCardTelCacheDto.class, "tel", "13800000001"));
        assertNull(row(DeliverMsgDto.class, "id", "old"));
        assertNull(row(AuthedDeliverDto.class, "uuid", "old"));
        assertNull(row(MonthlyNumCacheDto.class, "id", "8days"));
        assertFalse(oldFolder.exists());
        // the fresh ones stay
        assertNotNull(row(EmuDto.class, "createTime", now));
        assertNotNull(row(PhotoDto.class, "createTime", now));
        assertNotNull(row(IdCardTelCacheDto.class, "tel", "13800000002"));
        assertNotNull(row(MonthlyNumCacheDto.class, "id", "4days"));
        // The file in today's folder survives along with its row.
        assertTrue(new File(todayFolder, "b.jpg").exists());
        // the purge keeps its alarm
        assertNotNull(alarmFor(OfflineDeleteDataService.class));
    }
}
