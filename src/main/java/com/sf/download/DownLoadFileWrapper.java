/*
 * Downloads a URL to a file on one shared background thread, so requests run one after another in
 * submission order. The body is streamed into name.tmp inside dir, then an existing target is
 * deleted and the temp file renamed onto it. Progress and the final outcome are all reported to
 * the NdListener on that worker thread, never on the caller's.
 */
package com.sf.download;

import android.content.Context;

import com.sf.download.net.NdError;
import com.sf.download.net.NdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：在后台线程把url下载到 dir/name（先写临时文件，完成后改名），通过NdListener报告进度和结果
 */
public class DownLoadFileWrapper {
    private static volatile DownLoadFileWrapper sInstance;
    /**
     * One worker thread, so a second download waits until the first one finishes.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownLoadFileWrapper(Context context) {
    }

    public static DownLoadFileWrapper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownLoadFileWrapper.class) {
                if (sInstance == null) {
                    sInstance = new DownLoadFileWrapper(context);
                }
            }
        }
        return sInstance;
    }

    public void downLoadFile(final String url, final String dir, final String name, final NdListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, dir, name, listener);
            }
        });
    }

    private void download(String url, String dir, String name, NdListener listener) {
        HttpURLConnection connection = null;
        File tmp = null;
        try {
            File folder = new File(dir);
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                listener.onError(new NdError("cannot create " + dir));
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Bounds on connecting (15 s) and on each read (30 s), so a stalled server cannot hold
            // the single worker, and every queued download behind it, indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status but 200, including 206 or a redirect that was not followed, ends with an
            // error before any file is created.
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onError(new NdError("http " + code));
                return;
            }
            // -1 when the server sends no Content-Length.
            long max = connection.getContentLength();
            tmp = new File(folder, name + ".tmp");
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With no length known, max equals done: after 16384 bytes the call is (16384,
                    // 16384); with a length of 100000 it is (100000, 16384).
                    listener.onProgressChange(max > 0 ? max : done, done);
                }
            } finally {
                // Closed in finally, so a mid-stream I/O error still releases the file and stream
                // before the outer catch deletes the temp file.
                out.close();
                in.close();
            }
            File target = new File(folder, name);
            // && binds tighter than ||: this fails when an existing target cannot be deleted or
            // when the rename fails.
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                listener.onError(new NdError("cannot write " + target));
                return;
            }
            listener.onSuccess(target);
        } catch (Exception e) {
            // tmp is assigned only after the directory and status checks, so earlier failures have
            // nothing to delete.
            if (tmp != null) {
                tmp.delete();
            }
            // valueOf turns a null exception message into the text "null" instead of passing null.
            listener.onError(new NdError(String.valueOf(e.getMessage()), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
