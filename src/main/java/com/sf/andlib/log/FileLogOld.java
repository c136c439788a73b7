/*
 * Queues formatted log entries on the calling thread and writes them from one background thread
 * that the constructor starts. Every public logging method funnels into recodeStyleLogMsg. It
 * applies the enable flags and level filters, builds a caller-tagged message with buildMessage,
 * adds a timestamp, tag and level letter, and offers a Msg to msgBlockingDeque. run takes each Msg
 * in turn and passes it to writeToFile and then platformLog. writeToFile rotates files through
 * createLogFile, using hour stamps from getTimeForHour and a size limit, and writes through a
 * FileChannel in bufferSize chunks. Cleanup of old files is posted to ClearOlderFileRunner at
 * start, about once a day and when the disk is full.
 */
package com.sf.andlib.log;

import android.text.TextUtils;

import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志保存到文件<br>
 * 日志先放入队列，由单独的线程写入文件并输出到控制台。
 */
@Deprecated
public class FileLogOld implements Runnable {
	/**
	 * Tag for this class's own diagnostic messages; queued entries use the tag field instead.
	 */
	public static final String TAG = "FileLog";
	
	/**
	 * Filled in by buildMessage with the thread name, caller label, caller line number and message
	 * text.
	 */
	private static final String DEFAULT_LOG_FORMAT = "[%s] %s[%d]: %s";
	
	/**
	 * 日志文件的命名模板
	 */
	public static final String PATTERN_DATETIME_FILENAME = "yyyy-MM-dd'_'HH-mm-ss'.log'";

	/**
	 * Ends each file entry and separates a message from its stack trace.
	 */
	public static final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * Timestamp at the start of each file entry, with month, day, time and milliseconds.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss_SSS");
	/**
	 * Hour stamp read as a number by getTimeForHour. Differences between stamps equal hours only
	 * within one day: going from hour 23 of day 10 to hour 00 of day 11 gives 1100 - 1023 = 77, so
	 * a day change always exceeds hourStep.
	 */
	private static SimpleDateFormat compareDateFormat = new SimpleDateFormat(
			"yyyyMMddHH");

	/**
	 * Append-mode channel on currentFile. It is null whenever no file is open; close() sets it to
	 * null, and createLogFile reopens it on the next write.
	 */
	private FileChannel bufferedWriter;

	/**
	 * Null after start-up finds no resumable file, after a failure or after the file fills; the
	 * next write then creates a new file.
	 */
	private File currentFile;
	private String tag;
	/**
	 * Time of the last posted cleanup; checkForClear compares it with the current time minus one
	 * day.
	 */
	private long lastClearTime;
	private String parentPath; // 日志存放父目录
	private long lastHour = -1; // 上次操作的时间，用于获取当前系统的时间相较于上次所隔的时间是否超过了 hourstep (单位为小时)
	private int hourStep = 2; // 相较于上次，是否超过了hourstep 单位：小时
	/**
	 * Besides gating writeToFile, this flag combines with debugLoger.isOpen() in
	 * recodeStyleLogMsg: entries are dropped only when both are off.
	 */
	private boolean isLog2File = true;
	private boolean isLog2Console = true;
	// 2k，分块写入文件
	private int bufferSize = 2048;
	/**
	 * 默认超过buff数量即1M，新生成新的
	 */
	private int bufferFileSize = 1048576;
	/**
	 * 日志文件保存7天
	 */
	private int existDays = 7;
	/**
	 * Allocated once in the constructor with bufferSize capacity and reused by writeToFile on the
	 * writer thread.
	 */
	private ByteBuffer byteBuffer;

	/**
	 * Levels are indexes into levelsUnAble and are compared with minLevel, so their order and
	 * their range 0..4 matter.
	 */
	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_ERROR = 4;

	/**
	 * Console sink for queued entries and the destination of this class's own diagnostics.
	 */
	private DebugLoger debugLoger = FileLogFactory.getDebugLoger();

	/**
	 * 可输出的日志最小等级
	 */
	private int minLevel = LEVEL_VERBOSE;

	/**
	 * A true entry suppresses that level regardless of minLevel.
	 */
	private boolean[] levelsUnAble = new boolean[5];
	
