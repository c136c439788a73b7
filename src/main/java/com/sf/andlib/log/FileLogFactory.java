/*
 * Acts as a process-wide singleton that chooses the log folder and hands out one cached FileLog
 * per key, each built with the current shared settings. initLogFactory must run first: it stores
 * the application context, picks the folder (external storage when mounted, otherwise the app
 * cache dir) and creates the debug logger. The static setters, get and getDebugLoger all
 * dereference sInstance. get copies the settings into each FileLog only when it creates it, so
 * later setter calls reach only FileLogs created afterwards. clearFileLogs deletes log folders,
 * and finalWriteAll asks every cached FileLog to write out what it holds.
 */
package com.sf.andlib.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sf.andlib.log.util.HelpUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志文件工厂
 */
public class FileLogFactory {
    private static final String TAG = "FileLogFactory";
    public static Context sContext;
    private static final String LOG_RELATIVE_PATH = "log";
    /**
     * Maps each key passed to get to its FileLog; nothing shown here removes entries, so every key
     * keeps one instance for the life of the process.
     */
    public Map<String, FileLog> cached = new ConcurrentHashMap<>();
    /**
     * 1024 * 1024 = 1,048,576, passed unchanged into each new FileLog's constructor.
     */
    private int bufferFileSize = 1024 * 1024;// buffer大小
    private int existDays = 7;// 日志文件还存在的天数,默认是7天
    private boolean isLog2File = true;// 是否输出到文件
    private int minLevel = 0;// 最低输出级别(0是全部)
    private int batchSize = 20;// 每次批量写入文件中的日志数量
    private String absolutePath;// 日志输出文件夹
    private DebugLoger debugLoger;
    private static volatile FileLogFactory sInstance;

    private FileLogFactory() {

    }

    /**
     * Double-checked locking on the volatile sInstance; once created, later calls ignore both
     * arguments, so isDebug is fixed by the first call.
     */
    public static void initLogFactory(boolean isDebug, Context context) {
        if (sInstance == null) {
            synchronized (FileLogFactory.class) {
                if (sInstance == null) {
                    sContext = context.getApplicationContext();
                    sInstance = new FileLogFactory();
                    // Must follow the sContext assignment, because building the path reads the
                    // package name and cache dir from it.
                    sInstance.buildAbsolutePath();
                    sInstance.debugLoger = new DebugLoger(isDebug);
                    // Works only after sInstance is assigned, since getDebugLoger reads
                    // sInstance.debugLoger.
                    getDebugLoger().d(TAG, "FileLogFactory初始化!");
                }
            }
        }
    }

    /**
     * 获取当前进程名
     *
     * @return 返回进程名
     */
    @SuppressWarnings("unused")
    public static String processName(Context context) {
        // Stays empty when no running process has this pid or when the lookup throws.
        String processName = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                    return processName;
                }
            }
        } catch (Exception e) {
            getDebugLoger().e(TAG, "processName", e);
        }
        return processName;
    }

    /**
     * 设置是否输出日志到文本文件
     */
    public static void setLog2File(boolean log2File) {
        // Takes effect only for FileLogs created by later get calls; cached ones keep their value.
        sInstance.isLog2File = log2File;
    }

    /**
     * 设置最低输出级别
     */
    public static void setMinLevel(int minLevel) {
        sInstance.minLevel = minLevel;
    }

    /**
     * 在多少日志攒一起才写入文本文件中
     *
     * @param size 当到达这个值时才写入文本文件;需要在get之前设置
     */
    public static FileLogFactory setBatchSize(int size) {
        // Returns the singleton so the setting calls can be chained.
        sInstance.batchSize = size;
        return sInstance;
    }

    /**
     * 设置文件日志存在的天数
     *
     * @param exsitDay 存在天数
     */
    public static FileLogFactory setExsitDay(int exsitDay) {
        sInstance.existDays = exsitDay;
        return sInstance;
    }

    private void buildAbsolutePath() {
        File file;
        // The external path nests the package name under a fixed top folder, so each app gets its
        // own log directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(),
                    "sf-express" + File.separator + sContext.getPackageName() + File.separator +
                            LOG_RELATIVE_PATH);
            if (!file.exists()) file.mkdirs();
        } else {
            file = new File(sContext.getCacheDir(), LOG_RELATIVE_PATH);
            if (!file.exists()) file.mkdirs();
        }
        // Computed once at init; get and clearFileLogs both build their paths on it.
        absolutePath = file.getAbsolutePath();// 日志输出文件夹
    }

    public static DebugLoger getDebugLoger() {
        // Falls back to a non-debug logger if none was set.
        if (sInstance.debugLoger == null)
            sInstance.debugLoger = new DebugLoger(false);
        return sInstance.debugLoger;
    }

    /**
     * 根据标识。返回相对的日志文件
     *
     * @param key 唯一标识
     * @return 返回日志文件
     */
    public static synchronized FileLog get(String key) {
        FileLog fileLog = sInstance.cached.get(key);
        if (fileLog == null) {
            getDebugLoger().d(TAG, "新建FileLog日志:" + key + "; existDays=" + sInstance.existDays);
            String specFolder = sInstance.absolutePath + File.separator + key;
            fileLog = new FileLog(key, specFolder, sInstance.bufferFileSize, sInstance.existDays);
            fileLog.setLog2File(sInstance.isLog2File);
            fileLog.setMinLevel(sInstance.minLevel);
            fileLog.setBatchSize(sInstance.batchSize);
            sInstance.cached.put(key, fileLog);
        }
        return fileLog;
    }

    /**
     * 清除日志文件夹
     *
     * @param folderName 需要清除的文件夹名称,可以是嵌套的文件夹; null表示清除所有
     */
    public static void clearFileLogs(String folderName) {
        if (sInstance == null) return;
        String pathAbsolute = null;// 外置SD卡中的路径
        String pathCache = null;//内置SD卡中中的路径
        // A null or empty name selects the whole log directory instead of one subfolder.
        if (!TextUtils.isEmpty(folderName)) {
            // 待删文件夹不为空时，删除具体的子日志目录
            pathCache = sContext.getCacheDir().getAbsolutePath() + File.separator +
                    LOG_RELATIVE_PATH + File.separator + folderName;
            pathAbsolute = sInstance.absolutePath + File.separator + folderName;
        } else {
            // 待删文件夹为空时，删除整个日志目录
            pathCache = sContext.getCacheDir().getAbsolutePath() + File.separator +
                    LOG_RELATIVE_PATH;
            pathAbsolute = sInstance.absolutePath;
        }
        // Both the cache path and the chosen folder are tried; when storage was not mounted at
        // init they name the same folder.
        String[] paths = {pathCache, pathAbsolute};
        for (String path : paths) {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    HelpUtil.delete(file, false);
                }
            }
        }
    }

    /**
     * 把各自的日志文件中的已有日志存到文本中去
     */
    public static void finalWriteAll() {
        if (sInstance == null) return;
        getDebugLoger().i("fan-final", "最后清空日志");
        long st = System.currentTimeMillis();
        // The values view of a ConcurrentHashMap can be iterated while get adds entries without
        // throwing.
        Collection<FileLog> logs = sInstance.cached.values();
        for (FileLog log : logs) {
            log.finalWriteAll();
        }
        // Logs the elapsed milliseconds spent writing every cached log.
        getDebugLoger().i("fan-final", "最后清空日志耗时：" + (System.currentTimeMillis() - st));
    }
}
