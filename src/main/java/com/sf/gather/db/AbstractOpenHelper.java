/*
 * SQLite helper base that creates the report_query table, with one row per stored report holding
 * its body, header, time range, count and type. It also records the database file path for
 * subclasses.
 */
package com.sf.gather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 事件库：每个appId一个数据库文件，表 report_query
 */
public abstract class AbstractOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    protected File dbFile;

    public AbstractOpenHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
        dbFile = context.getDatabasePath(dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS report_query(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " appId TEXT, create_time INTEGER, body TEXT, header TEXT, from_time INTEGER,"
                + " to_time INTEGER, count INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns the IF NOT EXISTS create, so existing rows and columns are kept as
        // they are.
        onCreate(db);
    }
}
