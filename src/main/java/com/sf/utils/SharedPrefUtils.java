/*
 * Stores app settings as string key/value pairs through the ConfigDataDao singleton: token, user
 * id, per-host channel UUIDs, an AES key, a device id and a short-lived IP blacklist. The
 * blacklist is kept as a JSON array string next to an expiry timestamp in milliseconds. Adding to
 * or clearing the list moves that expiry to now plus one minute, and reading the list after expiry
 * empties it first. Several getters given a null Context return fixed fallbacks without touching
 * storage.
 */
package com.sf.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sf.db.config.ConfigDataBean;
import com.sf.db.config.ConfigDataDao;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public final class SharedPrefUtils {
    private final static String TOKEN_KEY = "token";
    private final static String USER_ID_KEY = "userId";

    private final static String CHANNEL_UUID_KEY = "channel_uuid_key";
    private final static String ENCRYPT_AES_KEY = "aes_key";

    /** 黑名单 */
    private final static String BLACK_LIST_EXPIRE = "share_black_expire";
    private final static String BLACK_LIST = "share_black_list";
    /**
     * One minute in milliseconds; every write to the list restarts this window, so entries last
     * until one minute after the latest add or clear.
     */
    private final static int BLACK_IPS_EXPIRE_TIME = 60 * 1000;

    private final static String DEVICE_ID = "share_device_id";

    public static void saveToken(Context context, String token) {

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(TOKEN_KEY, token));
    }

    public static String getToken(Context context) {

        if (context == null)
            return "";

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        return configDao.queryByKey(TOKEN_KEY);
    }

    public static void saveUserId(Context context, String userId) {

        if (TextUtils.isEmpty(userId)) {
            // An empty id is stored as -1, matching what getUserId returns when nothing is stored.
            userId = "-1";
        }
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(USER_ID_KEY, userId));
    }

    public static String getUserId(Context context) {
        if (context == null)
            return "-1";

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        String userId = configDao.queryByKey(USER_ID_KEY);
        if (TextUtils.isEmpty(userId)) {
            return "-1";
        }
        return userId;
    }

    public static String getChannelUUID(Context context, String ip) {

        if (context == null)
            return "-1";

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        // The key is the prefix joined with the host string, so host h1 uses channel_uuid_keyh1
        // and each host keeps its own entry.
        return configDao.queryByKey(CHANNEL_UUID_KEY + ip);
    }

    public static void saveChannelUUID(Context context, String ip, String uuid) {

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(CHANNEL_UUID_KEY + ip, uuid));
    }

    public static String getAesKey(Context context) {

        if (context == null)
            return "-1";

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        return configDao.queryByKey(ENCRYPT_AES_KEY);
    }

    public static void saveAesKey(Context context, String key) {

        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(ENCRYPT_AES_KEY, key));
    }

    /*
     * 获取黑名单IP列表
     */
    public static ArrayList<String> getBlackIpList(Context context) {
        ArrayList<String> list = new ArrayList<String>();

        // Expiry is checked before reading; an expired list is overwritten with an empty string
        // and its window restarted, so the caller gets an empty list.
        boolean isExpired = isBlackIpExpire(context);
        if (isExpired) {
            clearBlackIpList(context);
            return list;
        }

        String listStr = ConfigDataDao.getInstance(context).queryByKey(BLACK_LIST);
        if (TextUtils.isEmpty(listStr)) {
            return list;
        }
        try {
            // A stored value that cannot be parsed ends in the empty catch, so the caller gets
            // whatever entries were read before the error.
            JSONArray jsonArray = new JSONArray(listStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {

        }
        return list;
    }

    /**
     * 追记一个IP到黑名单里
     */
    public static void addBlackIpList(Context context, String ip) {
        // Reading first may clear an expired list, so the new IP then starts a fresh list;
        // duplicates are not filtered.
        ArrayList<String> blackList = getBlackIpList(context);
        blackList.add(ip);
        JSONArray array = new JSONArray();
        for (String data : blackList) {
            array.put(data);
        }
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(BLACK_LIST, "" + array.toString()));
        // The expiry is saved after the list, so the window counts from this add. For example,
        // adding at time 1000 ms sets expiry 61000, and a read at 61001 clears everything.
        saveBlackIpExpire(context);
    }

    /**
     * 清空黑名单
     */
    public static void clearBlackIpList(Context context) {
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(BLACK_LIST, ""));
        saveBlackIpExpire(context);
    }

    /**
     * 判断当前黑名单是否过期
     */
    public static boolean isBlackIpExpire(Context context) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        // With no stored expiry, or one that is not numeric, getBlackIpExpire returns 0, so the
        // list counts as expired.
        if (curTime > getBlackIpExpire(context)) {
            return true;
        }
        return false;
    }

    private static long getBlackIpExpire(Context context) {
        String expireTime = ConfigDataDao.getInstance(context).queryByKey(BLACK_LIST_EXPIRE);
        if (!TextUtils.isEmpty(expireTime)) {
            try {
                return Long.parseLong(expireTime);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static void saveBlackIpExpire(Context context) {
        long expireTime = Calendar.getInstance().getTimeInMillis() + BLACK_IPS_EXPIRE_TIME;
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(BLACK_LIST_EXPIRE, "" + expireTime));
    }

    public static String getDeviceId(Context context) {
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        return configDao.queryByKey(DEVICE_ID);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        ConfigDataDao configDao = ConfigDataDao.getInstance(context);
        configDao.addOrUpdate(new ConfigDataBean(DEVICE_ID, deviceId));

    }
}
