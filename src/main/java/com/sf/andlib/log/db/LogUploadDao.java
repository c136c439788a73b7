/*
 * Reads and writes upload-task rows in the log_upload table through one shared writable
 * SQLiteDatabase. A lazily built singleton holds that database handle for the process. Callers
 * insert beans, fetch rows by state, tag or id, change a row's state or failCount, and delete
 * rows. Rows move between LogUploadBean fields and columns by name on reads, while inserts rely on
 * the fixed column order of SQL_INSERTALL. Query methods close their cursors in finally and return
 * null, not an empty list, when nothing matches.
 */
package com.sf.andlib.log.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogUploadDao {

	private static final String TAG = "LogUploadTable";

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile LogUploadDao instance;
	private SQLiteDatabase db;

	/**
	 * 获取对象，简单的单例工厂
	 * 
	 */
	public static LogUploadDao getInstance(Context context) {
		if (instance == null) {
			synchronized (LogUploadDao.class) {
				if (instance == null) {
					// The application context is kept so the singleton does not hold an Activity;
					// a context passed to later calls is ignored.
					instance = new LogUploadDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private LogUploadDao(Context context) {
		db = DBHelper.getInstance(context.getApplicationContext())
				.getWritableDatabase();
	}

	/**
	 * 增加到数据库
	 */
	public void add(List<LogUploadBean> list) {

		// All rows go in one transaction: if any insert throws, endTransaction runs without
		// setTransactionSuccessful and none of the rows is kept.
		db.beginTransaction();
		try {
			for (LogUploadBean b : list) {
				// Values must follow the column order of SQL_INSERTALL; numbers become strings
				// through + "", and id is left out so the table assigns it.
				db.execSQL(LogUploadTable.SQL_INSERTALL, new String[] {
						b.checksum + "", b.filePath, b.url, b.headers,
						b.otherBody, b.fileName, b.fileValue, b.upStart + "",
						b.upEnd + "", b.userTag, b.msgTag, b.state + "",
						b.compressFileStartTime + "",
						b.compressFileEndTime + "", b.logTag,
						b.failCount + "", b.createTime, b.filePathParent });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 增加到数据库
	 */
	public void add(LogUploadBean b) {

		// Single insert outside a transaction, with the same argument order as the batch form.
		db.execSQL(LogUploadTable.SQL_INSERTALL, new String[] {
				b.checksum + "", b.filePath, b.url, b.headers, b.otherBody,
				b.fileName, b.fileValue, b.upStart + "", b.upEnd + "",
				b.userTag, b.msgTag, b.state + "", b.compressFileStartTime + "",
				b.compressFileEndTime + "", b.logTag, b.failCount + "",
				b.createTime, b.filePathParent });

	}

	/**
	 * 从数据库读取未上传完成任务
	 */
	public List<LogUploadBean> queryUnuploads(int max, int maxFailCount) {
		Cursor cursor = null;
		try {
			String whereClause;
			String[] args;
			// A maxFailCount of zero or less drops the failure limit, so every row in state 3
			// qualifies.
			if (maxFailCount > 0) {
				whereClause = "state = 3 AND failCount <= ?";
				args = new String[] { maxFailCount + "" };
			} else {
				args = null;
				whereClause = "state = 3 ";
			}
			// The limit string " 0, max" means offset 0 and at most max rows, taken newest first
			// by _id; e.g. max 5 returns the five latest pending rows.
			if (max > 0) {
				cursor = db.query(LogUploadTable.TABEL_NAME, null,
						whereClause, args, null, null,
						LogUploadTable.Columns._ID + " desc", " 0, " + max);
			} else {
				cursor = db.query(LogUploadTable.TABEL_NAME, null,
						whereClause, args, null, null,
						LogUploadTable.Columns._ID + " desc");
			}

			// No match returns null rather than an empty list, so callers must check for null.
			if (cursor.getCount() <= 0) {
				return null;
			}

			List<LogUploadBean> list = new ArrayList<LogUploadBean>();
			// Columns are looked up by name for each row, so their order in the table does not
			// matter here.
			while (cursor.moveToNext()) {
				LogUploadBean s = new LogUploadBean();
				s.id = cursor
						.getLong(cursor
								.getColumnIndex(LogUploadTable.Columns._ID));
				s.checksum = cursor.getLong(cursor
						.getColumnIndex(LogUploadTable.Columns.CHECKSUM));
				s.filePath = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.FILEPATH));
				s.url = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.URL));
				s.headers = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.HEADERS));
				s.otherBody = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.OTHERBODY));
				s.fileName = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.FILENAME));
				s.fileValue = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.FILEVALUE));
				s.upStart = cursor.getLong(cursor
						.getColumnIndex(LogUploadTable.Columns.UPSTART));
				s.upEnd = cursor.getLong(cursor
						.getColumnIndex(LogUploadTable.Columns.UPEND));
				s.userTag = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.USERTAG));
				s.msgTag = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.MSGTAG));
				s.state = cursor.getInt(cursor
						.getColumnIndex(LogUploadTable.Columns.STATE));
				s.compressFileStartTime = cursor
						.getLong(cursor
								.getColumnIndex(LogUploadTable.Columns.COMPRESSFILESTARTTIME));
				s.compressFileEndTime = cursor
						.getLong(cursor
								.getColumnIndex(LogUploadTable.Columns.COMPRESSFILEENDTIME));
				s.logTag = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.LOGTAG));
				s.failCount = cursor.getInt(cursor
						.getColumnIndex(LogUploadTable.Columns.FAILCOUNT));
				s.createTime = cursor.getString(cursor
						.getColumnIndex(LogUploadTable.Columns.CREATETIME));
				s.filePathParent = cursor
						.getString(cursor
								.getColumnIndex(LogUploadTable.Columns.FILEPATHPARENT));
				list.add(s);
			}
			return list;

		} catch (Exception e) {
			Log.e(TAG, "queryUnuploads", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 根据id获取数据库里的任务
	 */
	@SuppressWarnings("resource")
	public LogUploadBean query(long id) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM log_upload WHERE _id = ? ",
					new String[] { id + "" });

			// moveToFirst fails when no row has this id, which gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			LogUploadBean s = new LogUploadBean();
			s.id = cursor.getLong(cursor.getColumnIndex(LogUploadTable.Columns._ID));
			s.checksum = cursor.getLong(cursor
					.getColumnIndex(LogUploadTable.Columns.CHECKSUM));
			s.filePath = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.FILEPATH));
			s.url = cursor.getString(cursor.getColumnIndex(LogUploadTable.Columns.URL));
			s.headers = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.HEADERS));
			s.otherBody = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.OTHERBODY));
			s.fileName = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.FILENAME));
			s.fileValue = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.FILEVALUE));
			s.upStart = cursor.getLong(cursor
					.getColumnIndex(LogUploadTable.Columns.UPSTART));
			s.upEnd = cursor.getLong(cursor
					.getColumnIndex(LogUploadTable.Columns.UPEND));
			s.userTag = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.USERTAG));
			s.msgTag = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.MSGTAG));
			s.state = cursor
					.getInt(cursor.getColumnIndex(LogUploadTable.Columns.STATE));
			s.compressFileStartTime = cursor
					.getLong(cursor
							.getColumnIndex(LogUploadTable.Columns.COMPRESSFILESTARTTIME));
			s.compressFileEndTime = cursor
					.getLong(cursor
							.getColumnIndex(LogUploadTable.Columns.COMPRESSFILEENDTIME));
			s.logTag = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.LOGTAG));
			s.failCount = cursor.getInt(cursor
					.getColumnIndex(LogUploadTable.Columns.FAILCOUNT));
			s.createTime = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.CREATETIME));
			s.filePathParent = cursor.getString(cursor
					.getColumnIndex(LogUploadTable.Columns.FILEPATHPARENT));

			return s;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 获取数据库里是否有相同msgTag
	 */
	public boolean hasMsgTag(String msgTag) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM log_upload WHERE msgTag = ? ",
					new String[] { msgTag });
			// Matching rows are selected only to be counted; any count above zero means the tag is
			// already stored.
			count = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (count > 0);
	}

	/**
	 * 获取还未上传成功的任务的目录
	 */
	public List<String> queryUnsuccPath(String logTag) {
		Cursor cursor = null;
		try {
			// The true flag asks for DISTINCT parent paths of rows not in state 4 for this logTag,
			// ordered by _id; null when none.
			cursor = db.query(true, LogUploadTable.TABEL_NAME,
					new String[] {
						LogUploadTable.Columns.FILEPATHPARENT
					}, LogUploadTable.Columns.STATE
							+ "<>4 and "
							+ LogUploadTable.Columns.LOGTAG + "=?",
					new String[] { logTag }, null, null,
					LogUploadTable.Columns._ID, null);

			if (cursor.getCount() <= 0) {
				return null;
			}
			List<String> list = new ArrayList<String>();
			int colum = cursor
					.getColumnIndex(LogUploadTable.Columns.FILEPATHPARENT);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(colum));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新任务执行状态，成功与失败
	 */
	public void updateState(long id, int state) {
		// Overwrites state for one row; an id with no row changes nothing and raises no error.
		db.execSQL(
				"UPDATE " + LogUploadTable.TABEL_NAME + " SET "
						+ LogUploadTable.Columns.STATE + " = ? WHERE "
						+ LogUploadTable.Columns._ID + " = ?",
				new String[] { state + "", id + "" });
	}

	/**
	 * 任务失败次数加一
	 */
	public void updateFailCount(long id) {
		// The increment happens in SQL, so no read of the old count is needed and the update is a
		// single statement.
		db.execSQL("UPDATE " + LogUploadTable.TABEL_NAME + " SET "
				+ LogUploadTable.Columns.FAILCOUNT + " = "
				+ LogUploadTable.Columns.FAILCOUNT + "+1 WHERE "
				+ LogUploadTable.Columns._ID + " = ?", new String[] { id + "" });
	}

	/**
	 * 从数据库删除任务
	 */
	public void delete(long id) {
		db.execSQL(
				"DELETE FROM " + LogUploadTable.TABEL_NAME + " WHERE "
						+ LogUploadTable.Columns._ID + " = ?",
				new String[] { id + "" });
	}

	/**
	 * 从数据库删除未上传成功的任务
	 */
	public void deleteUnsucc(String logTag) {
		// Removes every row of this logTag not in state 4, whether still in state 1 or already in
		// state 3.
		db.execSQL(
				"DELETE FROM " + LogUploadTable.TABEL_NAME + " WHERE "
						+ LogUploadTable.Columns.STATE + "<> 4 and "
						+ LogUploadTable.Columns.LOGTAG + "=?",
				new String[] { logTag });
	}

	/**
	 * 从数据库读取未上传且未失败过的任务数
	 */
	public int queryUnuploadCount(String msgTag) {
		Cursor cursor = null;
		try {
			// Filters by msgTag, not logTag; state 3 rows count only while failCount is still 0.
			cursor = db.rawQuery(
					"SELECT COUNT(" + LogUploadTable.Columns._ID + ") FROM "
							+ LogUploadTable.TABEL_NAME + " WHERE "
							+ LogUploadTable.Columns.STATE + " = 3"
							+ " AND failCount = 0 AND "
							+ LogUploadTable.Columns.MSGTAG + "=?",
					new String[] { msgTag });
			// COUNT yields one row, so moveToFirst lands on it and column 0 holds the number; any
			// exception is swallowed and gives 0.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
}
