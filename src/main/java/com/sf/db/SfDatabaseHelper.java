/*
 * Opens the one SQLite database the SDK shares and keeps its config and push-message status tables
 * in step with the schema version. getInstance hands out a single helper, and SQLiteOpenHelper
 * then calls onCreate on a fresh file or onUpgrade when the stored version is lower. onCreate
 * creates both tables, while onUpgrade either adds the recv_date column or creates any missing
 * table and adds that column when the table lacks it.
 */
package com.sf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sf.db.config.ConfigTable;
import com.sf.db.push.PushMsgTable;
import com.sf.utils.LogUtils;

public class SfDatabaseHelper extends SQLiteOpenHelper {

   private static final Object lock = new Object();
   private static SfDatabaseHelper sInstance;

   /**
    * The first caller's context is kept for the helper's lifetime; later calls get the same
    * instance whatever context they pass.
    */
   public static SfDatabaseHelper getInstance(Context context) {

        synchronized (lock) {
            if (sInstance == null) {
                synchronized (lock) {
                    sInstance = new SfDatabaseHelper(context);
                }
            }

            return sInstance;
        }
    }

    private SfDatabaseHelper(Context context) {
        // Nothing touches the disk here; the file is opened, created or upgraded on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DbConstans.DB_NAME , null, DbConstans.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Returns without doing anything on a closed database, and IF NOT EXISTS makes a second run
     * harmless.
     */
    private void createTable(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        db.execSQL(ConfigTable.getCreateSql());
        db.execSQL(PushMsgTable.getCreateSql());
    }

    private void dropTable(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        db.execSQL(ConfigTable.getDropSql());
        db.execSQL(PushMsgTable.getDropSql());
    }

    private void deleteTable(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        db.execSQL(ConfigTable.getDeleteSql());
        db.execSQL(PushMsgTable.getDeleteSql());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtils.d("dataBase update oldVersion：%d; newVersion:%d", oldVersion, newVersion);
        try {
            // The branch follows the target version, not the old one. A target of 8 adds
            // recv_date, as does a target above 8 reached from a schema older than 8 whose table
            // lacks it. Any other target runs createTable, whose IF NOT EXISTS leaves existing
            // tables as they are.
            switch (newVersion) {
                case 8:
                    db.execSQL(PushMsgTable.getAddColumSql());
                    break;
                default:
                    createTable(db);
                    if (oldVersion < 8 && newVersion > 8 && !hasRecvDate(db)) {
                        db.execSQL(PushMsgTable.getAddColumSql());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing makes the upgrade fail, so SQLiteOpenHelper does not record the new
            // version over a half-migrated schema.
            throw new RuntimeException(e);
        }
    }

    private static boolean hasRecvDate(SQLiteDatabase db) {
        // LIMIT 0 returns no rows, but the cursor still carries the column names, and
        // getColumnIndex gives -1 for a name that is absent.
        Cursor cursor = db.rawQuery("SELECT * FROM " + PushMsgTable.PUSH_TABLE_NAME + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(PushMsgTable.RECV_DATE) >= 0;
        } finally {
            cursor.close();
        }
    }


}
