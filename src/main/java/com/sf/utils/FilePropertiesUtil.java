/*
 * Keeps one properties file under the external storage root that several apps can share.
 * setProperties is a read-modify-write: it loads the current file through getProperties, sets one
 * key and rewrites the whole file. Both methods synchronize on the class, so calls within one
 * process don't interleave.
 */
package com.sf.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 外部存储上的 SDK 配置文件（多个应用共用）
 */
public final class FilePropertiesUtil {

    private static final String FILE_PATH = "sf-express/sf_sdk.properties";

    private FilePropertiesUtil() {
    }

    private static File getFile() {
        return new File(Environment.getExternalStorageDirectory(), FILE_PATH);
    }

    /** 文件不存在或读不出时返回 null */
    public static synchronized Properties getProperties() {
        File file = getFile();
        // A missing file, or a directory at that path, gives null, the same as a load error.
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized boolean setProperties(String key, String value) {
        Properties properties = getProperties();
        // With no readable file the write starts from an empty set, so the file then holds only
        // this key.
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, value);
        File file = getFile();
        try {
            // Creates the parent folder when absent; the result is ignored, and if creation failed
            // the stream open throws and the method returns false.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
