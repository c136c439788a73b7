/*
 * Formats log lines, echoes them to a console logger, and appends them in batches to log files
 * named by timestamp in one directory. Each public log call runs recodeStyleLogMsg, which filters
 * by level, builds the text through buildMessage and queues the line. When a counter reaches
 * batchSize, or 30 minutes have passed since the last write, the instance submits itself to a
 * single-thread executor whose run drains the queue into writeToFile. writeToFile picks or rotates
 * the target file through createLogFile and posts old-file cleanup. flush drains on the caller's
 * thread instead, and the synchronized writers keep it from interleaving with the executor.
 */
package com.sf.andlib.log;

import android.text.TextUtils;

import com.sf.andlib.log.util.CheckUtil;
import com.sf.andlib.log.util.HelpUtil;
import com.sf.network.http.utils.IoUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class FileLog implements Runnable {

    /**
     * Fields are thread name, caller (class.method, or an arrow chain when a trace offset is
     * given), line number, then the message text.
     */
    private static final String DEFAULT_LOG_FORMAT = "[%s] %s[%d]: %s";
    /**
     * This pattern is exactly 18 characters, which is why getTimeInLog parses only the first 18
     * characters of a queued line.
     */
    private static final String LOG_DATE = "MM-dd HH:mm:ss_SSS";
    /**
     * 1,800,000 ms is 30 minutes.
     */
    private static final int    WRITE_TIMEOUT = 1800000;
    /**
     * 1024 * 1024 * 512 = 536,870,912 bytes; checkForClear forces a cleanup when the directory's
     * free space drops below this.
     */
    private static final long   FREE_SIZE = (1024 * 1024 * 512);// 剩余存储大小小于512M就出发清理操作
    /**
     * Index into Thread.getStackTrace() taken as the reporting frame. It depends on the fixed call
     * depth from the public v/d/i/w/e methods, so adding or removing a wrapper layer shifts which
     * frame is reported.
     */
    private static final int     TRACE_LINE = 6;

    public static final int BATCHSIZE = 20;
    /**
     * Names have one-second resolution, so createLogFile steps by 1000 ms to find a free name, and
     * getTimeFromFile parses the name back into a start time.
     */
    public static final String  PATTERN_DATETIME_FILENAME = "yyyy-MM-dd'_'HH-mm-ss'.log'";
    public static final String  LINE_SEP = System.getProperty("line.separator");
    public static final int     LEVEL_VERBOSE = 0;
    public static final int     LEVEL_DEBUG = 1;
    public static final int     LEVEL_INFO = 2;
    public static final int     LEVEL_WARN = 3;
    public static final int     LEVEL_ERROR = 4;

    // ===============================Non-static field===============================
    public        String        TAG = "FileLog";        // 类名
    private       String        tag;                    // 日志前缀
    /**
     * Start time in ms of currentFile, taken from its name or its first batch; -1 means no file
     * yet, which makes createLogFile's age check fail.
     */
    private       long          lastHour = -1;          // 最后写入的时间
    /**
     * One hour; a file older than this (measured from lastHour) is not reused.
     */
    private       int           hourStep = 3600 * 1000; // 刷新间隔时间
    private       long          clearTimeout = 1000 * 60 * 5;           // 文件清理间隔时间
    private       long          lastClearTime;          // 最后清理的时间
    private       long          lastWriteTime;          // 最后写日志文件的时间
    private       boolean       isLog2File = true;      // 是否记录日志在文件
    private       boolean       isLog2Console = true;   // 是否记录日志在Console

    private       String        parentPath;             // 日志文件路径
    private       File          currentFile;            // 当前文件
    private       int           bufferSize = 2048;      // 缓冲池大小
    /**
     * Rotation threshold in bytes; the constructor always overwrites this default.
     */
    private       int           bufferFileSize = 1048576; // 缓冲文件大小
    private       int           existDays = 7;          // 清理过期日志:日志保存时间
    private       ByteBuffer    byteBuffer;             // 缓冲池

    private       DebugLoger    debugLoger;             // 调试日志，可以控制是否在输出到控制台
    private       int           minLevel = LEVEL_VERBOSE; // 最小打印日志级别
    /**
     * Indexed by level 0..4; true suppresses that level regardless of minLevel.
     */
    private       boolean[]     levelsUnAble = new boolean[5];  // 日志级别屏蔽开关

    /**
     * Bounded to 1000 lines; offer is non-blocking, so while it is full a new line is not queued.
     */
    private       BlockingQueue<String> msgBlockingDeque = new LinkedBlockingQueue<>(1000);
    /**
     * Lines queued since the last dispatch to the executor; reset to 0 on each dispatch.
     */
    private       AtomicInteger count = new AtomicInteger();
    private       int batchSize = BATCHSIZE;
    private       ExecutorService executorService;


    // ===============================Non-static method===============================
    protected FileLog(String tag, String parentPath, int bufferFileSize, int existDays) {

        this.tag = tag;
        // TAG ("FileLog-" plus tag) labels this class's own diagnostics, while tag is written into
        // every log line.
        TAG = TAG + "-" + tag;      // 默认Tag
        this.parentPath = parentPath;
        this.bufferFileSize = bufferFileSize;

        this.existDays = existDays;
        debugLoger = FileLogFactory.getDebugLoger();
        // A single buffer is reused for every write; writeToFile is synchronized, so only one
        // thread uses it at a time.
        byteBuffer = ByteBuffer.allocate(bufferSize);
        initFileDir();

        // One worker thread, so submitted drains run one after another in submission order.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * 判断存储目录
     * 该操作与清理过期日志只会进行1次
     */
    private void initFileDir() {

        // Also serves as the start time for the duration logged below.
        lastWriteTime = System.currentTimeMillis();
        // 配置存储路径
        try {
            File parentF = new File(parentPath);
            if (!parentF.exists()) {// 创建存储路径
                parentF.mkdirs();
            } else if (parentF.isFile()) {// 创建存储路径
                // A plain file occupying the directory path is deleted and replaced by a
                // directory.
                parentF.delete();
                parentF.mkdirs();
            } else {
                File[] array = parentF.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.isFile()) {
                            return true;
                        }
                        return false;
                    }
                });

                if (null != array && array.length != 0) {
                    Arrays.sort(array, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long time1 = lhs.lastModified();
                            long time2 = rhs.lastModified();
                            // Sorts newest first by modification time, so array[0] is the most
                            // recently touched file.
                            return time1 > time2 ? -1 : ((time1 == time2) ? 0 : 1);
                        }
                    });

                    // A name that getTimeFromFile cannot parse yields -1, which also counts as
                    // over the step, so the first write creates a new file.
                    if (isOverFileStepTime(array[0])) {
                        currentFile = null;
                    } else {
                        long timeInLong = getTimeFromFile(array[0]);
                        if (timeInLong > 0) {
                            // Resuming the newest file: lastHour takes the time from its name, so
                            // createLogFile keeps appending to it until an hour after that time or
                            // until it reaches bufferFileSize.
                            lastHour = timeInLong;
                            currentFile = array[0];
                            debugLoger.d(TAG, "上次未写满文件：" + currentFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            debugLoger.e(TAG, "文件日志的初始化异常", e);
            currentFile = null;
        }

        debugLoger.d(TAG, "文件日志initFileDir耗时：" + (System.currentTimeMillis() - lastWriteTime));
        // 判断是否需要清理、清理操作
        ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath, false, existDays));
        lastClearTime = System.currentTimeMillis();
    }

    /**
     * 判定时间是否需要刷新或者切换文件
     * @param currentFile
     * @return
     */
    private boolean isOverFileStepTime(File currentFile){
        // Age is measured from the time in the file name, not from its modification time.
        long diff = Calendar.getInstance().getTimeInMillis() - getTimeFromFile(currentFile);
        return diff > hourStep;
    }

    public void setLog2File(boolean isLog2File){
        this.isLog2File = isLog2File;
    }

    public void setLog2Console(boolean isLog2Console){
        this.isLog2Console = isLog2Console;
    }

    public void v(String msg){
        recodeStyleLogMsg(null, LEVEL_VERBOSE, 0, msg, (Object[]) null);
    }

    public void v(String format, Object... args){
        recodeStyleLogMsg(null, LEVEL_VERBOSE, 0, format, args);
    }

    public void d(String msg){
        recodeStyleLogMsg(null, LEVEL_DEBUG, 0, msg, (Object[]) null);
    }

    public void d(String format, Object... args){
        recodeStyleLogMsg(null, LEVEL_DEBUG, 0, format, args);
    }

    public void i(String msg){
        recodeStyleLogMsg(null, LEVEL_INFO, 0, msg, (Object[]) null);
    }

    public void i(String format, Object... args){
        recodeStyleLogMsg(null, LEVEL_INFO, 0, format, args);
    }

    public void w(String msg){
        recodeStyleLogMsg(null, LEVEL_WARN, 0, msg, (Object[]) null);
    }

    public void w(String format, Object... args){
        recodeStyleLogMsg(null, LEVEL_WARN, 0, format, args);
    }

    public void e(String msg){
        recodeStyleLogMsg(null, LEVEL_ERROR, 0, msg, (Object[]) null);
    }

    public void e(String format, Object... args){
        recodeStyleLogMsg(null, LEVEL_ERROR, 0, format, args);
    }

    public void e(Throwable tr, String msg){
        recodeStyleLogMsg(tr, LEVEL_ERROR, 0, msg, (Object[]) null);
    }

    public void e(Throwable tr, String format, Object... args){
        recodeStyleLogMsg(tr, LEVEL_ERROR, 0, format, args);
    }

    public void logWithCaller(Throwable tr, int traceOffset, String format, Object... args) {

        recodeStyleLogMsg(tr, LEVEL_WARN, traceOffset, format, args);
    }

    private String recodeStyleLogMsg(Throwable tr, int level, int traceOffset, String format, Object... args) {
        // Skips all work only when the console logger is closed and file logging is off; either
        // one alone still needs the message built.
        if (!debugLoger.isOpen() && !isLog2File) {
            return "";
        }
        if (levelsUnAble[level]) {
            return "";
        }
        // 过滤日志级别
        if (level < minLevel) {
            return "";
        }

        StringBuilder sb = null;
        try {
            final Date date = new Date();
            sb = new StringBuilder();
            // Throws when args are given but the format has no '%' or does not match them; the
            // outer catch then returns the error text instead of logging.
            String msg = buildMessage(traceOffset, format, args);
            // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
            // callers may log from many threads.
            SimpleDateFormat df = new SimpleDateFormat(LOG_DATE);
            sb.append(df.format(date)).append(" [");
            sb.append(tag).append("]");
            sb.append("[").append(getLogLevelStr(level)).append("]");
            // The result looks like "<date> [net][i][main] a.B.c[10]: hello", followed by the line
            // separator; the part from "[main]" comes from buildMessage.
            sb.append(msg).append(LINE_SEP);

            if (tr != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                try {
                    tr.printStackTrace(pw);
                    String stack = sw.toString();
                    sb.append(stack);
                    // The stack trace goes into both the file line and the console/return text.
                    msg = msg + LINE_SEP + stack;
                } catch (Exception ex) {
                    debugLoger.e(TAG, "read printStackTrace error", ex);
                } finally {
                    IoUtils.close(pw);
                    IoUtils.close(sw);
                }
            }

            // The console output happens before the storage permission check, so it still appears
            // when the file write is skipped.
            platformLog(level, msg);

            // 没有sd卡使用写权限
            if (CheckUtil.checkNoSDcardPermission()) {
                FileLogFactory.getDebugLoger().d(TAG, "无sd卡写权限");
                return "";
            } else {
                // 消息队列批量写入
                if (isLog2File) {
                    boolean forceFlush = false;
                    // 30分钟以上没有输出日志, 强制flush日志文件
                    if (date.getTime() - lastWriteTime >= WRITE_TIMEOUT) {
                        forceFlush = true;
                    }

                    msgBlockingDeque.offer(sb.toString());
                    // With batchSize 20, the 20th queued line resets the counter and submits run,
                    // which drains everything queued at that moment, not just 20 lines.
                    if(count.incrementAndGet() >= batchSize || forceFlush) {
                        count.set(0) ;
                        executorService.execute(this);
                    }
                }
            }
            // The returned text omits the date, tag and level prefix added for the file.
            return msg;

        } catch (Exception ex) {
            debugLoger.e(TAG, "写日志异常", ex);
            return "写日志异常"+ex;
        } finally {
            if (sb != null) {
                sb.delete(0, sb.length());
            }
        }
    }

    // ==========线程处理方法=============
        @Override
        public void run() {
            // The queue can already be empty when an earlier run or flush drained it first.
            if (msgBlockingDeque.size() > 0) {
                try {
                    ArrayList<String> messages = new ArrayList<>(msgBlockingDeque.size());
                    msgBlockingDeque.drainTo(messages);
                    writeToFile(messages);
                    messages.clear();
                } catch (Exception e) {
                    debugLoger.e(TAG, "run", e);
                }
            }
        }

    private void platformLog(int level, String msg) {
        // Console output uses tag, not TAG, so it appears under the caller-facing prefix.
        if(!isLog2Console){
            return;
        }
        switch (level) {
            case LEVEL_VERBOSE:
                debugLoger.v(tag, msg);
                break;

            case LEVEL_DEBUG:
                debugLoger.d(tag,  msg);
                break;

            case LEVEL_INFO:
                debugLoger.i(tag, msg);
                break;

            case LEVEL_WARN:
                debugLoger.w(tag, msg);
                break;

            case LEVEL_ERROR:
                debugLoger.e(tag, msg);
                break;

            default:
                // Never gets here
        }
    }

    /**
     * 写入文件
     */
    private synchronized void writeToFile(ArrayList<String> msgList) {

        // Updated before the empty check, so even an empty drain resets the 30-minute idle timer.
        lastWriteTime = System.currentTimeMillis();
        if (null == msgList || msgList.isEmpty()) {
            return;
        }

        // 检查是否需要清理
        checkForClear();
        // The file's time comes from the first queued line's timestamp rather than from the
        // current clock.
        long timeInLong = getTimeInLog(msgList.get(0));

        // 写日志文件
        // 如果当前文件为null或者超过约定时间，需要重新创建文件
        createLogFile(timeInLong);
        // Lines in this batch were already drained from the queue, so returning here does not
        // write them.
        if (null == currentFile || !currentFile.exists()) {
            debugLoger.e(TAG, "日志的文件创建失败："+  (currentFile ==  null? "currentFile=null" : currentFile.getAbsolutePath()));
            return;
        }

        FileOutputStream fos = null;
        FileChannel fc = null;
        try {
            // Opened in append mode, so a resumed or reused file keeps its earlier contents.
            fos = new FileOutputStream(currentFile, true);
            fc = fos.getChannel();
            final int bufferSize = byteBuffer.capacity();
            // 按行写入
            for (String msg : msgList) {
                byte[] bytes = msg.getBytes(Charset.forName("UTF-8"));

                // 按buffer大小, 分批次写入
                for (int offset = 0, len = bytes.length; offset < len; ) {
                    // Lines longer than the buffer are split; a 5000-byte line with a 2048-byte
                    // buffer is written as 2048, 2048 and 904 bytes.
                    int writeLen = Math.min(len - offset, bufferSize);
                    byteBuffer.clear();
                    byteBuffer.put(bytes, offset, writeLen);// 写入
                    byteBuffer.flip();// 从写模式转换成读模式

                    // FileChannel.write may write fewer bytes than remain, so it is repeated until
                    // the chunk is written.
                    while (byteBuffer.hasRemaining()) {
                        fc.write(byteBuffer);
                    }

                    offset += writeLen;
                }
            }

        } catch (Exception e) {
            debugLoger.e(TAG, "日志写入文件错误", e);
            checkSdFull(e);
        } finally {
            HelpUtil.closeSilently(fc);
            HelpUtil.closeSilently(fos);
            if (null != byteBuffer) {
                byteBuffer.clear();
            }
        }

        // 文件日志写入操作后，判定文件是否满
        if (currentFile.length() >= bufferFileSize) {
            debugLoger.e(TAG, "日志写满:" + currentFile.getName());
            currentFile = null;
        }
    }

    private long getTimeInLog(String line){

        long midSys = 0l;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(LOG_DATE);
        Date sTime = null;
        try {
            // The log timestamp has no year, so the parsed date gets the current year set below.
            sTime = df.parse(line.substring(0, 18));
            int year = cal.get(Calendar.YEAR);
            cal.setTime(sTime);
            cal.set(Calendar.YEAR, year);
            midSys = cal.getTimeInMillis();
        } catch (ParseException e) {// 时间戳格式不匹配
            // A line whose first 18 characters do not match the pattern is dated now.
            midSys = Calendar.getInstance().getTimeInMillis();
        }
        return midSys;
    }

    public void finalWriteAll() {
        flush();
    }

    public void flush() {
        // Runs on the caller's thread and takes at most the lines queued at this moment; the
        // synchronized writeToFile serializes it with the executor's run.
        int bsize = msgBlockingDeque.size();
        if (bsize > 0) {
            ArrayList<String> messages = new ArrayList<>();
            try {
                int count = msgBlockingDeque.drainTo(messages, bsize);
                debugLoger.i(TAG, "flush大小：" + count);
                writeToFile(messages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 创建日志文件
     * @param hourNow 当前时间
     */
    private synchronized void createLogFile(final long hourNow) {

        // 如果当前文件为null或者超过约定时间，需要重新创建文件
        boolean isPass = hourNow - lastHour < hourStep;
        if (isPass && currentFile != null && currentFile.exists()) {
            if (currentFile.length() < bufferFileSize) {
                return;
            }
        }

        debugLoger.w(TAG, "before-将要新建日志"
                + "bufferedWriter, hourNow="
                + HelpUtil.formatMills(PATTERN_DATETIME_FILENAME, hourNow)
                + "; lastHour="
                + HelpUtil.formatMills(PATTERN_DATETIME_FILENAME, lastHour));

        // 计算log文件的时间, 文件已存在时时间每次递增1秒
        long newHour = hourNow;
        try {
            while(true) {
                String newFileName = HelpUtil.formatMills(PATTERN_DATETIME_FILENAME, newHour);
                File parentF = new File(parentPath);
                if (!parentF.exists()) {// 创建存储路径
                    parentF.mkdirs();
                }

                File newFile = new File(parentPath, newFileName);
                // createNewFile returns false when another file with this name already exists, so
                // an existing file is never reused here.
                if (!newFile.exists() && newFile.createNewFile()) {
                    currentFile = newFile;
                    lastHour = newHour;
                    break;
                }

                newHour += 1000;
            }

        } catch (Exception e) {
            // On failure currentFile keeps its earlier value (possibly null), which writeToFile
            // then checks before writing.
            debugLoger.e(TAG, "日志文件流的创建失败", e);
            checkSdFull(e);
        }

        debugLoger.w(TAG, "after-将要新建日志"
                + "bufferedWriter, hourNow="
                + HelpUtil.formatMills(PATTERN_DATETIME_FILENAME, hourNow)
                + "; lastHour="
                + HelpUtil.formatMills(PATTERN_DATETIME_FILENAME, lastHour));

    }

    private void checkSdFull(Exception e){
        // Detects a full disk from the exception's text and posts a forced cleanup.
        if (e.toString().contains("No space left on device")) {
            ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath, true, existDays));
            lastClearTime = System.currentTimeMillis();
        }
    }

    /**
     * 清除旧的文件
     */
    private void checkForClear(){
        long sysTime = System.currentTimeMillis();
        // A cleanup is posted at most every 5 minutes on time alone, or on any write when free
        // space is below 512 MiB.
        boolean clearFlag = sysTime - lastClearTime > clearTimeout;

        boolean forceClear = false;
        try {
            File parentF = new File(parentPath);
            if (parentF.getFreeSpace() < FREE_SIZE) {
                forceClear = true;// 文件空间写满的情况
            }
        } catch (Exception e) {
            // A failed free-space query leaves forceClear false, so only the time rule applies.
            ;
        }
        if (clearFlag || forceClear) {
            ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath, forceClear, existDays));

            lastClearTime = sysTime;
        }
    }

    /**
     * Build a log message. This includes the thread name, the calling class and method,
     * and the line number.
     * buildMessage("[%s]%s", method, data);
     */
    public static String buildMessage(String format, Object... args) throws Exception {
        // This overload adds one stack frame, so a direct call reports a different frame than
        // calls through recodeStyleLogMsg.
        return buildMessage(0, format, args);
    }

    public static String buildMessage(int traceOffset, String format, Object... args) throws Exception {

        // An empty format returns an empty string, with no thread or caller information.
        if (TextUtils.isEmpty(format))
            return "";
            
            //用于使用者自定义format
        if (args != null && args.length != 0) {
            if (format.contains("%")) {
                try {
                    format = String.format(Locale.US, format, args);
                } catch (Exception e) {
                    throw new Exception("日志参数格式化异常,请检查格式化参数");
                }
            } else {
                // Arguments without any '%' in the format are treated as an error rather than
                // being ignored.
                throw new Exception("日志参数格式化异常,请检查格式化参数");
            }
        }

        String callFrom = "";

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The index is capped at the last frame for short stacks.
        int index = Math.min(trace.length - 1, TRACE_LINE);
        callFrom = trace[index].getClassName() + "." + trace[index].getMethodName();
        int lineNum = trace[index].getLineNumber();

        // 指定traceOffset需要把上层调用信息加到callFrom中
        if(traceOffset > 0){
            // Limits the offset to the frames that exist above index.
            int count  = Math.min(traceOffset, trace.length - 1 - index);
            StringBuilder invokingInfo = new StringBuilder();
            // Walks from the outermost frame inward; with traceOffset 2 the result is
            // "C2[l2]-->C1[l1]-->callFrom", where C2 is trace[index+2].
            for(int i = count; i > 0; i--){
                StackTraceElement traceItem = trace[index + i];

                invokingInfo.append(traceItem.getClassName()).append("[")
                    .append(traceItem.getLineNumber()).append("]")
                    .append("-->");
            }

            invokingInfo.append(callFrom);
            callFrom = invokingInfo.toString();
        }

        return String.format(Locale.US, DEFAULT_LOG_FORMAT,  Thread.currentThread().getName(),  callFrom, lineNum, format);
    }

    /**
     * 清除缓存目录
     */
    public void clearLogFiles() {
        // Deletes every regular file in the directory, including currentFile; because
        // createLogFile checks exists(), the next write then starts a fresh file.
        if (null == parentPath) {// 路径为空
            return;
        }
        File fileDir = new File(parentPath);
        if (!fileDir.exists()) {// 路径不存在
            return;
        }
        File[] files = fileDir.listFiles();
        for (File f : files) {
            try {
                if (f.isFile()) {
                    FileLogFactory.getDebugLoger().d(TAG, "delete logs file " + f.getAbsolutePath());
                    f.delete();
                }
            } catch (Exception e) {
                FileLogFactory.getDebugLoger().e(TAG, "删除日志文件 " + f.getAbsolutePath() + " 失败", e);
            }
        }
    }

    /**
     * 获取文件创建的时间
     *
     * @param file
     * @return
     */
    protected static long getTimeFromFile(File file) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(PATTERN_DATETIME_FILENAME);
            // parse reads the name from its start, so any name that does not begin with the
            // file-name pattern yields -1.
            long time = df.parse(file.getName()).getTime();
            return time;
        } catch (Exception e) {
            return -1;
        }
    }

    public void setLevelAble(int level, boolean isUnable) {
        // Levels outside 0..4 are ignored; true suppresses the level.
        if (level >= LEVEL_VERBOSE && level <= LEVEL_ERROR) {
            levelsUnAble[level] = isUnable;
        }

    }

    /**
     * 设置最低日志输出级别
     * @param minLevel
     */
    public void setMinLevel(int minLevel){
        // No range check: a value above LEVEL_ERROR (4), such as 5, filters out every level.
        this.minLevel = minLevel;
    }

    public String getParentPath() {
        return parentPath;
    }

    public int getExistDays() {
        return existDays;
    }

    public void setExistDays(int existDays) {
        // Affects only cleanups posted after this call; each cleanup receives existDays when it is
        // posted.
        this.existDays = existDays;
    }

    public void setBatchSize(int batchSize){

        // Compared after each increment, so a value of 1 or less dispatches a write for every
        // queued line.
        this.batchSize = batchSize;
    }

    private String getLogLevelStr(int level){

        switch (level) {
            case LEVEL_VERBOSE:
                return "v";

            case LEVEL_DEBUG:
                return "d";

            case LEVEL_INFO:
                return "i";

            case LEVEL_WARN:
                return "w";

            case LEVEL_ERROR:
                return "e";

            default:
                // Never gets here
        }

        return "";
    }

}
