/*
 * Keeps one partial wake lock per tag in a static map; each lock is created on first use and
 * reused after that. The locks are not reference-counted, so repeated getWakeCpu calls only
 * restart the 60-second timeout, and one stopWakeCpu call releases the lock.
 */
package com.sf.utils;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 tag 持有/释放 CPU 唤醒锁
 */
public final class WakeLockManager {

    /** 唤醒锁最长持有时间，防止未释放 */
    private static final long MAX_HOLD_MS = 60 * 1000L;

    private static final Map<String, PowerManager.WakeLock> LOCKS = new HashMap<String, PowerManager.WakeLock>();

    private WakeLockManager() {
    }

    public static synchronized void getWakeCpu(Context context, String tag) {
        if (context == null) {
            return;
        }
        PowerManager.WakeLock lock = LOCKS.get(tag);
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Without this, every acquire would need its own matching release.
            lock.setReferenceCounted(false);
            LOCKS.put(tag, lock);
        }
        lock.acquire(MAX_HOLD_MS);
    }

    public static synchronized void stopWakeCpu(String tag) {
        PowerManager.WakeLock lock = LOCKS.get(tag);
        // Skips locks that were already released or that ran out on the timeout.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
