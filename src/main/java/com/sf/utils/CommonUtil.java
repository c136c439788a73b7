/*
 * Static helpers for the SDK: the log switch read from the manifest, an MD5 instance, and
 * key-value settings that are written and read through the ConfigDataDao singleton.
 */
package com.sf.utils;

import android.content.Context;

import com.sf.db.config.ConfigDataBean;
import com.sf.db.config.ConfigDataDao;
import com.sf.security.MD5;

import java.security.NoSuchAlgorithmException;

/**
 * SDK 公共方法
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** 是否打开事件日志（manifest meta-data openLog） */
    public static boolean getLogDefaultOpen(Context context) {
        // A null context counts as logging off, so the manifest is not read.
        return context != null && ManifestUtils.getOpenLog(context);
    }

    public static MD5 getMD5() throws NoSuchAlgorithmException {
        return MD5.getInstance();
    }

    /** 全局配置：存入 SDK 配置表 */
    public static boolean putSettingDb(Context context, String key, String value) {
        ConfigDataDao.getInstance(context).addOrUpdate(new ConfigDataBean(key, value));
        // Returns true whatever addOrUpdate does; a failure can only show up as an exception from
        // the DAO.
        return true;
    }

    public static String getSettingDb(Context context, String key) {
        return ConfigDataDao.getInstance(context).queryByKey(key);
    }
}
