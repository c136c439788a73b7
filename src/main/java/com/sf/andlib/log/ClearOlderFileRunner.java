package com.sf.andlib.log;

import android.text.TextUtils;

import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * 删除旧文件
 */
public class ClearOlderFileRunner implements Runnable {
    private static final String TAG = "ClearOlderFileRunner";

	private String parentPath;


    /**
     * true：每次只删除最旧的一个日志文件；false：按existDays删除过期文件
     */
    private boolean isOldest;

    /**
     * 当isOldest为false时,有效，
     * 标识保存多少天的日志文件
     */
    private int existDays;

    /**
     * isExist selects oldest-only mode. existCount is the retention in days and is used only when
     * that mode is off.
     */
    public ClearOlderFileRunner(String dirName, boolean isExist, int existCount) {
        this.parentPath = dirName;
        this.isOldest = isExist;
        this.existDays = existCount;
    }

    @Override
    public void run() {
        removeOldDebugLogFiles();
    }

    /**
     * 删除当前保存log路径下，过期的文件
     */
    private void removeOldDebugLogFiles() {
        long start = System.currentTimeMillis();
        try {
	    	// An empty path, a missing path or a plain file ends the run without deleting
	    	// anything.
	    	if(TextUtils.isEmpty(parentPath)){
	    		return;
	    	}
	    	File parentFile = new File(parentPath);
	    	if (!parentFile.exists() || parentFile.isFile()) {
	            return;
	        }
	    	if (isOldest) {
	    		removeOldestFile(parentFile);
	    	}else{
	    		// Taken once, so every file is judged against the same moment. Names dated after
	    		// it count as invalid.
	    		final Date now = new Date();
	    		// the filter is used only to walk the files; nothing is collected
	    		parentFile.listFiles(new FileFilter() {

	                @Override
	                public boolean accept(File file) {
	                    try {
                            // Every subdirectory except one named upload is deleted. The walk
                            // never descends, so upload's contents are untouched.
                            if (file.isDirectory()) {
                                if (isNotSafe(file)) {
                                    HelpUtil.delete(file, false);
                                    FileLogFactory.getDebugLoger().d(TAG, "删除非法的目录=" + file);
                                }
                                return false;
                            }
	                        // 删除日志文件的条件：
                            // 1，保存到了一定的天数，删除
	                        // 2，长度为0，即是没有记录内容的也删除
	                        // 3，name不符合约定格式，不合法
	                        String name = file.getName();
                            // Any name not matching this pattern parses to null and the file is
                            // deleted.
                            Date date = HelpUtil.parseTime("yyyy-MM-dd'_'HH-mm-ss'.log'", name);
                            if (date == null || date.after(now)) {
                                HelpUtil.delete(file, false);
                                FileLogFactory.getDebugLoger().d(TAG, "删除非法的文件=" + file);
                            } else {
                                long lastModify = file.lastModified();
                                // A zero time means the modification time could not be read, so
                                // the file is deleted without the age checks.
                                if (lastModify == 0L) {
                                    HelpUtil.delete(file, false);
                                    FileLogFactory.getDebugLoger().d(TAG, "删除旧的=" + file + "; existDays=" + existDays);
                                } else {
                                    Date lastModifyDate = new Date(lastModify);
                                    // Any one condition is enough: an empty file, an old name
                                    // date, or an old modification time.
                                    if (file.length() <= 0
                                            || HelpUtil.isDaysAgo(date, existDays)
                                            || HelpUtil.isDaysAgo(lastModifyDate, existDays)) {
                                        boolean dr = file.delete();
                                        FileLogFactory.getDebugLoger().d(TAG, "删除旧的=" + file + "; dr=" + dr + "; existDays=" + existDays);
                                    }
                                }
                            }
                        } catch (Exception e) {
	                    	// A failure on one file is logged and the walk continues with the
	                    	// next.
	                    	FileLogFactory.getDebugLoger().e(TAG, "removeOldDebugLogFiles, 失败：filename=" + file + ";" + e);
	                    }
	                    // Always false, so the returned array stays empty and deletion is only a
	                    // side effect.
	                    return false;
	                }
	            });
	    	}
        } catch (Exception e) {
        	FileLogFactory.getDebugLoger().e(TAG, "removeOldDebugLogFiles error", e);
        }
        FileLogFactory.getDebugLoger().e(TAG, "removeOldDebugLogFiles 耗时：" + (System.currentTimeMillis() - start));
    }
    /**
     * Deletes at most one valid log per directory and recurses into every subdirectory, including
     * upload. Empty or misnamed files are deleted outright, and directories are kept.
     */
    private void removeOldestFile(File file) {
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File needRemove = null;
        long minDate = 0;
        Date now = new Date();
        for (File temp : files) {
            if (temp.isDirectory()) {
                removeOldestFile(temp);
                continue;
            }
            if (temp.length() <= 0) {
                temp.delete();
                continue;
            }
            Date date = HelpUtil.parseTime("yyyy-MM-dd'_'HH-mm-ss'.log'", temp.getName());
            if (date == null || date.after(now)) {
                temp.delete();
            } else {
                // Zero means no candidate yet. On equal times the first file listed stays chosen.
                if (minDate == 0 || minDate > temp.lastModified()) {
                    minDate = temp.lastModified();
                    needRemove = temp;
                }
            }
        }
        if (needRemove != null) {
            needRemove.delete();
            FileLogFactory.getDebugLoger().d(TAG, "删除最旧的=" + needRemove);
        }
    }

    /**
     * 判断文件是否不安全
     *
     * @return true：不安全（除名为upload的目录外都是）
     */
    public boolean isNotSafe(File file) {
        // Any non-directory also counts as not safe.
        if (file.isDirectory()) {
            String name = file.getName();
            if ("upload".equals(name)) {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Each call starts its own thread, so overlapping calls can scan the same directory at once.
     */
    public static void post(ClearOlderFileRunner clearer) {
        new Thread(clearer, TAG + "-" + System.currentTimeMillis()).start();
    }

}
