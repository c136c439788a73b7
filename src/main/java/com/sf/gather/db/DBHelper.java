/*
 * Stores report records in the SQLite table report_query and keeps the database within size
 * limits. insert first runs checkForSize, which may call deleteOldest to drop the oldest rows of
 * every appId, and then writes the whole batch inside one transaction. query and delete let a
 * reader take the oldest row of one appId and later remove it by _id. "Oldest" always means lowest
 * _id, since every lookup sorts by _id ascending. maxSize and minFreeSize are plain fields read on
 * each insert, and a negative value turns that check off.
 */
package com.sf.gather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.sf.gather.log.DebugLoger;
import com.sf.gather.model.QueryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class DBHelper extends AbstractOpenHelper {

    private static final String TAG = "DBHelper";
    /**
     * Bytes assumed per record when checkForSize estimates the space a batch needs; 80 records
     * need 80 * 512 = 40960 bytes.
     */
    private static final  long PER_SIZE = 512;
    /**
     * A negative value disables the file-length limit in checkForSize.
     */
    private long maxSize = 10 * 1024 * 1024;  // 默认最大为 10M
    /**
     * Free disk space that must remain for the database file, 10 * 1024 * 1024 = 10485760 bytes by
     * default; a negative value disables this check.
     */
    private long minFreeSize = 10 * 1024 * 1024;

    public DBHelper(Context context, String dataBaseName) {
        // The helper keeps only the application context, so it never holds on to an Activity.
        super(context.getApplicationContext(), dataBaseName);
    }

    /**
     * 设置数据库的最大体积
     * @param maxSize 以 bytes 为单位
     */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 磁盘上最小的剩余空间
     * @param minFreeSize 以 bytes 为单位
     */
    public void setMinFreeSize(long minFreeSize) {
        this.minFreeSize = minFreeSize;
    }

    private void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 查询最老的数据
     * 非线程安全
     * @return 最老的数据
     */
    public QueryModel query(String appId) {
        Cursor cursor = null;
        try {
            // Limit "1" with "_id ASC" returns only the lowest-_id row of this appId.
            cursor = getReadableDatabase().query(
                    "report_query",
                    null,
                    "appId=?",
                    new String[]{appId},
                    null,
                    null,
                    "_id ASC",
                    "1"/**limit**/);
            // An empty result returns null. A read failure is logged and also ends in null, so
            // callers cannot tell the two cases apart.
            if (cursor.moveToFirst()) {
                return new QueryModel(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        appId,
                        cursor.getLong(cursor.getColumnIndex("create_time")),
                        cursor.getString(cursor.getColumnIndex("body")),
                        cursor.getString(cursor.getColumnIndex("header")),
                        cursor.getLong(cursor.getColumnIndex("from_time")),
                        cursor.getLong(cursor.getColumnIndex("to_time")),
                        cursor.getInt(cursor.getColumnIndex("count")),
                        cursor.getInt(cursor.getColumnIndex("type"))
                );
            }
            return null;
        } catch (Exception e) {
            DebugLoger.e(TAG, "appId=" + appId, e);
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * 删除指定 id 的数据
     * 非线程安全的
     */
    public void delete(long id) {
        try {
            // An _id that is already gone deletes no rows and is still logged as a delete; only
            // exceptions from the database reach the error log.
            getWritableDatabase().delete(
                    "report_query",
                    "_id=?",
                    new String[]{id + ""}
            );
            DebugLoger.d(TAG, "db delete: id=" + id);
        } catch (Exception e) {
            DebugLoger.e(TAG, "db delete: fail，id=" + id, e);
        }
    }

    /**
     * 删除最老的数据
     * @param needCls 需要清理的条数
     */
    public int deleteOldest(String appId, int needCls) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // An empty or null appId selects the oldest rows of every appId. checkForSize relies
            // on this by passing null.
            if (TextUtils.isEmpty(appId)) {
                cursor = writableDatabase.query(
                        "report_query",
                        new String[]{"_id"},
                        null,
                        null,
                        null,
                        null,
                        "_id ASC",
                        Integer.toString(needCls)/**limit**/
                );
            } else {
                cursor = writableDatabase.query(
                        "report_query",
                        new String[]{"_id"},
                        "appId=?",
                        new String[]{appId},
                        null,
                        null,
                        "_id ASC",
                        Integer.toString(needCls)/**limit**/
                );
            }

            // With no rows there is nothing to delete, and count stays 0.
            if (cursor.moveToFirst()) {

                // Ids and placeholders are built in step: for ids 3, 4 and 5, clsIds becomes
                // "3,4,5," and orHolder becomes "?,?,?,".
                StringBuilder clsIds = new StringBuilder();
                StringBuilder orHolder = new StringBuilder();
                do {
                    clsIds.append(cursor.getString(0) + ",");
                    orHolder.append("?,");
                } while (cursor.moveToNext());
                String orvalue = orHolder.toString();
                // Dropping the trailing comma gives "_id in (?,?,?)". split(",") on "3,4,5," drops
                // the trailing empty string, so the three arguments match the three placeholders.
                // The returned count is the number of rows the delete actually removed.
                orvalue = orvalue.substring(0, orvalue.length() - 1);
                count = writableDatabase.delete(
                        "report_query",
                        "_id in (" + orvalue + ")",
                        clsIds.toString().split(",")/** ids **/
                );
                DebugLoger.d(TAG, "db delete oldest: appId=" + appId +
                        ", where=" + orvalue);
            }
        } catch (Exception e) {
            DebugLoger.e(TAG, "db delete oldest: fail, appId=" + appId, e);
        }
        finally {
            close(cursor);
        }
        return count;
    }

    /**
     * Wraps one record in a list so it goes through the same size check and transaction as a
     * batch.
     */
    public int insert(QueryModel params) {
        List<QueryModel> paramsList = new ArrayList<QueryModel>(1);
        paramsList.add(params);
        return insert(paramsList);
    }

    public int insert(List<QueryModel> paramsList) {
        // Space is checked, and old rows may be freed, before the transaction begins. The batch
        // size serves both as the record estimate and as the number of rows to drop.
        checkForSize(paramsList.size());
        // Sums count over records whose type is not 1; it is used only in the log lines.
        int expCount = 0;
        for (QueryModel request : paramsList) {
            if (request.type != 1)
                expCount += request.count;
        }
        SQLiteDatabase writableDatabase = null;
        SQLiteStatement sqLiteStatement = null;
        int count = 0;
        try {
            writableDatabase = getWritableDatabase();
            writableDatabase.beginTransaction();
            // One compiled statement is rebound for every record inside the transaction.
            sqLiteStatement = writableDatabase.compileStatement(
                    "insert into report_query( appId, create_time, body, header, from_time, to_time, count, type) values (?,?,?,?,?,?,?,?)");
            for (QueryModel params : paramsList) {
                sqLiteStatement.bindString(1, params.appId);
                sqLiteStatement.bindLong(2, params.createTime);
                sqLiteStatement.bindString(3, params.body);
                sqLiteStatement.bindString(4, params.header);
                sqLiteStatement.bindLong(5, params.fromTime);
                sqLiteStatement.bindLong(6, params.toTime);
                sqLiteStatement.bindLong(7, params.count);
                sqLiteStatement.bindLong(8, params.type);
                // executeInsert returns -1 when no row is written. Only positive ids are written
                // back to the record, and only those add to the saved count, again skipping type
                // 1.
                long id = sqLiteStatement.executeInsert();
                if (id > 0) {
                    params.id = id;
                    if (params.type != 1)
                        count += params.count;
                }
            }
            // Marking success lets endTransaction commit the batch. After an exception it is never
            // marked, so endTransaction rolls back every row and count is reset to 0.
            writableDatabase.setTransactionSuccessful();
            DebugLoger.d(TAG, "db insert: expCount=" + expCount + ", count=" + count);

        } catch (Exception e) {
            DebugLoger.e(TAG, "db insert: fail expCount=" + expCount, e);
            count = 0;
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
            }
        }
        return count;
    }


    /**
     * With no database file, nothing is checked. Otherwise the check passes when the file length
     * is within maxSize, free space is at least minFreeSize, and free space covers maxNeedSize *
     * PER_SIZE. Example: 100 records need 51200 bytes. With the 10 MB defaults, a 12 MB file fails
     * the first test, so the 100 oldest rows of all appIds are deleted before the insert.
     */
    private void checkForSize(int maxNeedSize) {
        if (!dbFile.exists()) {
            return;
        }
        long freeSize = dbFile.getFreeSpace();
        long size = dbFile.length();
        long needSize = maxNeedSize * PER_SIZE;
        if ((maxSize < 0 || maxSize >= size)
                && (minFreeSize < 0 || minFreeSize <= freeSize)
                && (freeSize >= needSize)) {
            return;
        } else {
            DebugLoger.e(TAG, "db check: maxSize=" + maxSize
                    + ", size=" + size + ", minFreeSize=" + minFreeSize
                    + ", freeSize=" + freeSize + ", needSize=" + needSize
            );
            deleteOldest(null, maxNeedSize);
        }
    }
}
