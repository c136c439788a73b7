/*
 * A process-wide singleton that drives log uploads from request to HTTP result. handRequest checks
 * the tag, the parameters and the network, records the tags, and hands each log model to an
 * AnayTask on a single analysis thread. That task writes zip rows into the DAO and calls
 * handUpload, which on a single worker thread checks each pending row's file and checksum and
 * starts multipart POST uploads, up to maxUploading at once. The HTTP callbacks update the row,
 * tell the listener, and schedule another pass six seconds later on the helper's own Looper
 * thread. Each piece of activity resets a three-minute idle timer, and when it expires release
 * stops the threads and clears the singleton.
 */
package com.sf.andlib.log.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sf.andlib.log.FileLogFactory;
import com.sf.andlib.log.compress.ZipCompressor;
import com.sf.andlib.log.db.LogUploadBean;
import com.sf.andlib.log.db.LogUploadDao;
import com.sf.andlib.log.util.CheckUtil;
import com.sf.andlib.log.util.HelpUtil;
import com.sf.network.http.HttpRequestListener;
import com.sf.network.http.HttpRequestTask;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.http.engine.HttpNet;
import com.sf.network.http.multipart.HttpTaskFilePart;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.internal.Util;

public class LogFileUploadHelper implements Runnable, HttpRequestListener {
    public static final String TAG = "LogFileUploadHelper";
    /**
     * Joins a request tag and a model into a subtag; for example, tag "t" and model "app" give
     * "t_[]_app".
     */
    public static final String MID = "_[]_";
    private static final int MSG_SHUTDOW = 1;
    private static final int MSG_UPLOOP = 2;
    /**
     * 180000 ms of no activity before release runs.
     */
    private static final int IDEL_SHUTDOWN = 60 * 1000 * 3; // 3min
    private static final int LOOP_INTERVAL = 6000; // 6s
    /**
     * Passed to the pending-row query and compared in onFailed; with a value of 1, the zip is
     * deleted after its first failed upload.
     */
    private static final int FAILCOUNT_MAX = 1;
    private static LogFileUploadHelper helper;
    /**
     * Each executor has one thread, so analysis tasks run one after another, and so do upload
     * passes; the threads are created as daemons.
     */
    private ExecutorService anayExecutor = Executors.newFixedThreadPool(1, Util.threadFactory("LogUpload-Anay", true));
    private ExecutorService workExecutor = Executors.newFixedThreadPool(1, Util.threadFactory("LogUpload-Work", true));
    private Looper mLooper;
    protected LogUploadDao dao;
    protected ZipCompressor zipCompressor = new ZipCompressor();
    private Handler localHandler;
    /**
     * Lets the constructor wait until the Looper thread has created localHandler, which the timers
     * below need.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    /**
     * Lets only one upload pass run at a time; a pass that finds it taken does nothing.
     */
    private volatile AtomicBoolean lock = new AtomicBoolean(false);
    /**
     * Upper limit on HTTP uploads in flight; a pass stops starting new ones once uploadingCount
     * reaches it.
     */
    private int maxUploading = 2;
    private volatile int uploadingCount = 0;
    /**
     * Row ids whose upload has been started, so later passes skip them; emptied only by release.
     */
    private HashSet<Long> uploadingIds = new HashSet<>();
    /**
     * Request tags and their per-model subtags that are still in progress; every access locks on
     * the set itself.
     */
    private HashSet<String> uploadingTags = new HashSet<>();
    private WeakReference<LogFileUploadListener> listenerWeakReference;
    /**
     * Handles the delayed shutdown and upload-pass messages on the Looper thread.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SHUTDOW) {
                release();
            } else if (msg.what == MSG_UPLOOP) {
                handUpload();
            }
            return true;
        }
    };
    private Context ctx;

    /**
     * Starts the Looper thread and blocks until its handler exists, then sets the interrupt flag
     * again if the wait was interrupted.
     */
    private LogFileUploadHelper(Context ctx) {
        FileLogFactory.initLogFactory(false, ctx);
        new Thread(this).start();
        boolean interrupted = false;
        while (true) {
            try {
                handlerReady.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        this.ctx = ctx;
        dao = LogUploadDao.getInstance(ctx);
    }

    /**
     * Holds the listener weakly, so once the listener is collected, notifications are skipped.
     */
    public void setLogFileUploadListener(LogFileUploadListener logFileUploadListener) {
        if (listenerWeakReference != null) {
            listenerWeakReference.clear();
        }
        listenerWeakReference = new WeakReference<>(logFileUploadListener);
    }

    @Override
    public void run() {
        Looper.prepare();
        mLooper = Looper.myLooper();
        localHandler = new Handler(callback);
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * Builds the helper lazily with the application context; after release clears the field, the
     * next call builds a new helper.
     */
    public static LogFileUploadHelper getHelper(Context ctx) {
        if (helper == null) {
            synchronized (LogFileUploadHelper.class) {
                if (helper == null) {
                    helper = new LogFileUploadHelper(ctx.getApplicationContext());
                }
            }
        }
        return helper;
    }

    @Deprecated
    public void handRequest(String[] logModels, String userTag, String url, String appsecret, long logStartTime, long logEndTime) {
        handRequest(logModels, userTag, url, appsecret, logStartTime, logEndTime, null);
    }

    /**
     * Checks in this order: duplicate tag, parameters, network. With a tag, it records the parent
     * and one subtag per model; for example, tag "t" and models {"a","b"} add "t", "t_[]_a" and
     * "t_[]_b".
     */
    public void handRequest(String[] logModels, String userTag, String url, String appsecret,
                            long logStartTime, long logEndTime, String uploadingTag) {
        final boolean tagNonNull = !TextUtils.isEmpty(uploadingTag);
        if (tagNonNull && isTagUploading(uploadingTag)) {
            FileLogFactory.getDebugLoger().d(TAG, "已经在上传任务中");
            notifyListenerDuplicate(uploadingTag);
            return;
        }

        if (logModels == null || logModels.length == 0
                || TextUtils.isEmpty(url) || TextUtils.isEmpty(appsecret)) {
            FileLogFactory.getDebugLoger().d(TAG, "日志上传推送参数非法");
            notifyListenerInitFail();
            return;
        }
        if (!CheckUtil.isNetAvailable(FileLogFactory.sContext)) {
            FileLogFactory.getDebugLoger().d(TAG, "网络不可用，无法上传日志文件");
            notifyListenerNetUnable();
            return;
        }
        FileLogFactory.getDebugLoger().d(TAG, "handRequest");
        if (tagNonNull) {
            addUploadingTag(uploadingTag);
        }

        // Stays null when no tag was given, so every AnayTask then gets a null tag and its
        // progress is not tracked.
        String newTag = null;
        for (String logModel : logModels) {
            if (tagNonNull) {
                newTag = uploadingTag + MID + logModel;
                addUploadingTag(newTag);
            }
            anayExecutor.execute(new AnayTask(this, logModel, userTag, url, appsecret,
                    logStartTime, logEndTime, newTag));
        }
    }

    @Deprecated
    public void handRequest(String logModel, String userTag, String url, String appsecret, long logStartTime, long logEndTime) {
        handRequest(logModel, userTag, url, appsecret, logStartTime, logEndTime, null);
    }

    /**
     * 后台处理归档上传
     *
     * @param logModel     日志目录名
     * @param userTag      目录标签
     * @param url          上传日志服务器地址
     * @param appsecret
     * @param logStartTime 上传日志开始时间
     * @param logEndTime   上传日志结束时间
     */
    public void handRequest(String logModel, String userTag, String url, String appsecret,
                            long logStartTime, long logEndTime, String uploadingTag) {
        // Unlike the array form, the tag goes to the single task as it is, with no per-model
        // subtag.
        if (!TextUtils.isEmpty(uploadingTag) && isTagUploading(uploadingTag)) {
            FileLogFactory.getDebugLoger().d(TAG, "已经在上传任务中");
            notifyListenerDuplicate(uploadingTag);
            return;
        }
        if (TextUtils.isEmpty(logModel)
                || TextUtils.isEmpty(url) || TextUtils.isEmpty(appsecret)) {
            FileLogFactory.getDebugLoger().d(TAG, "日志上传推送参数非法");
            notifyListenerInitFail();
            return;
        }
        if (!CheckUtil.isNetAvailable(FileLogFactory.sContext)) {
            FileLogFactory.getDebugLoger().d(TAG, "网络不可用，无法上传日志文件");
            notifyListenerNetUnable();
            return;
        }
        FileLogFactory.getDebugLoger().d(TAG, "handRequest");
        if (!TextUtils.isEmpty(uploadingTag)) {
            addUploadingTag(uploadingTag);
        }
        anayExecutor.execute(new AnayTask(this, logModel, userTag, url, appsecret,
                logStartTime, logEndTime, uploadingTag));
    }

    /**
     * 处理上传, 后台线程处理好后会顺序上传
     * 如果数据库没有需要认为已经查询不到了上传列表
     */
    public void handUpload() {
        // Queues one upload pass on the worker thread and resets the idle shutdown timer.
        FileLogFactory.getDebugLoger().d(TAG, "handUpload");
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (lock.compareAndSet(false, true)) {
                    FileLogFactory.getDebugLoger().d(TAG, "handUpload inner");
                    try {
                        if (uploadingCount < maxUploading) {
                            // Reads the pending rows from the DAO; an empty result ends the pass,
                            // and the finally block still frees the lock.
                            List<LogUploadBean> list = dao.queryUnuploads(-1,
                                    FAILCOUNT_MAX);
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            for (LogUploadBean item : list) {
                                // 是否正在上传
                                if (uploadingIds.contains(item.id)) {
                                    continue;
                                }
                                File f = new File(item.filePath);
                                // A row whose zip is gone is dropped, and its tag's progress is
                                // still reported.
                                if (!f.exists()) {
                                    dao.delete(item.id);
                                    notifyListenerRequestEnd(item.msgTag);
                                    continue;
                                }
                                // The checksum stored by AnayTask must match the file on disk; if
                                // it does not, the row is dropped instead of sent.
                                if (CheckUtil.getChecksum(f) != item.checksum) {
                                    // 检验不通过，上传失败
                                    dao.delete(item.id);
                                    notifyListenerRequestEnd(item.msgTag);
                                    continue;
                                }

                                HashMap<String, String> headers = new HashMap<String, String>();
                                headers.putAll(HelpUtil.json2MapStr(item.headers));
                                HashMap<String, Object> formParams = new HashMap<String, Object>();
                                // The form field is named by the row's fileName, and its part
                                // sends the whole file, from byte 0 to its length, under the
                                // server-side name fileValue.
                                formParams.put(item.fileName,
                                        new HttpTaskFilePart(item.filePath,
                                                item.fileValue, 0, f.length()));

                                HttpRequestTask task = new HttpRequestTask.Builder()
                                        .builderContext(ctx)
                                        .builderIsWriteCache(false)
                                        .builderListener(LogFileUploadHelper.this)
                                        .builderHeaders(headers)
                                        .builderMethod(HttpNet.HttpMethod.METHOD_POST)
                                        .builderUrl(item.url)
                                        .builderFormParams(formParams)
                                        .builderTaskId((int) item.id).build();
                                task.setHandler(LogFileUploadHelper.this.localHandler);
                                HttpTaskManager.getInstance()
                                        .startHttpTask(task);

                                // The id is recorded and the count raised only after the task has
                                // been started.
                                uploadingIds.add(item.id);
                                synchronized (LogFileUploadHelper.this) {
                                    uploadingCount += 1;
                                }
                                FileLogFactory.getDebugLoger()
                                        .d(TAG, "handUpload inner limit="
                                                + maxUploading + "; uploading=" + uploadingCount);
                                // Once the limit is reached, the rest of the rows wait for a later
                                // pass, started by loopHandup.
                                if (uploadingCount >= maxUploading) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        FileLogFactory.getDebugLoger().e(TAG,
                                "handUpload", e);
                    } finally {
                        // Freed in finally, so an exception or an early return does not block
                        // later passes.
                        lock.set(false);
                    }
                }
            }
        });

        shutdownDelay();
    }

    @Override
    public boolean onSuccess(int taskId, String success) {
        FileLogFactory.getDebugLoger().d(TAG, "onSuccess id=" + taskId
                + "; result=" + success);
        try {
            dao.updateState(taskId, 4);
            LogUploadBean bean = dao.query(taskId);
            if (bean != null) {
                notifyListenerRequestEnd(bean.msgTag);
                HelpUtil.delete(new File(bean.filePath), false);
            }
        } catch (Exception e) {
            FileLogFactory.getDebugLoger().e(TAG,
                    "onSuccess", e);
        }
        synchronized (this) {
            uploadingCount -= 1;
        }
        loopHandup();
        shutdownDelay();
        return true;
    }

    @Override
    public void onFailed(int taskId, int errorCode, String errorMessage) {
        FileLogFactory.getDebugLoger()
                .d(TAG,
                        "onFailed id=" + taskId + "; errorCode="
                                + errorCode + "; msg=" + errorMessage);
        try {
            dao.updateFailCount(taskId);
            LogUploadBean bean = dao.query(taskId);
            if (bean != null) {
                notifyListenerRequestEnd(bean.msgTag);
                if (bean.failCount >= FAILCOUNT_MAX) {
                    HelpUtil.delete(new File(bean.filePath), false);
                }
            }
        } catch (Exception e) {
            FileLogFactory.getDebugLoger().e(TAG,
                    "onFailed", e);
        }
        synchronized (this) {
            uploadingCount -= 1;
        }
        loopHandup();
        shutdownDelay();
    }

    private void loopHandup() {
        FileLogFactory.getDebugLoger().d(TAG, "loopHandup");
        // Earlier pass messages are not removed, so several can be queued; the lock keeps the
        // passes they start from overlapping.
        localHandler.sendEmptyMessageDelayed(MSG_UPLOOP, LOOP_INTERVAL);
    }

    /**
     * 空闲时自动关闭线程
     */
    public void shutdownDelay() {
        FileLogFactory.getDebugLoger().d(TAG, "shutdownDelay");
        // Removing the old message before posting means only the newest timer counts, so shutdown
        // comes three minutes after the last activity.
        localHandler.removeMessages(MSG_SHUTDOW);
        localHandler
                .sendEmptyMessageDelayed(MSG_SHUTDOW, IDEL_SHUTDOWN);
    }

    /**
     * Quits the Looper, stops both executors at once, and clears the singleton so that getHelper
     * builds a new one.
     */
    public void release() {
        FileLogFactory.getDebugLoger().d(TAG, "release");
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
        anayExecutor.shutdownNow();
        workExecutor.shutdownNow();
        uploadingIds.clear();
        uploadingIds = null;
        localHandler = null;
        dao = null;
        helper = null;
    }

    private void notifyListenerRequestEnd(String msgTag) {
        if (TextUtils.isEmpty(msgTag)) {
            return;
        }
        // A tag counts as complete when the DAO has no pending rows left under it.
        boolean allComplete = dao.queryUnuploadCount(msgTag) == 0;
        checkIfOverNotify(msgTag, allComplete);
    }

    /**
     * When a subtag completes, its parent completes only if no sibling subtag is left; for
     * example, if "t_[]_a" ends while "t_[]_b" is still in the set, the listener gets ("t",
     * false).
     */
    private void checkIfOverNotify(String msgTag, boolean allComplete) {
        if (allComplete) {
            synchronized (uploadingTags) {
                uploadingTags.remove(msgTag);

                int tagIndex = msgTag.indexOf(MID);
                // The check for an index above 0 leaves tags that start with MID unsplit, so they
                // are reported as they are.
                if (tagIndex > 0) {
                    // 子任务结束时按总标签通知
                    msgTag = msgTag.substring(0, tagIndex);
                    allComplete = true;
                    for (String tag : uploadingTags) {
                        if (tag.contains(MID) && tag.startsWith(msgTag + MID)) {
                            allComplete = false;
                            break;
                        }
                    }
                    if (allComplete) {
                        uploadingTags.remove(msgTag);
                    }
                }
            }
        }
        // The listener is called after the set's lock is released, with the parent tag whenever a
        // subtag was split.
        if (listenerWeakReference != null) {
            final LogFileUploadListener logFileUploadListener = listenerWeakReference.get();
            if (logFileUploadListener != null) {
                logFileUploadListener.onLogUploadRequestEnd(msgTag, allComplete);
            }
        }
    }

    private boolean isTagUploading(String tag) {
        synchronized (uploadingTags) {
            return uploadingTags.contains(tag);
        }
    }

    private void addUploadingTag(String tag) {
        synchronized (uploadingTags) {
            uploadingTags.add(tag);
        }
    }

    private void notifyListenerInitFail() {
        if (listenerWeakReference != null) {
            LogFileUploadListener logFileUploadListener = listenerWeakReference.get();
            if (logFileUploadListener != null) {
                logFileUploadListener.onLogUploadInitFail();
            }
        }
    }

    private void notifyListenerNetUnable() {
        if (listenerWeakReference != null) {
            LogFileUploadListener logFileUploadListener = listenerWeakReference.get();
            if (logFileUploadListener != null) {
                logFileUploadListener.onLogUploadNetworkUnable();
            }
        }
    }

    private void notifyListenerDuplicate(String msgTag) {
        if (listenerWeakReference != null) {
            LogFileUploadListener logFileUploadListener = listenerWeakReference.get();
            if (logFileUploadListener != null) {
                logFileUploadListener.onLogUploadDuplicate(msgTag);
            }
        }
    }

    /**
     * An analysis that produced no zips counts as complete for its tag, which can also complete
     * the parent request.
     */
    public void notifyLogEmptyFromAnaylize(String msgTag) {
        if (TextUtils.isEmpty(msgTag)) {
            return;
        }
        checkIfOverNotify(msgTag, true);
    }
}
