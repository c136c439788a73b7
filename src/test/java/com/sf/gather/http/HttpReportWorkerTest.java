/*
 * Runs the gather SDK's report path against a local GatherServer. Each test starts the server on a
 * free port, initialises SfGather with that URL and turns automatic reporting off. A test then
 * stores a batch built by the event maker's QueryModelCache in the DBHelper table and calls the
 * worker's doReportInner itself. The assertions check whether the stored row was deleted or kept,
 * and what the server recorded. tearDown shuts the SDK down before it stops the server.
 */
package com.sf.gather.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.gather.QueryModelCache;
import com.sf.gather.SfGather;
import com.sf.gather.db.DBHelper;
import com.sf.gather.model.QueryModel;
import stub.gather.GatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Batching of events and the report rules: 200-499 deletes the row, other answers keep it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpReportWorkerTest {

    private static final String APP_ID = "worker-test";
    private GatherServer server;
    private SfGather gather;
    private DBHelper db;
    private HttpReportWorker worker;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and the SDK URL below is built from
        // server.port() so it reaches that port.
        server = new GatherServer(0, APP_ID, "s3cret").start();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an android_id (DeviceUtils.getDeviceId hashes it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        gather = SfGather.sharedInstance().init(app,
                "http://127.0.0.1:" + server.port() + "/gather/json_data", APP_ID, "s3cret");
        // Sends in these tests are then triggered explicitly through doReportInner on the worker
        // taken below.
        gather.setReportAble(false);
        db = gather.getDbHelper();
        // The cast requires the SDK's report worker to be an HttpReportWorker, because
        // doReportInner is called on it directly.
        worker = (HttpReportWorker) gather.getReportWorker();
    }

    @After
    public void tearDown() {
        gather.shutdown();
        server.stop();
    }

    /**
     * Builds a batch of one event named 1400, with fit called with true so the event comes back as
     * a batch ready to insert. It stores the batch and returns the row as read back, so callers
     * get the id the database assigned.
     */
    private QueryModel storedBatch() {
        QueryModel model = gather.getEventMaker().getQueryModelCache()
                .fit(gather.getEventMaker().recordEvent("1400", "event", "A", "a.A", null), true);
        db.insert(model);
        return db.query(APP_ID);
    }

    @Test
    public void cacheBatchesUpToMaxCountThenOnClose() {
        QueryModelCache cache = gather.getEventMaker().getQueryModelCache();
        cache.closeOnce(); // the device-info event of the first start
        // Worked trace: with maxCount 3, e1 and e2 return null and e3 returns a batch of 3 events.
        // The following closeOnce returns null because nothing is pending, and after e4 it returns
        // a batch holding 1 event.
        cache.setMaxCount(3);
        assertNull(cache.fit(gather.getEventMaker().recordEvent("e1", "event", null, null, null), false));
        assertNull(cache.fit(gather.getEventMaker().recordEvent("e2", "event", null, null, null), false));
        QueryModel full = cache.fit(gather.getEventMaker().recordEvent("e3", "event", null, null, null), false);
        assertEquals(3, full.count);
        assertEquals(3, JSON.parseObject(full.body).getJSONArray("events").size());
        assertNull(cache.closeOnce());
        cache.fit(gather.getEventMaker().recordEvent("e4", "event", null, null, null), false);
        assertEquals(1, cache.closeOnce().count);
    }

    @Test
    public void acceptedReportDeletesRow() {
        storedBatch();
        worker.doReportInner();
        assertNull(db.query(APP_ID));
        assertEquals("1400", server.events().get(server.events().size() - 1).getString("name"));
    }

    @Test
    public void rejectedReportDeletesRow() {
        QueryModel row = storedBatch();
        // The header is copied with its sign replaced, and the row is re-inserted with id 0 so the
        // database assigns a new id. The server must record no event from it, yet the row must
        // still be deleted.
        JSONObject header = JSON.parseObject(row.header);
        header.put("sign", "forged");
        db.delete(row.id);
        db.insert(new QueryModel(0, row.appId, row.createTime, row.body, header.toJSONString(),
                row.fromTime, row.toTime, row.count, row.type));
        worker.doReportInner();
        assertNull(db.query(APP_ID));
        assertEquals(0, server.events().size());
    }

    @Test
    public void serverErrorKeepsRowAfterRetry() {
        QueryModel row = storedBatch();
        // The worker retries once, so two requests arrive while the server is unavailable, and the
        // same row, compared by id, must stay for a later attempt.
        server.setUnavailable(true);
        worker.doReportInner();
        assertEquals(2, server.requests()); // first try + Strategy.retryCount
        QueryModel kept = db.query(APP_ID);
        assertNotNull(kept);
        assertEquals(row.id, kept.id);

        // Once the server is back, one more report removes the kept row.
        server.setUnavailable(false);
        worker.doReportInner();
        assertNull(db.query(APP_ID));
    }

    @Test
    public void protobufReportWhenUrlIsNotJsonData() {
        // The SDK is initialised again with a URL ending in /gather/data instead of
        // /gather/json_data, and the fields below are refreshed from the new instance. The server
        // must still decode the event name 1400.
        gather.shutdown();
        gather = SfGather.sharedInstance().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.port() + "/gather/data", APP_ID, "s3cret");
        gather.setReportAble(false);
        db = gather.getDbHelper();
        worker = (HttpReportWorker) gather.getReportWorker();
        storedBatch();
        worker.doReportInner();
        assertNull(db.query(APP_ID));
        assertEquals("1400", server.events().get(server.events().size() - 1).getString("name"));
    }

    @Test
    public void unreachableServerKeepsRow() {
        storedBatch();
        // With the server stopped the connection fails, and the row must remain in the table.
        server.stop();
        worker.doReportInner();
        assertNotNull(db.query(APP_ID));
    }
}
