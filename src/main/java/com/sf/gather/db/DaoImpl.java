/*
 * Buffers records in a concurrent in-memory queue and writes them to the database in batches from
 * a ThreadHandler. save enqueues a record and, if no chain is running, schedules a delayed
 * WHAT_FLUSH_ONCE message. Each such message drains the queue through DBHelper.insert and then
 * reschedules itself. The delay grows while the queue stays empty, and the chain stops once that
 * growth passes maxFlushInterval with nothing queued. flushAll drains everything on the caller's
 * thread, and both drains lock on DaoImpl.class, so no two run at once, even across instances.
 * After each non-empty insert, the OnSaveListener receives the saved count.
 */
package com.sf.gather.db;

import android.os.Handler;
import android.os.Message;

import com.sf.gather.log.DebugLoger;
import com.sf.gather.model.QueryModel;
import com.sf.gather.utils.ThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 缓存队列为线程安全的
 */
public class DaoImpl implements Handler.Callback{

    private static final String TAG = "DaoImpl";

    public interface OnSaveListener {
        void onEventSaveToDb(int saveCount);
    }

    private DBHelper dbHelper;
    private ThreadHandler threadHandler;
    /**
     * True while a flush message chain is pending. It is read and written under this lock, so save
     * schedules at most one chain.
     */
    private boolean isStart;
    private long flushInterval = FLUSH_INTERVAL;
    private static final long FLUSH_INTERVAL = 4000;  // 4s
    private static final long ANR_TIME = 4000;  // 4s
    /**
     * Extra delay added by each empty flush, 4000 ms at a time; a flush that writes records resets
     * it to 0.
     */
    private long flushIntervalUp = 0;
    private long maxFlushInterval = 120000;  // 2 mins
    protected OnSaveListener onSaveListener;
    private ConcurrentLinkedQueue<QueryModel> queryModels;
    /**
     * Queued records are counted separately because ConcurrentLinkedQueue.size() walks the whole
     * queue.
     */
    private AtomicInteger cacheSize = new AtomicInteger(0);
    private int maxCache = 80;
    private static final int WHAT_FLUSH_ONCE = 1;

    public DaoImpl(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        threadHandler = new ThreadHandler("DaoImpl", this);
        queryModels = new ConcurrentLinkedQueue<>();
    }

    public void shutdown() {
        threadHandler.shutdown();
    }

    public void setMaxFlushInterval(long maxFlushInterval) {
        this.maxFlushInterval = maxFlushInterval;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public void setMaxCache(int maxCache) {
        this.maxCache = maxCache;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public void save(QueryModel queryModel) {
        // The check comes before the increment. With maxCache 80, records are accepted while 0 to
        // 80 are queued, so up to 81 fit. Beyond that, the record is dropped and only logged.
        if (cacheSize.get() <= maxCache) {
            queryModels.offer(queryModel);
            cacheSize.incrementAndGet();
            DebugLoger.d(TAG, "db cache save; count=" + queryModel.count +
                    "; maxCache=" + maxCache);
        } else {
            DebugLoger.e(TAG, "db cache save-fail; maxCache=" + maxCache +
                    ", give up count=" + queryModel.count);
        }
        // Scheduling runs even when the record was dropped. isStart keeps the result of
        // sendEmptyMessageDelayed, so a failed send lets the next save try again.
        synchronized (this) {
            if (!isStart) {
                isStart = threadHandler.sendEmptyMessageDelayed(WHAT_FLUSH_ONCE, flushInterval);
            }
        }
    }

    private QueryModel pop() {
        // The counter is decremented before polling, so it never counts a record that has already
        // been taken.
        if (cacheSize.get() > 0) {
            cacheSize.decrementAndGet();
            return queryModels.poll();
        }
        return null;
    }

    private void flushOnce() {
        DebugLoger.d(TAG, "flushOnce-begin");
        synchronized (DaoImpl.class) {
            List<QueryModel> queryModels = new ArrayList<>();
            long curr = System.currentTimeMillis();
            QueryModel queryModel;
            // Draining stops after ANR_TIME (4000 ms) even if records remain. They stay queued for
            // the next message.
            while (System.currentTimeMillis() - curr < ANR_TIME && (queryModel = pop()) != null) {
                queryModels.add(queryModel);
            }

            if (!queryModels.isEmpty()) {
                int saveCount = dbHelper.insert(queryModels);
                if (onSaveListener != null) {
                    onSaveListener.onEventSaveToDb(saveCount);
                }
                DebugLoger.d(TAG, "flushOnce-size=" + queryModels.size() +
                        "; saved=" + saveCount);
                flushIntervalUp = 0;
            } else {
                // Uses the constant FLUSH_INTERVAL, not flushInterval, so each backoff step is
                // 4000 ms whatever flushInterval is set to.
                flushIntervalUp += FLUSH_INTERVAL;
            }
        }
    }


    /**
     * 同步落地
     */
    public void flushAll() {
        DebugLoger.d(TAG, "flushAll");
        synchronized (DaoImpl.class) {
            List<QueryModel> queryModels = new ArrayList<>();
            QueryModel queryModel = null;
            while ((queryModel = pop()) != null) {
                queryModels.add(queryModel);
            }

            if (!queryModels.isEmpty()) {
                int saveCount = dbHelper.insert(queryModels);
                if (onSaveListener != null) {
                    onSaveListener.onEventSaveToDb(saveCount);
                }
                DebugLoger.d(TAG, "flushAll-size=" + queryModels.size() +
                        "; saved=" + saveCount);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == WHAT_FLUSH_ONCE) {
            DebugLoger.d(TAG, "handleMessage; flushInterval=" + flushInterval + "; flushIntervalUp=" + flushIntervalUp);
            flushOnce();
            // Example with defaults: each empty flush adds 4000 ms, so the delays run 8000, 12000
            // ms and so on. After 30 empty flushes, flushIntervalUp reaches 120000 and the chain
            // may stop.
            if (flushIntervalUp < maxFlushInterval) {
                threadHandler.sendEmptyMessageDelayed(WHAT_FLUSH_ONCE, flushInterval + flushIntervalUp);
            } else {
                synchronized (this) {
                    // The emptiness check shares the lock that save uses for isStart. A record
                    // offered earlier is flushed by the rescheduled message; one offered later
                    // sees isStart false and starts a new chain. Setting flushIntervalUp above the
                    // maximum keeps the new chain on the plain flushInterval until a non-empty
                    // flush resets it to 0.
                    if (queryModels.isEmpty()) {
                        flushIntervalUp = maxFlushInterval + 1;
                        isStart = false;
                    } else {
                        threadHandler.sendEmptyMessageDelayed(WHAT_FLUSH_ONCE, flushInterval);
                    }
                }
            }
        }
        return false;
    }
}
