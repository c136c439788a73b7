/*
 * Reads configuration values from the app's own manifest meta-data through PackageManager and
 * returns them as strings, booleans or ints. One instance is created lazily by the holder class.
 * Most address getters cache the value in a volatile field and read the manifest again only while
 * that field is empty. getValueByKey and its one-line wrappers read on every call. isEncrypt and
 * getChannelKey also reread each time but keep the last result in a field, IsDebug reads only
 * once, and getCASAppKey turns a placeholder value into a key built from the app version.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest.xml文件的工具类
 */
public class ManifestUtils {

    private volatile boolean mIsDebug = false;
    private volatile boolean mDebugRead = false;
    private volatile String mDebugAddr, mHttpAddr, mAppKey;
    private volatile int mAppId;
    private volatile boolean mIsEncrypt = false;
    private volatile int mChannelKey = 0;
    private volatile String mCasAppKey, mCasLoginSystemUrl, mCasLoginUrl,mCasLoginUrlNew,mImageUploadAddr;


    private ManifestUtils() {
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call;
     * class initialization makes this happen once even across threads.
     */
    private static class ManifestUtilsHolder {
        private static final ManifestUtils sInstance = new ManifestUtils();
    }

    public static ManifestUtils getInstance() {
        return ManifestUtilsHolder.sInstance;
    }

    /**
     * @param cxt
     * @return
     * @Title: isEncrypt
     * @Description: 判断是否加密
     */
    public synchronized boolean isEncrypt(Context cxt) {
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(cxt);
            if (applicationInfo != null) {
                // Only NameNotFoundException is caught here; on that path the previous mIsEncrypt,
                // false at first, is returned.
                mIsEncrypt = applicationInfo.metaData.getBoolean("isEncrypt", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return mIsEncrypt;
    }

    /**
     * 获取渠道标识
     *
     * @param cxt
     * @return
     */
    public synchronized int getChannelKey(Context cxt) {
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(cxt);
            if (applicationInfo != null) {
                // Read on every call; a missing key gives 0 from the default argument.
                mChannelKey = applicationInfo.metaData.getInt("CHANNEL_KEY", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return mChannelKey;
    }

    /**
     * @param cxt
     * @return
     * @Title: IsDebug
     * @Description: 判断是否debug版本
     */
    public synchronized boolean IsDebug(Context cxt) {
        if (!mDebugRead) {
            // Set before the read, so a failed read is not retried and later calls return the
            // default false.
            mDebugRead = true;

            try {
                ApplicationInfo applicationInfo = getApplicationInfo(cxt);
                if (applicationInfo != null) {
                    mIsDebug = applicationInfo.metaData.getBoolean("isDebug", false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mIsDebug;
    }

    /**
     * @param cxt
     * @return
     * @Title: getDebugAddr
     * @Description: 获取debug调试地址
     */
    public String getDebugAddr(Context cxt) {
        // Once the field is non-empty it is returned without touching the manifest. Because "" +
        // null is the string "null", a missing key is stored as "null", counts as non-empty and is
        // cached too.
        if (StringUtils.isEmpty(mDebugAddr)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(cxt);
                if (applicationInfo != null) {
                    mDebugAddr = "" + applicationInfo.metaData.get("Debug_Host");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mDebugAddr;
    }

    /**
     * 获取图片上传下载服务器地址
     * @param context
     * @return
     */
    public String getImageUploadAddr(Context context) {
        // Not cached; each call reads the manifest through getValueByKey.
        return getValueByKey(context,"IDSSPhotoHost");
    }

    /**
     * @param cxt
     * @return
     * @Title: getHttpAddr
     * @Description: 获取http服务地址
     */
    public String getHttpAddr(Context cxt) {
        // Same caching rule as getDebugAddr, including the "null" string for a missing key.
        if (StringUtils.isEmpty(mHttpAddr)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(cxt);
                if (applicationInfo != null) {
                    mHttpAddr = "" + applicationInfo.metaData.get("Http_Host");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mHttpAddr;
    }




    /**
     * 获取AppKey
     *
     * @param cxt
     * @return
     */
    public String getAppKey(Context cxt) {
        if (StringUtils.isEmpty(mAppKey)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(cxt);
                if (applicationInfo != null) {
                    mAppKey = "" + applicationInfo.metaData.get("App_Key");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mAppKey;
    }

    /**
     * 获取AppSecret
     *
     * @param cxt
     * @return
     */
    public String getAppSecret(Context cxt) {
        return getValueByKey(cxt, "AppSecrect");
    }

    /**
     * 获取日志上传地址
     *
     * @param cxt
     * @return
     */
    public String getLogUploadHost(Context cxt) {
        return getValueByKey(cxt, "LogUploadHost");
    }

    /**
     * 获取IDSS服务地址
     *
     * @param cxt
     * @return
     */
    public String getIDSSHost(Context cxt) {
        return getValueByKey(cxt, "IDSSHost");
    }

    /**
     * @param context
     * @return
     * @Title: getSGSHost
     * @Description: 获取sgs服务地址
     */
    public String getSGSHost(Context context) {
        return getValueByKey(context, "SGSHost");

    }

    /**
     * @param context
     * @return
     * @Title: getSHAKey
     * @Description: 获取sha密匙
     */
    public String getSHAKey(Context context) {
        return getValueByKey(context, "SHAKey");
    }

    /**
     * @param context
     * @return
     * @Title: getDESKey
     * @Description: 获取DES密匙
     */
    public String getDESKey(Context context) {
        return getValueByKey(context, "DESKey");
    }


    /**
     * @param context
     * @return
     * @Title: getNFCIp
     * @Description: 获取NFCIp
     */
    public String getNFCIp(Context context) {
        return getValueByKey(context, "NFCIp");
    }

    /**
     * @param context
     * @return
     * @Title: getNFCPort
     * @Description: 获取NFCPort
     */
    public String getNFCPort(Context context) {
        return getValueByKey(context, "NFCPort");
    }


    /**
     * 获取Bugly AppId
     *
     * @param context
     * @return
     */
    public String getBuglyAppId(Context context) {
        return getValueByKey(context, "BuglyAppId");
    }


    /**
     * 获取CAS  AppKey
     * @param context
     * @return
     */
    public String getCASAppKey(Context context) {
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(context);
            if (applicationInfo != null) {
                // toString on a missing key throws NullPointerException, which the catch logs. The
                // field then keeps its previous value, which is null before any successful read.
                mCasAppKey = applicationInfo.metaData.get("Cas_App_Key").toString();
            }
            if (!StringUtils.isEmpty(mCasAppKey) && "appversion".equals(mCasAppKey)) {
                String simpleVersionName = getSimpleVersionName(context);
                if (StringUtils.isEmpty(simpleVersionName)) {
                    mCasAppKey = "unite";
                } else {
                    mCasAppKey = "unite_V" + simpleVersionName;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return mCasAppKey;
    }

    /**
     * 获取简化的版本名（最多取前三段）
     * @param context
     * @return
     */
    private String getSimpleVersionName(Context context) {
        if (context == null) {
            return "";
        }

        String versionName = AppUtils.getVersionName(context);
        if (StringUtils.isEmpty(versionName)) {

            return "";
        } else {
            String[] arrVersion = versionName.split("\\.");
            if (arrVersion == null || arrVersion.length == 0) {
                return "";
            }
            switch (arrVersion.length) {
                case 0:
                    return "";
                case 1:
                    return arrVersion[0];
                case 2:
                    return arrVersion[0] + "." + arrVersion[1];
                default:
                    return arrVersion[0] + "." + arrVersion[1] + "." + arrVersion[2];
            }
        }
    }

    /**
     * 获取CAS 登录系统url
     * @param context
     * @return
     */
    public String getCasLoginSystemUrl(Context context) {
        if (StringUtils.isEmpty(mCasLoginSystemUrl)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(context);
                if (applicationInfo != null) {
                    mCasLoginSystemUrl = "" + applicationInfo.metaData.get("Cas_Login_System_Url");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mCasLoginSystemUrl;
    }

    /**
     * 获取CAS 登录 url
     * @param context
     * @return
     */
    public String getCasLoginUrl(Context context) {
        if (StringUtils.isEmpty(mCasLoginUrl)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(context);
                if (applicationInfo != null) {
                    mCasLoginUrl = "" + applicationInfo.metaData.get("Cas_Login_Url");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mCasLoginUrl;
    }

    public String getCasLoginUrlNew(Context context){
        if (StringUtils.isEmpty(mCasLoginUrlNew)) {
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(context);
                if (applicationInfo != null) {
                    mCasLoginUrlNew = "" + applicationInfo.metaData.get("Cas_Login_Url_New");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return mCasLoginUrlNew;
    }

    /**
     * 获取App_Id
     * @param context
     * @return
     */
    public int getAppId(Context context){
        // Zero means not read yet. A value that reads as 0, including the getInt default for a
        // missing key, makes the method reread the manifest on every call.
        if(mAppId == 0){
            try {
                ApplicationInfo applicationInfo = getApplicationInfo(context);
                if (applicationInfo != null) {
                    mAppId = applicationInfo.metaData.getInt("AppId");

                    return mAppId;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        return mAppId;
    }

    /**
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException ApplicationInfo
     * @Title: getApplicationInfo
     * @Description: 获取ApplicationInfo
     */
    private ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is what fills metaData; without it the bundle is null and every getter
        // ends in its catch.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * 获取指定的值通过key
     * @param context
     * @param key
     * @return
     */
    public String getValueByKey(Context context, String key){
        // Starts as "", so a failed lookup returns the empty string, while a lookup that finds no
        // key returns "null" from the string concatenation.
        String value= "";
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(context);
            if (applicationInfo != null) {
                // Uses get rather than a typed getter, so any stored type becomes text: an integer
                // 8080 becomes "8080".
                value = "" + applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return value;
    }
}
