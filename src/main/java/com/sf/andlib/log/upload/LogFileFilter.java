/*
 * Accepts only regular, non-empty files whose names begin with a yyyy-MM-dd_HH-mm-ss.log
 * timestamp, that are no older than the retention days, and, when a valid window is set, that fall
 * inside it.
 */
package com.sf.andlib.log.upload;

import com.sf.andlib.log.FileLogFactory;
import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileFilter implements FileFilter {
    private static final String TAG = "LogFileFilter";
    /**
     * parse reads from the start of the name, so a name in any other layout throws and is rejected
     * in the catch below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss'.log'");
    private long startMills;
    private long endMills;
    private int existDays;

    public LogFileFilter() {
    }

    public LogFileFilter(long startMills, long endMills, int existDays) {
        this.startMills = startMills;
        this.endMills = endMills;
        this.existDays = existDays;
    }

    @Override
    public boolean accept(File file) {
        try {
            if (file.isDirectory()) {//目录
                return false;
            }

            Date fileDate = dateFormat.parse(file.getName());
            if (fileDate == null || !file.isFile() || file.length() <= 0) {
                return false;
            }

            if (HelpUtil.isDaysAgo(fileDate, existDays)) {
                return false;
            }

            // The window applies only when both bounds are positive and end comes after start, and
            // both bounds count as inside; for example, start 1000 and end 2000 accept a file
            // stamped 2000.
            if (startMills > 0 && endMills > 0 && endMills > startMills) {
                if (fileDate.getTime() < startMills) {
                    return false;
                }
                if (fileDate.getTime() > endMills) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            FileLogFactory.getDebugLoger().e(TAG, "过滤文件", e);
        }

        return false;
    }
}
