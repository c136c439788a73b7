/*
 * Runs the app's Realm start-up under Robolectric to check four things: idss.realm is created at
 * the newest registered migration version, records written on worker threads survive a simulated
 * restart, a file written at version 1 is migrated, and a file at a newer version fails to open
 * unless the roll-version flag makes launch replace it. Each test fakes a fresh process by
 * clearing RealmManager's launched flag through reflection and then repeats launchAsApp. setUp and
 * tearDown both clear that flag, and tearDown also resets the roll-version flag, so the tests do
 * not depend on their order.
 */
package com.valbevel.idss.comm.sfrealm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.dao.PhotoDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForCardNo;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm10;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm11;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm12;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm13;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm3;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm4;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm5;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm6;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm7;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm8;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForRealm9;
import com.valbevel.idss.comm.combusiness.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** App.onCreate's Realm launch: idss.realm at the newest migration version, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmLaunchTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Injects this test's Robolectric application so code that reads AppContext gets the same
        // context the launch uses.
        AppContext.injectContext(app);
        FileLogFactory.initLogFactory(false, app);
        // Clears any launched flag left by an earlier test, since the object from
        // RealmManager.getInstance() keeps its state between test methods in this JVM.
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the flag that the second test sets, so a later test does not launch as a
        // roll-back version.
        AppContext.setIsRollVersion(false);
        newProcess();
    }

    /** A new process starts with RealmManager not launched. */
    private static void newProcess() throws Exception {
        // getDeclaredField reaches the private isLaunched field; renaming that field makes this
        // throw NoSuchFieldException, and every test then fails in setUp.
        Field launched = RealmManager.class.getDeclaredField("isLaunched");
        launched.setAccessible(true);
        // With the flag false, the next launch call runs its setup again, as it would in a new
        // process.
        launched.set(RealmManager.getInstance(), false);
    }

    /** What App.onCreate does in the main process. */
    private void launchAsApp() {
        // Registers the card-number migration and versions 3 through 13; the first test asserts
        // that getMaxVersion then returns 13, so adding a migration here means updating that
        // assertion.
        RealmUpgradeManager.getInstance().addUpgrade(new MigrationForCardNo())
                .addUpgrade(new MigrationForRealm3())
                .addUpgrade(new MigrationForRealm4())
                .addUpgrade(new MigrationForRealm5())
                .addUpgrade(new MigrationForRealm6())
                .addUpgrade(new MigrationForRealm7())
                .addUpgrade(new MigrationForRealm8())
                .addUpgrade(new MigrationForRealm9())
                .addUpgrade(new MigrationForRealm10())
                .addUpgrade(new MigrationForRealm11())
                .addUpgrade(new MigrationForRealm12())
                .addUpgrade(new MigrationForRealm13());
        // The schema version comes from getMaxVersion, so launch opens or migrates idss.realm up
        // to the newest registered migration.
        RealmManager.getInstance().launch(app, new RealmManager.Builder()
                .name("idss.realm")
                .version(RealmUpgradeManager.getInstance().getMaxVersion()));
    }

    /** A file written by an older or newer app version. */
    private Realm openAtVersion(long version) {
        // Realm.init must run before getInstance; this configuration bypasses RealmManager, and
        // callers must close the instance before launch opens the same file.
        Realm.init(app);
        return Realm.getInstance(new RealmConfiguration.Builder().name("idss.realm").schemaVersion(version).build());
    }

    @Test
    public void launchKeepsRecordsQueuedOnWorkerThreadsAcrossRestart() throws Exception {
        // Before launch no Realm is handed out, so getIdssRealm returns null rather than opening a
        // default file.
        assertNull(RealmManager.getInstance().getIdssRealm());
        launchAsApp();
        assertEquals(13, RealmUpgradeManager.getInstance().getMaxVersion());

        // upload tasks queue records on their own threads, each through its own instance
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // Realm instances are confined to the thread that opened them, so each callable gets, uses
        // and releases its own instance inside call().
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 2; t++) {
            // Thread 0 writes createTime 1000 to 1009 and thread 1 writes 2000 to 2009, so the 20
            // keys never clash.
            final long base = 1000 * (t + 1);
            results.add(pool.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Realm realm = RealmManager.getInstance().getIdssRealm();
                    boolean all = true;
                    for (int i = 0; i < 10; i++) {
                        EmuDto dto = new EmuDto();
                        dto.setCreateTime(base + i);
                        dto.setUploadStatus(2);
                        // The &= keeps inserting after a failed insert, but it makes the callable
                        // return false, which fails the assertTrue below.
                        all &= new EmuDtoDao().insertItem(realm, dto);
                    }
                    RealmManager.getInstance().releaseRealm(realm, false);
                    return all;
                }
            }));
        }
        for (Future<Boolean> result : results) {
            // get() waits for each worker and rethrows any exception from call() as
            // ExecutionException, which fails the test.
            assertTrue(result.get());
        }
        pool.shutdown();
        Realm realm = RealmManager.getInstance().getIdssRealm();
        EmuDtoDao dao = new EmuDtoDao();
        // 2005 is thread 1's sixth record (base 2000, i = 5); changing it checks that updates
        // survive the restart, not only inserts.
        EmuDto stored = dao.queryEmuDtoByCreateTime(realm, 2005);
        stored.setFailedCount(4);
        dao.updateItem(realm, stored);
        RealmManager.getInstance().releaseRealm(realm, false);
        assertTrue(realm.isClosed());
        // The file must sit in getFilesDir, Realm's default directory, before the simulated
        // restart reopens it.
        assertTrue(new File(app.getFilesDir(), "idss.realm").isFile());

        // Simulated restart: launching again reopens the same file, which is already at version
        // 13.
        newProcess();
        launchAsApp();
        realm = RealmManager.getInstance().getIdssRealm();
        assertTrue(RealmManager.getInstance().isRealmOk(realm));
        // Every record was written with upload status 2, and all 20 are counted as pending after
        // the restart.
        assertEquals(20, dao.queryPendingListSize(realm));
        assertEquals(4, dao.queryEmuDtoByCreateTime(realm, 2005).getFailedCount());
        RealmManager.getInstance().releaseRealm(realm, false);
    }

    @Test
    public void olderFileIsMigratedAndNewerOneIsClearedOnlyForRollVersion() throws Exception {
        // Writes a photo record into a file at schema version 1, so the following launch must
        // migrate it up to 13.
        Realm old = openAtVersion(1);
        PhotoDto photo = new PhotoDto();
        photo.setCreateTime(7);
        photo.setFilePath("/photos/7.jpg");
        photo.setScanDate("20200101");
        assertTrue(new PhotoDtoDao().insertItem(old, photo));
        // Closed before launch because RealmManager opens the same file with its own
        // configuration.
        old.close();

        // migration 7 recreates scanDate as a String, which drops the stored values
        launchAsApp();
        Realm realm = RealmManager.getInstance().getIdssRealm();
        PhotoDto migrated = new PhotoDtoDao().queryPhotoDtoByCreateTime(realm, 7);
        assertEquals("/photos/7.jpg", migrated.getFilePath());
        // A kept filePath with a null scanDate shows that the migration kept the row and that only
        // that field lost its value.
        assertNull(migrated.getScanDate());
        RealmManager.getInstance().releaseRealm(realm, false);

        // a file from a newer version does not open...
        openAtVersion(14).close();
        // The open just above leaves the file recorded at version 14, one above getMaxVersion.
        newProcess();
        launchAsApp();
        try {
            // Realm rejects a schema version lower than the file's with IllegalArgumentException,
            // and that exception must reach the caller of getIdssRealm.
            RealmManager.getInstance().getIdssRealm();
            fail("a newer file opened");
        } catch (IllegalArgumentException expected) {
        }
        // ...unless this is a roll-back version, whose launch deletes it
        newProcess();
        // Set only after the failure above, so the same version-14 file is now handled as a
        // roll-back launch.
        AppContext.setIsRollVersion(true);
        launchAsApp();
        realm = RealmManager.getInstance().getIdssRealm();
        assertNotNull(realm);
        // The replaced file opens, but isRealmOk reports false, unlike after the normal restart in
        // the first test.
        assertFalse(RealmManager.getInstance().isRealmOk(realm));
        RealmManager.getInstance().releaseRealm(realm, false);
    }
}
