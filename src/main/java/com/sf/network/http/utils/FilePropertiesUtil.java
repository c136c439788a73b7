/*
 * Keeps string key/value pairs in memory and mirrors them to a properties file in the app's
 * private files directory. init must run first: it fixes the file location, clears memory and
 * reloads the file. Calling setProperties before init changes only memory. Each setProperties call
 * rewrites the whole file from the in-memory set.
 */
package com.sf.network.http.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 保存在应用私有目录 properties 文件中的键值对
 */
public class FilePropertiesUtil {

    private static final String FILE_NAME = "sf_http.properties";
    private static final FilePropertiesUtil INSTANCE = new FilePropertiesUtil();

    private final Properties mProperties = new Properties();
    private File mFile;

    public static FilePropertiesUtil getInstance() {
        return INSTANCE;
    }

    /** 读入已保存的内容 */
    public synchronized void init(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
        // Clearing before loading means a repeated init reflects only the file, dropping values
        // set in memory since the last init.
        mProperties.clear();
        if (!mFile.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            mProperties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(in);
        }
    }

    /** 写入一项并保存到文件 */
    public synchronized void setProperties(String key, String value) {
        mProperties.setProperty(key, value);
        if (mFile == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
            mProperties.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * Returns the live set. Entries changed through it reach the file only when a later
     * setProperties stores everything.
     */
    public Properties getProperties() {
        return mProperties;
    }
}
