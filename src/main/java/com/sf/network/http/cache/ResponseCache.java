/*
 * In-memory byte cache keyed by URL, with a shared default instance. A writer buffers bytes
 * privately and stores them with the current time only on commit. A reader gets the stored bytes
 * only while the entry is younger than the ttl passed at read time; the ttl given to
 * beginWriteCache is not stored.
 */
package com.sf.network.http.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GET 响应的内存缓存, 按 url 保存, 超过有效期(ttl 毫秒)后失效
 */
public class ResponseCache {

    private static final ResponseCache DEFAULT = new ResponseCache();

    public int hitCount;
    public int missCount;

    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    private static class Entry {
        final byte[] data;
        final long time;

        Entry(byte[] data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    public static ResponseCache defaultCache() {
        return DEFAULT;
    }

    /** @return 缓存有效时的读取器, 否则 null */
    public synchronized CacheReader beginReadCache(String url, long ttl) {
        Entry entry = mEntries.get(url);
        if (entry == null) {
            return null;
        }
        // Expired entries are removed on lookup: with ttl 60000, an entry written 61 seconds ago
        // is dropped and null is returned, while one written 59 seconds ago is served.
        if (System.currentTimeMillis() - entry.time > ttl) {
            mEntries.remove(url);
            return null;
        }
        return new CacheReader(entry.data);
    }

    public void endReadCache(CacheReader reader) {
    }

    public CacheWriter beginWriteCache(String url, long ttl) {
        return new CacheWriter(url);
    }

    public void endWriteCache(CacheWriter writer) {
    }

    public synchronized void removeCache(String url) {
        mEntries.remove(url);
    }

    /**
     * A second commit for the same URL replaces the entry and restarts its age.
     */
    private synchronized void put(String url, byte[] data) {
        mEntries.put(url, new Entry(data, System.currentTimeMillis()));
    }

    public static class CacheReader {
        private final ByteArrayInputStream mIn;

        CacheReader(byte[] data) {
            mIn = new ByteArrayInputStream(data);
        }

        /** @return 读到的字节数, 读完时为 -1 */
        public int read(byte[] buffer) {
            // Each reader has its own stream position over the entry's array, so several readers
            // can read at once.
            return mIn.read(buffer, 0, buffer.length);
        }
    }

    /**
     * Inner (non-static) so that commit can call the owning cache's put.
     */
    public class CacheWriter {
        private final String mUrl;
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        CacheWriter(String url) {
            mUrl = url;
        }

        public void write(byte[] buffer, int offset, int length) {
            mOut.write(buffer, offset, length);
        }

        /** 写完后保存到缓存 */
        public void commit() {
            put(mUrl, mOut.toByteArray());
        }
    }
}
