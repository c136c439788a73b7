/*
 * Runs a periodic report loop driven by WHAT_REPORT messages on a ThreadHandler. Each message
 * calls doReportInner, and when needNextDo allows, the next message is queued after reportInterval
 * plus reportIntervalUp. Subclasses supply the upload, the backoff through reportIntervalUp and
 * the stop rule. isIdleTime tells whether the current hour falls inside the configured work
 * window.
 */
package com.sf.gather.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sf.gather.db.DBHelper;
import com.sf.gather.log.DebugLoger;
import com.sf.gather.utils.ThreadHandler;

import java.util.Calendar;

public abstract class ReportWorker implements Handler.Callback {
    private static final String TAG = "ReportWorker";
    protected static final int WHAT_REPORT = 1;
    /**
     * Default base gap of 30 s between ticks.
     */
    private static final long REPORT_INTERVAL = 30 * 1000;
    /**
     * Default ceiling of 30 minutes on the extra backoff delay.
     */
    private static final long MAX_REPORT_INTERVAL = 30 * 60 * 1000;

    protected OnReportListener onReportListener;
    protected Context context;
    protected DBHelper dbHelper;

    private boolean reportAble;
    /**
     * Set by subclasses when the first tick has been queued.
     */
    protected boolean isStart;

    // 上报起始时间(24h)
    private int startHour;
    //上报结束时间(24h)
    private int endHour;

    protected long reportInterval = REPORT_INTERVAL;
    /**
     * Extra delay added to reportInterval for the next tick; 0 means no backoff.
     */
    protected long reportIntervalUp = 0;
    protected long maxReportIntervalUp = MAX_REPORT_INTERVAL;

    protected ThreadHandler threadHandler;
    protected String appId;

    public ReportWorker(Context context, String appId, DBHelper dbHelper, boolean reportAble) {
        this.context = context;
        this.appId = appId;
        this.dbHelper = dbHelper;
        this.reportAble = reportAble;

        this.threadHandler = new ThreadHandler(TAG + "-" + appId, this);
    }

    public void setWorkHour(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public void setOnReportListener(OnReportListener onReportListener) {
        this.onReportListener = onReportListener;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setReportAble(boolean reportAble) {
        this.reportAble = reportAble;
    }

    public boolean isReportAble() {
        return reportAble;
    }

    public void setReportInterval(long reportInterval) {
        this.reportInterval = reportInterval;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public void setMaxReportIntervalUp(long maxReportIntervalUp) {
        this.maxReportIntervalUp = maxReportIntervalUp;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_REPORT) {
            DebugLoger.d(TAG, "doReportInner=" + reportAble + "; appId=" + appId);

            // When reporting is disabled, the tick does nothing and queues no successor, so the
            // loop stops until WHAT_REPORT is sent again.
            if (reportAble) {
                doReportInner();

                if (needNextDo()) {
                    threadHandler.sendEmptyMessageDelayed(WHAT_REPORT, reportInterval + reportIntervalUp);
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage, as Handler.Callback
        // specifies.
        return false;
    }

    protected boolean isIdleTime() {
        boolean isIdleTime = true;

        Calendar calendar = null;
        int hour = 0;

        // The window only applies when both hours lie in 0–23 and differ. With the default 0 and
        // 0, every hour counts as idle.
        if (isHour(startHour) && isHour(endHour)
                && startHour != endHour) {
            // 上报时间为空闲时间，则进行过滤处理
            calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);

            // Both ends are inclusive. For example, start 9 and end 18 allow every hour from 9:00
            // through 18:59.
            if (startHour < endHour) {
                // 今天：开始上报时间 至 结束上报时间
                isIdleTime = isBetween(startHour, endHour, hour);

            } else {
                // 跨天：开始上报时间至明天，0点至结束上报时间
                isIdleTime = isBetween(startHour, 23, hour) || isBetween(0, endHour, hour);
            }
        }

        if (!isIdleTime) {
            DebugLoger.d(TAG, "http forbid report: startHour=" + startHour + ", endHour=" + endHour + ", now=" + hour);
        }
        return isIdleTime;
    }

    private boolean isHour(int hour) {
        return isBetween(0, 23, hour);
    }

    public void shutdown() {
        threadHandler.shutdown();
    }

    public abstract void tryStartReport();

    protected abstract void doReportInner();

    protected abstract boolean needNextDo();

    private boolean isBetween(int from, int to, int current) {
        return from <= current && current <= to;
    }

    public interface OnReportListener {
        void onEventReportAbnormal(int count, long timestamp);

        void onEventReportNormal(int count, long timestamp);
    }
}
