/*
 * Checks the Realm DAOs behind the upload queues and the verification caches, against a realm
 * named idss.realm at schema version 13 that is opened before each test and closed after it. Two
 * builders make EmuDto and PhotoDto records, keyed by createTime, with a given upload status and
 * failure count. Two more make deliverer and monthly-number cache entries with a use count and a
 * time stamp. Each test takes one DAO family through insert, duplicate refusal, pending and
 * time-window queries, and its purge methods, asserting the counts after each step.
 */
package com.valbevel.idss.comm.businesssupport.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.comm.businesssupport.realm.AuthedDeliverDto;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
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

import java.util.List;

/** The DAO rules the upload queues and the verification caches rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRulesTest {
    private Realm realm;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.injectContext(app);
        FileLogFactory.initLogFactory(false, app);
        Realm.init(app);
        // The realm is opened directly with a fixed schema version, without going through
        // RealmManager.
        realm = Realm.getInstance(new RealmConfiguration.Builder().name("idss.realm").schemaVersion(13).build());
    }

    @After
    public void close() {
        // Releases the instance opened in open(); Realm instances are counted per thread and must
        // each be closed.
        realm.close();
    }

    private static EmuDto emu(long createTime, int uploadStatus, int failedCount) {
        EmuDto dto = new EmuDto();
        dto.setCreateTime(createTime);
        dto.setUploadStatus(uploadStatus);
        dto.setFailedCount(failedCount);
        // The waybill comes from createTime, so 300 gives "SF300" and every record here has a
        // distinct one.
        dto.setWaybillNo("SF" + createTime);
        return dto;
    }

    private static PhotoDto photo(long createTime, int uploadStatus, int failedCount) {
        PhotoDto dto = new PhotoDto();
        dto.setCreateTime(createTime);
        dto.setUploadStatus(uploadStatus);
        dto.setFailedCount(failedCount);
        return dto;
    }

    @Test
    public void emuQueueKeepsPendingRecordsRetriesAndPurgesByTime() {
        EmuDtoDao dao = new EmuDtoDao();
        // From the counts below: status 2 counts as pending, 1 as done and -1 as failed, and
        // record 400 has already failed ten times.
        assertTrue(dao.insertItem(realm, emu(300, 2, 0)));
        assertTrue(dao.insertItem(realm, emu(100, 2, 0)));
        assertTrue(dao.insertItem(realm, emu(200, 1, 0)));
        assertTrue(dao.insertItem(realm, emu(400, -1, 10)));
        // createTime is the key: a second record with a taken key is refused
        assertFalse(dao.insertItem(realm, emu(100, 2, 5)));
        assertEquals(4, dao.countAll(realm));
        // Pending means the two status-2 records, 100 and 300.
        assertEquals(2, dao.queryPendingListSize(realm));

        // oldest pending first, as detached copies
        List<EmuDto> batch = dao.queryPendingListWithLimit(realm, 1);
        assertEquals(1, batch.size());
        assertEquals(100, batch.get(0).getCreateTime());
        assertEquals(0, batch.get(0).getFailedCount());
        // Changing the detached copy leaves the stored record pending, so the count stays 2.
        batch.get(0).setUploadStatus(1);
        assertEquals(2, dao.queryPendingListSize(realm));

        // the upload task's retry: the stored record is changed and written back
        EmuDto stored = dao.queryEmuDtoByCreateTime(realm, 300);
        stored.setFailedCount(stored.getFailedCount() + 1);
        // updateItem writes the changed record back under its createTime key.
        assertTrue(dao.updateItem(realm, stored));
        assertEquals(1, dao.queryEmuDtoByCreateTime(realm, 300).getFailedCount());
        // A createTime with no record gives null.
        assertNull(dao.queryEmuDtoByCreateTime(realm, 999));

        // failed records go back to the queue, then done and over-retried ones are purged
        assertTrue(dao.resetUploadFailedEmu(realm));
        assertEquals(3, dao.queryPendingListSize(realm));
        assertEquals(0, dao.queryEmuDtoByCreateTime(realm, 400).getFailedCount());
        // A record is purged when it is done or its failure count reaches the limit. With limit 2
        // only 200 goes here; in the photo test, with limit 3, record 100 at exactly 3 failures
        // goes.
        assertEquals(1, dao.deleteSuccessOrFailMaxData(realm, 2));  // 200 (done); 300 failed once
        assertEquals(3, dao.countAll(realm));
        assertEquals(1, dao.deleteOldData(realm, 300));  // strictly older: 100 only
        assertTrue(dao.deleteItem(realm, dao.queryEmuDtoByCreateTime(realm, 400)));
        // After 400 is removed, only 300 is left, and queryAll returns it first.
        assertEquals(300, dao.queryAll(realm).get(0).getCreateTime());
        assertEquals(1, dao.countAll(realm));
    }

    @Test
    public void photoQueueKeepsPendingRecordsAndPurgesByTimeAndFailures() {
        PhotoDtoDao dao = new PhotoDtoDao();
        assertTrue(dao.insertItem(realm, photo(300, 2, 0)));
        // Record 100 already has three failures but still counts as pending.
        assertTrue(dao.insertItem(realm, photo(100, 2, 3)));
        assertTrue(dao.insertItem(realm, photo(200, 2, 0)));
        assertTrue(dao.insertItem(realm, photo(50, 1, 0)));
        // A second photo with createTime 200 is refused, as with EmuDto.
        assertFalse(dao.insertItem(realm, photo(200, 2, 0)));
        // Record 50 is done, so three of the four photos are pending.
        assertEquals(3, dao.queryPendingListSize(realm));
        List<PhotoDto> batch = dao.queryPendingListWithLimit(realm, 2);
        // Pending photos come oldest first: 100, then 200.
        assertEquals(100, batch.get(0).getCreateTime());
        assertEquals(200, batch.get(1).getCreateTime());

        PhotoDto stored = dao.queryPhotoDtoByCreateTime(realm, 200);
        // Marking 200 as failed takes it out of pending until resetUploadFailedPhoto puts it back.
        stored.setUploadStatus(-1);
        assertTrue(dao.updateItem(realm, stored));
        assertEquals(2, dao.queryPendingListSize(realm));
        assertTrue(dao.resetUploadFailedPhoto(realm));
        assertEquals(3, dao.queryPendingListSize(realm));

        assertEquals(2, dao.deleteSuccessOrFailMaxPhoto(realm, 3));  // 50 (done) and 100 (3 failures)
        assertEquals(1, dao.deleteOldData(realm, 300));  // strictly older: 200 only
        // queryForFirst returns the one remaining record, 300.
        assertEquals(300, dao.queryForFirst(realm).getCreateTime());
        assertEquals(1, dao.countAll(realm));
    }

    private static DeliverMsgDto deliver(String id, int useCount, long timeStamp) {
        DeliverMsgDto dto = new DeliverMsgDto();
        dto.setId(id);
        dto.setDeliverPhone("13800000000");
        dto.setCardType("1");
        dto.setUseCount(useCount);
        dto.setTimeStamp(timeStamp);
        return dto;
    }

    private static MonthlyNumCacheDto monthly(String id, int useCount, long timeStamp) {
        MonthlyNumCacheDto dto = new MonthlyNumCacheDto();
        dto.setId(id);
        dto.setMonthlyNo("755" + id);
        dto.setUseCount(useCount);
        dto.setTimeStamp(timeStamp);
        return dto;
    }

    @Test
    public void fullCachesEvictTheLeastUsedEntryAndExpireOldOnes() {
        DeliverMsgDtoDao delivers = new DeliverMsgDtoDao();
        delivers.insertItem(realm, deliver("a", 5, 2000));
        delivers.insertItem(realm, deliver("b", 1, 1000));
        delivers.insertItem(realm, deliver("c", 3, 0));
        // The entry removed is the one with the lowest use count: "b", with 1, and not "c", which
        // has the oldest stamp.
        assertTrue(delivers.deleteLatestUseCountItem(realm));
        assertNull(delivers.queryDeliverMsgDtoById(realm, "b"));
        assertEquals("c", delivers.queryList(realm).get(0).getId());
        // valid only after the cut-off, which is strict
        assertEquals(1, delivers.queryByGivenTime(realm, "13800000000", "1", 1000).size());
        // Of "a" (2000) and "c" (0), only "a" lies after 1000. Looking up "a" with a cut-off of
        // exactly 2000 finds nothing, because the cut-off is strict.
        assertNull(delivers.queryDeliverMsgDto(realm, "a", 2000));
        assertEquals(1, delivers.deleteExpiredData(realm, 1000));  // "c", stamped 0
        assertEquals(1, delivers.countAll(realm));

        MonthlyNumCacheDtoDao months = new MonthlyNumCacheDtoDao(MonthlyNumCacheDto.class);
        months.insertItem(realm, monthly("1", 2, 500));
        months.insertItem(realm, monthly("2", 7, 1500));
        months.insertItem(realm, monthly("3", 1, 0));
        assertEquals("2", months.queryList(realm).get(0).getId());  // most used first
        // The least used of the three, "3" with a use count of 1, is evicted.
        assertTrue(months.deleteLatestUseCountItem(realm));
        assertNull(months.queryDeliverMsgDtoById(realm, "3"));
        // Monthly numbers are "755" plus the id, so "7552" finds entry "2".
        assertEquals("7552", months.queryListByCardNo(realm, "7552").get(0).getMonthlyNo());
        // After 500 only "2" (1500) qualifies, since "1" is stamped exactly 500.
        assertEquals(1, months.queryByGivenTime(realm, 500).size());
        // Expiry at 1000 removes "1" (500) and keeps "2".
        assertEquals(1, months.deleteExpiredData(realm, 1000));
        assertEquals("2", months.queryForFirst(realm).getId());
    }

    @Test
    public void idCardAndAuthedDelivererCachesExpireByTimeStamp() {
        IdCardTelCacheDtoDao cards = new IdCardTelCacheDtoDao();
        IdCardTelCacheDto card = new IdCardTelCacheDto();
        card.setTel("13900000000");
        card.setName("Old");
        card.setTimeStamp(1000);
        assertTrue(cards.insertItem(realm, card));
        card.setName("New");
        // A tel that is already stored is refused by insertItem; updateItem is the way to replace
        // it.
        assertFalse(cards.insertItem(realm, card));
        assertTrue(cards.updateItem(realm, card));  // the same tel is replaced
        assertEquals("New", cards.queryByTel(realm, "13900000000").getName());
        assertEquals(1, cards.countAll(realm));
        // The window is strict: a stamp of 1000 lies inside for 999 and outside for 1000.
        assertEquals("New", cards.queryByTelInGivenTime(realm, "13900000000", 999).getName());
        assertNull(cards.queryByTelInGivenTime(realm, "13900000000", 1000));
        // Expiry deletes only stamps strictly before the cut-off, so 1000 survives a cut-off of
        // 1000 and goes at 1001.
        assertEquals(0, cards.deleteExpiredData(realm, 1000));
        assertEquals(1, cards.deleteExpiredData(realm, 1001));
        assertEquals(0, cards.queryList(realm).size());

        AuthedDeliverDtoDao authed = new AuthedDeliverDtoDao(AuthedDeliverDto.class);
        // Two entries share the name "Li" but differ in tel and stamp: u1 has tel "1" and stamp 0,
        // u2 has tel "2" and stamp 5000.
        for (String uuid : new String[]{"u1", "u2"}) {
            AuthedDeliverDto dto = new AuthedDeliverDto();
            dto.setUuid(uuid);
            dto.setDeliverName("Li");
            dto.setDeliverTel(uuid.equals("u1") ? "1" : "2");
            dto.setTimeStamp(uuid.equals("u1") ? 0 : 5000);
            assertTrue(authed.insertItem(realm, dto));
        }
        // The lookup matches name and tel together, so the same name with tel "3" finds nothing.
        assertEquals("u2", authed.queryDtoByNameAndTel(realm, "Li", "2").getUuid());
        assertNull(authed.queryDtoByNameAndTel(realm, "Li", "3"));
        assertEquals(1, authed.deleteExpiredData(realm, 0));  // stamped 0 goes whatever the cut-off
        assertEquals(1, authed.countAll(realm));
    }
}
