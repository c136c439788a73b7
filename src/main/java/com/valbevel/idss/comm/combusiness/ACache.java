package com.valbevel.idss.comm.combusiness;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 说明：带有效期的小文件缓存。每个缓存名是 cacheDir 下的一个目录，每个 key 一个文件，
 * 文件第一行是过期时间（毫秒），其后是值。过期的值读出为 null 并被删除。
 */
public class ACache {

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), cacheName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * @param saveSeconds 保存的秒数，到期后 getAsString 返回 null
     */
    public synchronized void put(String key, String value, int saveSeconds) {
        long deadline = System.currentTimeMillis() + saveSeconds * 1000L;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((deadline + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("ACache put failed: " + key, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * null when the key was never put, was removed, or has expired.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String content = read(file);
        int lineEnd = content == null ? -1 : content.indexOf('\n');
        if (lineEnd < 0) {
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(content.substring(0, lineEnd));
        } catch (NumberFormatException e) {
            return null;
        }
        if (System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return content.substring(lineEnd + 1);
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private File fileOf(String key) {
        try {
            return new File(mCacheDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(mCacheDir, String.valueOf(key.hashCode()));
        }
    }

    private static String read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
