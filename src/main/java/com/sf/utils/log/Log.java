/*
 * Sends debug messages to the file-based debug logger, using a fixed default tag when none is
 * given, and records timed event traces for requests. addEvent creates a UtilEventLog when needed
 * and appends a timestamped event only while default logging is enabled, so callers must keep the
 * returned value, which may be null. finishEvent appends a final "done" event and writes the
 * trace. A trace is written only when the time from its first to its last event exceeds a minimum
 * duration, and each line shows the gap since the previous event.
 */
package com.sf.utils.log;

import android.os.SystemClock;

import com.sf.andlib.log.FileLog;
import com.sf.andlib.log.FileLogFactory;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.CommonConstans;
import com.sf.utils.CommonUtil;
import com.sf.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class Log {

    private static final String TAG = "SF_TEC";

    public static void debug_i(String msg) {
        FileLogFactory.getDebugLoger().i(TAG, msg);
    }

    public static void debug_i(String tag, String msg) {
        FileLogFactory.getDebugLoger().i(tag, msg);
    }

    public static void debug_v(String msg) {
        FileLogFactory.getDebugLoger().v(TAG, msg);
    }

    public static void debug_v(String tag, String msg) {
        FileLogFactory.getDebugLoger().v(tag, msg);
    }

    public static void debug_d(String msg) {
        FileLogFactory.getDebugLoger().d(TAG, msg);
    }

    public static void debug_d(String tag, String msg) {
        FileLogFactory.getDebugLoger().d(tag, msg);
    }

    public static void debug_w(String msg) {
        FileLogFactory.getDebugLoger().w(TAG, msg);
    }

    public static void debug_w(String tag, String msg) {
        FileLogFactory.getDebugLoger().w(tag, msg);
    }

    public static void debug_e(String msg) {
        FileLogFactory.getDebugLoger().e(TAG, msg);
    }

    public static void debug_e(String tag, String msg) {
        FileLogFactory.getDebugLoger().e(tag, msg);
    }

    /**
     * 返回的log有可能为空
     *
     * @param tag 事件
     */
    public static UtilEventLog addEvent(String tag, UtilEventLog log) {
        // When logging is off, the given log is returned unchanged, so a null input stays null.
        if (CommonUtil.getLogDefaultOpen(TcpUtil.sContext)) {
            if (log == null) {
                log = new UtilEventLog();
            }
            log.add(tag, Thread.currentThread().getId());
        }
        return log;
    }

    /**
     * 写日志log
     */
    public static void finishEvent(String tag, UtilEventLog log) {
        if (log != null) {
            if (CommonUtil.getLogDefaultOpen(TcpUtil.sContext)) {
                log.add("done", Thread.currentThread().getId());
                log.finish(tag);
            }
        }
    }

    /**
     * 事件分析日志
     */
    public static class UtilEventLog {
        private final List<Event> events = new ArrayList<Event>();
        private volatile boolean finished = false;

        /**
         * 是否完成记录事件
         */
        public boolean isFinished() {
            return finished;
        }

        /**
         * 添加事件日志，线程安全类
         */
        public synchronized void add(String name, long threadId) {
            // Once finished, new events are discarded and any events still held are cleared.
            if (finished) {
                // 已完成则清空
                events.clear();
                return;
            }
            events.add(new Event(name, threadId, SystemClock.elapsedRealtime()));
        }

        /**
         * 输出事件日志，线程安全类
         */
        public synchronized void finish(String header) {
            // The log is marked finished before the duration check, so a short trace is dropped
            // but later add calls still stop recording.
            finished = true;
            long duration = getTotalDuration();
            if (duration <= CommonConstans.LOG_MIN_EVENT_DURATION_MS) {
                return;
            }
            // The first gap is therefore zero: for events at 100, 130 and 180 ms, the lines read
            // +0, +30 and +50 under a total of 80 ms.
            long prevTime = events.get(0).time;
            StringBuilder msg = new StringBuilder(100);

            try {
                msg.append(FileLog.buildMessage("(%-4d ms) %s", duration, header));
                msg.append("\r\n");
                for (Event event : events) {
                    long time = event.time;
                    msg.append(FileLog.buildMessage("(+%-4d) [%2d] %s", (time - prevTime), event.thread, event.name));
                    msg.append("\r\n");
                    prevTime = time;
                }
            } catch (Exception ex) {
                // If formatting fails, the partial message is still written with the error
                // appended.
                msg.append("UtilEventLog的日志构建失败：" + ex);
            }
            LogUtils.d(msg.toString());
            // A short trace returns before reaching this line, so its events stay until a later
            // add clears them.
            events.clear();
        }

        @Override
        protected void finalize() throws Throwable {
            // Runs when the garbage collector reclaims a log that never reached finish, and writes
            // whatever events it holds under a fixed header.
            if (!finished) {
                finish("Request on the loose");
                debug_e("Event log finalized without finish() - uncaught exit point for request");
            }
        }

        private long getTotalDuration() {
            // An empty trace has zero duration.
            if (events.size() == 0) {
                return 0;
            }
            long first = events.get(0).time;
            long last = events.get(events.size() - 1).time;
            return last - first;
        }


        private static class Event {
            public final String name;
            public final long thread;
            public final long time;

            public Event(String name, long thread, long time) {
                this.name = name;
                this.thread = thread;
                this.time = time;
            }
        }
    }
}
