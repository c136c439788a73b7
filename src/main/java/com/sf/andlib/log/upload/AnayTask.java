/*
 * Runs in the background to turn one log model's files into upload records, as the first step of a
 * log upload request. It first deletes the leftover files the DAO lists as unsuccessful for this
 * model. It then flushes the log, picks the files that match the time window and retention rule,
 * and zips them in name order, up to 15 per archive, into an "upload" subfolder. It stores one DAO
 * row per zip, with its checksum, and starts the helper's upload pass. If the folder is missing,
 * nothing matches, or an IOException occurs, it reports the tag through notifyLogEmptyFromAnaylize
 * so the helper's tag bookkeeping can still finish.
 */
package com.sf.andlib.log.upload;

import android.text.TextUtils;

import com.sf.andlib.log.FileLog;
import com.sf.andlib.log.FileLogFactory;
import com.sf.andlib.log.db.LogUploadBean;
import com.sf.andlib.log.util.CheckUtil;
import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AnayTask implements Runnable {
    public static final String UPLOAD_DIR_NAME = "upload";
    /**
     * Most log files packed into one zip; for example, 32 matching files give zips of 15, 15 and 2
     * files.
     */
    private static final int EVERY_ZIP_MAX = 15;
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd_HH-mm-ss.SSS";
    /**
     * Stamps createTime on each record; every task has its own formatter, so it is not shared
     * between threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_PATTERN);

    private LogFileUploadHelper helper;
    private String logModel;
    private String userTag;
    private String url;
    private String appsecret;
    private long logStartTime;
    private long logEndTime;
    private String uploadingTag;
    private String relatePath;

    public AnayTask(LogFileUploadHelper helper, String logModel, String userTag, String url,
                    String appsecret, long logStartTime, long logEndTime, String uploadingTag) {
        this.helper = helper;
        this.logModel = logModel;
        this.userTag = userTag;
        this.url = url;
        this.appsecret = appsecret;
        this.logStartTime = logStartTime;
        this.logEndTime = logEndTime;
        this.uploadingTag = uploadingTag;

        // Prefix of the name the server receives; for example userTag "u1" and logModel "app" give
        // "u1/app/", and an empty userTag gives "app/".
        relatePath = TextUtils.isEmpty(userTag) ? (logModel + "/") : (userTag + "/" + logModel + "/");
    }

    @Override
    public void run() {
        try {
            // 先删除记录在库里的
            List<String> unsuccList = helper.dao.queryUnsuccPath(logModel);
            if (unsuccList != null && !unsuccList.isEmpty()) {
                for (String path : unsuccList) {
                    HelpUtil.delete(new File(path), false);
                }
                helper.dao.deleteUnsucc(logModel);
            }

            FileLog fLog = FileLogFactory.get(logModel);
            // Flushing before listing writes buffered entries to disk, so the newest log lines go
            // into this upload.
            fLog.flush();
            File logRoot = new File(fLog.getParentPath());
            // A missing root, or one that is a plain file, counts as nothing to upload, and the
            // tag is closed as empty.
            if (!logRoot.exists() || logRoot.isFile()) {
                FileLogFactory.getDebugLoger().d(LogFileUploadHelper.TAG, "handRequest logRoot empty");
                helper.notifyLogEmptyFromAnaylize(uploadingTag);
                return;
            }

            // The filter drops directories, so the "upload" subfolder made below is never zipped
            // into itself.
            File[] logFile = logRoot.listFiles(new LogFileFilter(logStartTime,
                    logEndTime, fLog.getExistDays()));
            if (logFile == null || logFile.length == 0) {
                FileLogFactory.getDebugLoger().d(LogFileUploadHelper.TAG, "handRequest logFile empty");
                helper.notifyLogEmptyFromAnaylize(uploadingTag);
                return;
            }
            FileLogFactory.getDebugLoger().d(LogFileUploadHelper.TAG, "handRequest in " + logModel);

            // 自然排序
            Arrays.sort(logFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            // Template for the fields every zip record shares; each record below is a clone of it.
            LogUploadBean compressBean = new LogUploadBean();
            compressBean.state = 1;
            compressBean.userTag = userTag;
            compressBean.url = url;
            compressBean.msgTag = uploadingTag;
            compressBean.logTag = logModel;
            compressBean.compressFileStartTime = logStartTime;
            compressBean.compressFileEndTime = logEndTime;
            HashMap<String, String> headers = new HashMap<>();
            // The headers are saved as JSON in the row, and handUpload turns them back into HTTP
            // request headers.
            headers.put("appsecret", appsecret);
            headers.put("content-format", "zip");
            compressBean.headers = HelpUtil.mapStr2Json(headers);
            compressBean.otherBody = null;
            // handUpload uses this value as the multipart form field name for the zip.
            compressBean.fileName = "access";
            compressBean.upStart = 0;
            compressBean.upEnd = 0;

            List<LogUploadBean> logUploadBeanList = new ArrayList<>();

            File zipPath = new File(logRoot, UPLOAD_DIR_NAME);
            if (!zipPath.exists()) {
                zipPath.mkdirs();
            }
            // Each record's filePathParent points to the folder that holds the zips.
            compressBean.filePathParent = zipPath.getAbsolutePath();

            // The index moves forward at the end of the body, one batch of EVERY_ZIP_MAX at a
            // time.
            for (int i = 0; i < logFile.length; ) {
                long start = System.currentTimeMillis();
                // Math.min cuts the last batch short; for example, with i=30 and 32 files, only
                // indexes 30 and 31 are copied.
                File[] copyFileRoot = Arrays.copyOfRange(logFile, i, Math.min(
                        i + EVERY_ZIP_MAX, logFile.length));

                String zipName;
                // A batch of several files is named after its first and last file, as
                // "first__last.zip"; a single file gives "name.zip".
                if (copyFileRoot.length > 1) {
                    zipName = copyFileRoot[0].getName() + "__"
                            + copyFileRoot[copyFileRoot.length - 1].getName() + ".zip";
                } else {
                    zipName = copyFileRoot[0].getName() + ".zip";
                }
                File zipFile = new File(zipPath, zipName);
                helper.zipCompressor.compress(zipFile, copyFileRoot);
                String filePath = zipFile.getAbsolutePath();
                // The checksum is stored so that handUpload can find a zip that changed or is
                // missing before it sends it.
                long checksum = CheckUtil.getChecksum(zipFile);
                String fileValue = relatePath + zipFile.getName();

                // A clone keeps the template unchanged, so each zip gets its own record with its
                // own path, checksum and state 3.
                LogUploadBean bean = compressBean.clone();
                bean.checksum = checksum;
                bean.filePath = filePath;
                bean.fileValue = fileValue;
                bean.state = 3;
                bean.createTime = dateFormat.format(Calendar.getInstance().getTime());

                logUploadBeanList.add(bean);

                FileLogFactory.getDebugLoger().d(LogFileUploadHelper.TAG, "handRequest zip 耗时：" + (System.currentTimeMillis() - start));

                i += EVERY_ZIP_MAX;
            }

            // All rows are stored together only after every zip is written, so an IOException
            // inside the loop stores no rows for this run.
            helper.dao.add(logUploadBeanList);
            FileLogFactory.getDebugLoger().d(LogFileUploadHelper.TAG, "handRequest success size="
                    + logUploadBeanList.size());

            // Starts an upload pass on the helper's worker thread to send the rows just stored.
            helper.handUpload();
        } catch (IOException e) {
            FileLogFactory.getDebugLoger().e(LogFileUploadHelper.TAG,
                    "handRequest", e);
            // A failure closes the tag the same way an empty result does, so listeners still get a
            // request-end callback.
            helper.notifyLogEmptyFromAnaylize(uploadingTag);
        }
    }
}
