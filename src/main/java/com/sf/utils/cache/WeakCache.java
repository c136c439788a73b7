/*
 * Maps keys to weakly referenced values, so a cached value can be garbage collected once nothing
 * else holds it. Each value is wrapped in an Entry that keeps its key and is registered with a
 * shared reference queue. Every public method except clear first drains that queue to drop entries
 * whose values were collected, and all of them lock the cache.
 */
package com.sf.utils.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakCache<K, V> {

    private final HashMap<K, Entry<K, V>> mWeakMap = new HashMap<K, Entry<K, V>>();
    private ReferenceQueue<V> mQueue = new ReferenceQueue<V>();

    // Removes map entries whose values have already been garbage collected.
    private void cleanUpWeakMap() {
        Entry<K, V> e = (Entry<K, V>) mQueue.poll();
        while (e != null) {
            // The key may have been put again after the old entry was queued, so it is removed
            // only if the map still holds this exact entry.
            if (mWeakMap.get(e.mKey) == e) {
                mWeakMap.remove(e.mKey);
            }
            e = (Entry<K, V>) mQueue.poll();
        }
    }

    public final synchronized boolean containsKey(K key) {
        cleanUpWeakMap();
        return mWeakMap.containsKey(key);
    }

    public final synchronized V put(K key, V value) {
        cleanUpWeakMap();
        Entry<K, V> entry = mWeakMap.put(key, new Entry<K, V>(key, value, mQueue));
        // Null means either there was no previous entry or its value was already collected.
        return (entry == null) ? null : entry.get();
    }

    public final synchronized V get(K key) {
        cleanUpWeakMap();
        Entry<K, V> entry = mWeakMap.get(key);
        return (entry == null) ? null : entry.get();
    }

    public final synchronized V remove(K key) {
        cleanUpWeakMap();
        Entry<K, V> entry = mWeakMap.remove(key);
        return (entry == null) ? null : entry.get();
    }

    public final synchronized void clear() {
        mWeakMap.clear();
        // Entries created before the clear stay tied to the old queue, so they are never polled
        // against the emptied map.
        mQueue = new ReferenceQueue<V>();
    }

    private static class Entry<K, V> extends WeakReference<V> {
        K mKey;

        public Entry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            mKey = key;

        }
    }
}