	/**
	 * initFileDir runs on the caller's thread before the writer thread starts, so the thread sees
	 * the resumed file, if any. bufferSize keeps its default because byteBuffer is sized from it
	 * here.
	 */
	protected FileLogOld(String tag, String parenPath, int bufferFileSize,int existDays) {
		this.tag = tag;
		this.parentPath = parenPath;
		this.bufferFileSize = bufferFileSize;
		this.existDays = existDays;
		byteBuffer = ByteBuffer.allocate(bufferSize);
		initFileDir();
		// The writer thread runs run() in an endless loop; nothing in this class ends it.
		new Thread(this).start();
	}

	/**
	 * 初始化文件
	 */
	private void initFileDir() {
		// Creates the log directory or tries to resume the newest recent file that is under the
		// size limit. Otherwise currentFile stays null and the first write creates a file.
		long start = System.currentTimeMillis();
		try {
			File parent = new File(parentPath);
			if (!parent.exists()) {
				parent.mkdirs();
			} else if (parent.isFile()) {// 如果已存在的是文件，这删除后新建一个目录用于保存日志
				parent.delete();
				parent.mkdirs();
			} else {// 为目录
				// 把日志目录下满足条件的日志文件读出来，取最近修改的一个继续写入
				final int now = getTimeForHour(Calendar.getInstance()
						.getTimeInMillis());
				File[] files = parent.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if (!file.isFile()) {
							return false;
						}
						int fileHour = getTimeForHour(file.lastModified());
						// With hourStep 2, a file last modified in hour 13 is accepted at hour 14
						// (difference 1) but rejected at hour 15 (difference 2).
						boolean time = now - fileHour < hourStep;
						boolean size = file.length() < bufferFileSize;
						return time && size;
					}
				});
				if (files != null && files.length > 0) {
					long date = -1;
					for (File file : files) {
						// Keeps the most recently modified candidate.
						if (date < 0 || date < file.lastModified()) {
							date = file.lastModified();
							currentFile = file;
						}
					}
					if (currentFile.length() < bufferFileSize) {
						// 此处用于文件名的解析
						Date parseDate = HelpUtil.parseTime(
								PATTERN_DATETIME_FILENAME,
								currentFile.getName());
						// Only files whose name parses with the filename pattern are resumed.
						if (parseDate == null) {
							currentFile = null;
						} else {
							try {
								bufferedWriter = (new FileOutputStream(
										currentFile, true)).getChannel();
								// lastHour comes from the time in the file name, not the
								// modification time, so rotation happens hourStep hours after the
								// file was first created.
								lastHour = getTimeForHour(parseDate.getTime());
								debugLoger
										.d(TAG,
												"上次未写满文件："
														+ currentFile);
							} catch (Exception e) {
								currentFile = null;
							}
						}
					} else {
						currentFile = null;
					}
				}
			}
		} catch (Exception e) {
			debugLoger.e(TAG, "文件日志的初始化异常", e);
			currentFile = null;
		}
		debugLoger.d(TAG, "文件日志initFileDir耗时："
				+ (System.currentTimeMillis() - start));
		// Posting cleanup here and recording the time keeps checkForClear from repeating it for
		// about a day.
		ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath, false,
				existDays));
		lastClearTime = System.currentTimeMillis();
	}

	public void setLog2File(boolean b) {
		this.isLog2File = b;
	}

	public void setLog2Console(boolean b) {
		this.isLog2Console = b;
	}

	/**
	 * 输出日志级别：Log.v
	 * 
	 * @param msg
	 *            日志
	 */
	public void v(String msg) {
		// The plain v, d, i, w and e overloads pass 0 extra stack levels; only logWithCaller
		// passes a caller-chosen count.
		recodeStyleLogMsg(null, LEVEL_VERBOSE, 0, msg);
	}

	/**
	 * 输出日志级别：Log.v
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            格式参数
	 */
	public void v(String fmt, Object... args) {
		recodeStyleLogMsg(null, LEVEL_VERBOSE, 0, fmt, args);
	}

	/**
	 * 输出日志级别：Log.d
	 * 
	 * @param msg
	 *            日志
	 */
	public void d(String msg) {
		recodeStyleLogMsg(null, LEVEL_DEBUG, 0, msg);
	}

	/**
	 * 输出日志级别：Log.d
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            格式参数
	 */
	public void d(String fmt, Object... args) {
		recodeStyleLogMsg(null, LEVEL_DEBUG, 0, fmt, args);
	}

	/**
	 * 输出日志级别：Log.i
	 * 
	 * @param msg
	 *            日志
	 */
	public void i(String msg) {
		recodeStyleLogMsg(null, LEVEL_INFO, 0, msg);
	}

	/**
	 * 输出日志级别：Log.i
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            格式参数
	 */
	public void i(String fmt, Object... args) {
		recodeStyleLogMsg(null, LEVEL_INFO, 0, fmt, args);
	}

	/**
	 * 输出日志级别：Log.w
	 * 
	 * @param msg
	 *            日志
	 */
	public void w(String msg) {
		recodeStyleLogMsg(null, LEVEL_WARN, 0, msg);
	}

	/**
	 * 输出日志级别：Log.w
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            格式参数
	 */
	public void w(String fmt, Object... args) {
		recodeStyleLogMsg(null, LEVEL_WARN, 0, fmt, args);
	}

	/**
	 * 输出日志级别：Log.e
	 * 
	 * @param msg
	 *            日志
	 */
	public void e(String msg) {
		recodeStyleLogMsg(null, LEVEL_ERROR, 0, msg);
	}

	/**
	 * 输出日志级别：Log.e
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            格式参数
	 */
	public void e(String fmt, Object... args) {
		recodeStyleLogMsg(null, LEVEL_ERROR, 0, fmt, args);
	}

	/**
	 * 输出日志级别：Log.e
	 * 
	 * @param msg
	 *            日志
	 * @param t
	 *            异常对象
	 */
	public void e(Throwable t, String msg) {
		// A non-null throwable adds its stack trace to both the console text and the file text.
		recodeStyleLogMsg(t, LEVEL_ERROR, 0, msg);
	}


	/**
	 * 输出日志级别：Log.e
	 * 
	 * @param fmt
	 *            带格式的日志
	 * @param args
	 *            参数
	 * @param t
	 *            异常对象
	 */
	public void e(Throwable t, String fmt, Object... args) {
		recodeStyleLogMsg(t, LEVEL_ERROR, 0, fmt, args);
	}

	/**
	 * 输出调用此方法的前级类名、方法名
	 * 
	 * @param tr
	 *            异常<br>
	 * @param levelCount
	 *            输出调用此方法的前那一级
	 */
	public void logWithCaller(Throwable tr, int levelCount, String fmt,
			Object... args) {
		// Always logged at debug level, whatever the throwable.
		recodeStyleLogMsg(tr, LEVEL_DEBUG, levelCount, fmt, args);
	}

	/**
	 * 日志强制写入
	 */
	public void flushLog() {
		// force(true) also syncs file metadata. It covers only bytes already written; entries
		// still in the queue are not written by this call.
		if (bufferedWriter != null && bufferedWriter.isOpen()) {
			try {
				bufferedWriter.force(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fixed index in buildMessage's stack snapshot that is reported as the calling site. Adding or
	 * removing a call layer between a logging method and buildMessage changes which frame it lands
	 * on. It is capped at the last frame.
	 */
	private final static int TRACE_LINE = 6;

	/**
	 * Returns the console text that was queued, "" when filtered out, or error text when building
	 * failed. In the failure case nothing is queued.
	 */
	private synchronized String recodeStyleLogMsg(Throwable tr, int level,
			int printStackTraceLevel, String fmt, Object... args) {
		if (!debugLoger.isOpen() && !isLog2File) {
			return "";
		}
		// For example, with minLevel at LEVEL_INFO, v and d calls return here even when their
		// level is not suppressed.
		if (levelsUnAble[level] || level < minLevel) {
			return "";
		}
		String result = null;
		StringBuilder msgBuilder = null;
		try {
			msgBuilder = new StringBuilder();
			String logMsg;
			// Throws when arguments are given but the format has no % or fails; the outer catch
			// handles it.
			logMsg = buildMessage(printStackTraceLevel, fmt, args);
			msgBuilder.append(dateFormat.format(new Date()));
			msgBuilder.append(" [");
			msgBuilder.append(tag);
			msgBuilder.append("]");
			msgBuilder.append("[");
			msgBuilder.append(getLogLevelStr(level));
			msgBuilder.append("]");
			msgBuilder.append(logMsg);
			msgBuilder.append(LINE_SEP);
			if (tr != null) {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				try {
					tr.printStackTrace(pw);
					// When a throwable is given, the console entry and the file entry both hold
					// the message and its stack trace.
					String stack = writer.toString();
					msgBuilder.append(stack);
					logMsg = logMsg + LINE_SEP + stack;
				} catch (Exception e) {
					debugLoger.e(TAG, "read printStackTrace error");
				} finally {
					try {
						pw.close();
					} catch (Exception e) {
						debugLoger.e(TAG, "close pw stream error", e);
					}
					try {
						writer.close();
					} catch (Exception e) {
						debugLoger.e(TAG, "close file stream error", e);
					}
				}
			}
			// The offer and notify happen under the queue's monitor, which run() waits on while
			// the queue is empty, so the writer thread wakes for each entry.
			synchronized (msgBlockingDeque) {
				result = logMsg;
				msgBlockingDeque.offer(new Msg(level, result, msgBuilder
						.toString()));
				msgBlockingDeque.notify();
			}
		} catch (Exception e) {
			result = "写日志异常" + e;
			debugLoger.e(TAG, "写日志异常", e);
		} finally {
			if (msgBuilder != null) {
				msgBuilder.delete(0, msgBuilder.length());
			}
		}
		return result;
	}

	/**
	 * 日志线程队列
	 */
	private BlockingQueue<Msg> msgBlockingDeque = new LinkedBlockingQueue<Msg>();

	/**
	 * Single consumer. A null poll, for example after an interrupted wait, just loops again. Each
	 * entry is written to the file before it goes to the console.
	 */
	@Override
	public void run() {
		while (true) {
			synchronized (msgBlockingDeque) {
				if (msgBlockingDeque.isEmpty()) {
					try {
						msgBlockingDeque.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Msg msg = msgBlockingDeque.poll();
			if (msg == null) {
				continue;
			}
			writeToFile(msg.fileLog);
			platformLog(msg.logLevel, msg.consoleLog);
		}
	}

	/**
	 * Sends the console text, which has no timestamp or tag prefix, to the debugLoger method for
	 * its level; unknown levels are dropped.
	 */
	private void platformLog(int level, String logMsg) {

		if (!isLog2Console) {
			return;
		}

		switch (level) {
		case LEVEL_VERBOSE:
			debugLoger.v(tag, logMsg);
			break;
		case LEVEL_DEBUG:
			debugLoger.d(tag, logMsg);
			break;
		case LEVEL_INFO:
			debugLoger.i(tag, logMsg);
			break;
		case LEVEL_WARN:
			debugLoger.w(tag, logMsg);
			break;
		case LEVEL_ERROR:
			debugLoger.e(tag, logMsg);
			break;
		default:
			break;
		}
	}

	private void writeToFile(String logMsg) {
		if (!isLog2File) {
			return;
		}
		// Runs the daily cleanup check and any rotation before each entry is written.
		checkForClear();
		createLogFile(getTimeForHour(Calendar.getInstance().getTimeInMillis()));
		// If no file could be opened, this entry is dropped; the next entry tries again through
		// createLogFile.
		if (currentFile == null || !currentFile.exists()
				|| bufferedWriter == null) {
			debugLoger.e(TAG,
					"日志的文件创建失败："
							+ (currentFile == null ? "currentFile=null"
									: currentFile.getAbsolutePath()));
			close();
			return;
		}
		try {
			byte[] input = logMsg.getBytes(Charset.forName("UTF-8"));
			int pos = 0;
			int capacity = byteBuffer.capacity();
			while (pos < input.length) {
				// The UTF-8 bytes go out in buffer-sized chunks: a 5000-byte entry with capacity
				// 2048 is written as 2048, 2048 and 904 bytes. The inner loop repeats because a
				// channel write may accept fewer bytes.
				int readCount = Math.min(input.length - pos, capacity);
				byteBuffer.clear();
				byteBuffer.put(input, pos, readCount);
				byteBuffer.flip();
				while (byteBuffer.hasRemaining()) {
					bufferedWriter.write(byteBuffer);
				}
				pos += readCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			debugLoger.e(TAG, "日志写入文件错误", e);
			checkSdFull(e);
			close();
		} finally {
			if (byteBuffer != null) {
				byteBuffer.clear();
			}
		}

		// Size is checked after writing, so a file can pass bufferFileSize by up to one entry.
		// Clearing currentFile forces a new file on the next write.
		if (currentFile.length() >= bufferFileSize) {
			debugLoger.d(TAG, "日志写满:" + currentFile.getName());
			close();
			currentFile = null;
			return;
		}
	}

	/**
	 * Keeps the current file unless hourStep hours have passed since lastHour, the file is gone or
	 * full, or no channel is open. It then opens a file named after the current second in append
	 * mode, so an existing name is continued rather than truncated.
	 */
	private synchronized void createLogFile(int nextHour) {
		if (nextHour - lastHour < hourStep && currentFile != null
				&& currentFile.exists()
				&& currentFile.length() < bufferFileSize && bufferedWriter != null) {
			return;
		}
		debugLoger.d(TAG, "将要新建日志bufferedWriter");
		if (bufferedWriter != null) {
			debugLoger.d(TAG, "bufferedWriter close");
			close();
		}
		// 记录本次新建文件的时间
		lastHour = nextHour;
		try {
			String filename = HelpUtil.formatMills(PATTERN_DATETIME_FILENAME,
					System.currentTimeMillis());
			File parentDir = new File(parentPath);
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			currentFile = new File(parentPath, filename);
			bufferedWriter = (new FileOutputStream(currentFile, true))
					.getChannel();
		} catch (Exception e) {
			e.printStackTrace();
			debugLoger.e(TAG, "日志文件流的创建失败", e);
			checkSdFull(e);
			close();
		}
	}

	private void checkSdFull(Exception e) {
		String logMsg = e.toString();
		// Detects a full disk by the exception text and posts a cleanup with the flag set to true.
		if (logMsg.contains("No space left on device")) {
			ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath,
					true, existDays));
			lastClearTime = System.currentTimeMillis();
		}
	}

	/**
	 * c is now minus one day. If the last cleanup was 10:00 yesterday, a write at 09:59 today
	 * posts nothing, while one at 10:01 does.
	 */
	private void checkForClear() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);

		Calendar lastClearCal = Calendar.getInstance();
		lastClearCal.setTimeInMillis(lastClearTime);

		if (c.after(lastClearCal)) {
			ClearOlderFileRunner.post(new ClearOlderFileRunner(parentPath,
					false, existDays));
			lastClearTime = System.currentTimeMillis();
		}
	}

	public static String buildMessage(String fmt, Object... args)
			throws Exception {
		// Goes through one more stack frame than a direct call, which shifts the frame that
		// TRACE_LINE selects.
		return buildMessage(0, fmt, args);
	}

	/**
	 * 支持日志格式化；有参数但格式中没有占位符或格式化失败时抛出异常。 如：
	 * 
	 * <pre>
	 * <code>
	 * Log.v(TAG, "name:%s", name);
	 * </code>
	 * </pre>
	 * 
	 * @param printStackTraceLevel
	 *            额外输出的调用栈层数，每层输出为 类名[行号]-->
	 * @param fmt
	 *            日志内容或格式
	 * @param args
	 *            格式参数
	 * @return 包含完整打印信息的内容 例如 <code>[main] LLL.test[135]: Hello World!</code>
	 */
	public static String buildMessage(int printStackTraceLevel, String fmt,
			Object... args) throws Exception {
		// A null or empty format yields "" with no caller prefix.
		if (TextUtils.isEmpty(fmt)) {
			return "";
		}
		String msg = fmt;
		// ("a=%d", 5) gives "a=5", but ("done", 5) throws because arguments need a placeholder.
		if (!(args == null || args.length == 0)) {
			if (fmt.contains("%")) {
				try {
					msg = String.format(Locale.US, fmt, args);
				} catch (Exception e) {
					throw new Exception("日志参数格式化异常,请检查格式化参数");
				}
			} else {
				throw new Exception("日志参数格式化异常,请检查格式化参数");
			}
		}

		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		int traceLine = Math.min(traces.length - 1, TRACE_LINE);

		String clsName = traces[traceLine].getClassName();
		// Strips the package and outer classes: "pkg.Outer$Inner" becomes "Inner", and an
		// anonymous "Outer$1" becomes "1".
		clsName = clsName.substring(clsName.lastIndexOf('.') + 1);
		clsName = clsName.substring(clsName.lastIndexOf('$') + 1);

		StringBuilder s = new StringBuilder();
		s.append(clsName);
		s.append(".");
		s.append(traces[traceLine].getMethodName());

		// Line number of the reported caller only, even when extra frames are printed.
		int line = traces[traceLine].getLineNumber();
		// Extra frames print from farthest to nearest before the caller. With level 2 this gives
		// frame[t+2]-->frame[t+1]-->Cls.method, capped by the frames that exist.
		if (printStackTraceLevel > 0) {
			int level = Math.min(printStackTraceLevel, traces.length - 1
					- traceLine);
			StringBuilder stackTraceBuilder = new StringBuilder();
			while (level > 0) {
				StackTraceElement element = traces[traceLine + level];
				stackTraceBuilder.append(element.getClassName());
				stackTraceBuilder.append("[");
				stackTraceBuilder.append(element.getLineNumber());
				stackTraceBuilder.append("]-->");
				level--;
			}
			stackTraceBuilder.append(s);
			s = stackTraceBuilder;
		}
		return String.format(Locale.US, DEFAULT_LOG_FORMAT, Thread
				.currentThread().getName(), s.toString(), line, msg);
	}

	/**
	 * 删除所有日志文件
	 */
	public void clearLogFiles() {
		String logPath = parentPath;
		if (logPath == null) {
			return;
		}
		File file4Log = new File(logPath);
		if (!file4Log.exists()) {
			return;
		}
		File[] files = file4Log.listFiles();
		// Deletes only plain files directly in the directory, including the one being written;
		// createLogFile then sees it missing and opens a new file.
		for (File file : files) {
			try {
				if (file.isFile()) {
					FileLogFactory.getDebugLoger().d(TAG,
							"delete logs file " + file.getAbsolutePath());
					file.delete();
				}
			} catch (Exception e) {
				FileLogFactory.getDebugLoger().e(TAG,
						"删除日志文件 " + file.getAbsolutePath() + " 失败", e);
			}
		}
	}

	/**
	 * 释放日志类
	 */
	public void close() {
		// Closes only the channel; the writer thread keeps running and the next write reopens a
		// file.
		HelpUtil.closeSilently(bufferedWriter);
		bufferedWriter = null;
		debugLoger.d(TAG, "最后关闭资源");
	}

	/**
	 * Returns the hour stamp as an int, or 0 when formatting or parsing fails.
	 */
	protected static int getTimeForHour(long timeStamp) {
		try {
			return Integer.valueOf(compareDateFormat.format(new Date(timeStamp)));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 设置是否屏蔽某等级的日志
	 * 
	 * @param level
	 *            日志等级
	 * @param isAble
	 *            true为屏蔽该等级，false为不屏蔽
	 */
	public void setLevelAble(int level, boolean isAble) {
		if (level >= LEVEL_VERBOSE && level <= LEVEL_ERROR) {
			levelsUnAble[level] = isAble;
		}
	}

	/**
	 * 设置可输出日志的最小等级
	 * 
	 * @param minLevel
	 *            公开的LEVEL_**等级
	 */
	public void setMinLevel(int minLevel) {
		// There is no range check: a value above LEVEL_ERROR suppresses every level.
		this.minLevel = minLevel;
	}

	/**
	 * 获取日志存放的父目录
	 * 
	 * @return
	 */
	public String getParentPath() {
		return parentPath;
	}

	/**
	 * Carries the console text (message plus any trace) and the file text (the full prefixed
	 * entry) from the logging call to the writer thread.
	 */
	private class Msg {
		public String consoleLog;
		public String fileLog;
		public int logLevel;

		public Msg(int logLevel, String consoleLog, String fileLog) {
			this.logLevel = logLevel;
			this.consoleLog = consoleLog;
			this.fileLog = fileLog;
		}
	}

	/**
	 * Letters used in the level bracket of file entries; unknown levels give "".
	 */
	private String getLogLevelStr(int level) {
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
			return "";
		}
	}

}
