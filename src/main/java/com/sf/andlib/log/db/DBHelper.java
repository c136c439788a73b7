/*
 * One process-wide SQLiteOpenHelper for the log upload database. It creates the table on first
 * open and rebuilds it when the version changes.
 */
package com.sf.andlib.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日志上传任务库（表 log_upload），进程内共用一个
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sf_log_upload.db";
    private static final int VERSION = 1;
    private static DBHelper sInstance;

    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton does not hold on to an Activity.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LogUploadTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate: any stored upload rows are lost whenever VERSION is raised.
        db.execSQL(LogUploadTable.getDropSql());
        onCreate(db);
    }
}
