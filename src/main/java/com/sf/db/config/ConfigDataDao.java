/*
 * Reads and writes string settings in the config table through the shared SfDatabaseHelper, keyed
 * by a unique config key. Both methods are synchronized on the single instance, so a write and a
 * read from different threads do not interleave here.
 */
package com.sf.db.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sf.db.SfDatabaseHelper;

/**
 * SDK 配置的存取（sf_sdk.db 的配置表）
 */
public class ConfigDataDao {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ConfigDataDao sInstance;

    private final Context mContext;

    private ConfigDataDao(Context context) {
        mContext = context;
    }

    public static ConfigDataDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConfigDataDao.class) {
                if (sInstance == null) {
                    // Uses the application context so the singleton does not retain the caller's
                    // context.
                    sInstance = new ConfigDataDao(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /** 按 key 插入或更新 */
    public synchronized void addOrUpdate(ConfigDataBean bean) {
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ConfigTable.KEY, bean.getKey());
        values.put(ConfigTable.VALUE, bean.getValue());
        // CONFLICT_REPLACE depends on the UNIQUE key column: an existing row with the same key is
        // deleted and a new row inserted, so its id changes.
        db.insertWithOnConflict(ConfigTable.CONFIG_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** key 不存在时返回 null */
    public synchronized String queryByKey(String key) {
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getReadableDatabase();
        Cursor cursor = db.query(ConfigTable.CONFIG_TABLE_NAME, new String[]{ConfigTable.VALUE},
                ConfigTable.KEY + "=?", new String[]{key}, null, null, null);
        try {
            // Reads only the first row; the UNIQUE key allows at most one match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
