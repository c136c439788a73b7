/*
 * Describes the log_upload table: its column names, the SQL to create and drop it, and the
 * positional insert that LogUploadDao binds bean fields to. Columns inherits _ID from BaseColumns,
 * which becomes the auto-incremented primary key.
 */
package com.sf.andlib.log.db;

import android.provider.BaseColumns;

/**
 * 上传文件描述表
 *
 */
public class LogUploadTable
{
	/**
	 * Extending BaseColumns supplies the _id name used as primary key and sort key.
	 */
	public interface Columns extends BaseColumns
	{
		String CHECKSUM = "checksum";
		String FILEPATH = "filePath";
		String URL = "url";
		String HEADERS = "headers";
		String OTHERBODY = "otherBody";
		String FILENAME = "fileName";
		String FILEVALUE = "fileValue";
		String UPSTART = "upStart";
		String UPEND = "upEnd";
		String USERTAG = "userTag";
		String MSGTAG = "msgTag";
		String STATE = "state";
		String COMPRESSFILESTARTTIME = "compressFileStartTime";
		String COMPRESSFILEENDTIME = "compressFileEndTime";
		String LOGTAG = "logTag";
		String FAILCOUNT = "failCount";
		String CREATETIME = "createTime";
		String FILEPATHPARENT = "filePathParent";
	}

	public static final String TABEL_NAME = "log_upload";

	public static String getCreateSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABEL_NAME);
		// AUTOINCREMENT keeps ids rising and never reuses them, so ordering by _id follows
		// insertion order.
		sb.append(" (").append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT ").append(", ");

		// checksum, filePath, url, fileName and fileValue are NOT NULL, so an insert with null in
		// any of them fails.
		sb.append(Columns.CHECKSUM).append(" INTEGER NOT NULL ").append(", ");
		sb.append(Columns.FILEPATH).append(" TEXT NOT NULL ").append(", ");
		sb.append(Columns.URL).append(" TEXT NOT NULL ").append(", ");
		sb.append(Columns.HEADERS).append(" TEXT ").append(", ");
		sb.append(Columns.OTHERBODY).append(" TEXT ").append(", ");

		sb.append(Columns.FILENAME).append(" TEXT NOT NULL ").append(", ");
		sb.append(Columns.FILEVALUE).append(" TEXT NOT NULL ").append(", ");
		sb.append(Columns.UPSTART).append(" INTEGER ").append(", ");
		sb.append(Columns.UPEND).append(" INTEGER ").append(",");
		sb.append(Columns.USERTAG).append(" TEXT ").append(", ");

		sb.append(Columns.MSGTAG).append(" TEXT ").append(", ");
		// state and failCount have no column default, so inserts take their values from the bean.
		sb.append(Columns.STATE).append(" INTEGER").append(", ");
		sb.append(Columns.COMPRESSFILESTARTTIME).append(" INTEGER ").append(", ");
		sb.append(Columns.COMPRESSFILEENDTIME).append(" INTEGER ").append(", ");
		sb.append(Columns.LOGTAG).append(" TEXT ").append(", ");

		sb.append(Columns.FAILCOUNT).append(" INTEGER ").append(", ");
		sb.append(Columns.CREATETIME).append(" TEXT").append(", ");
		sb.append(Columns.FILEPATHPARENT).append(" TEXT ");
		sb.append(");");
		return sb.toString();
	}
	
	public static String getDropSql() {
		StringBuilder sb = new StringBuilder();
		// IF EXISTS lets the drop run even when the table was never created.
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(LogUploadTable.TABEL_NAME);
		return sb.toString();
	}
	
	/**
	 * Lists 18 columns, all but _id, matched by 18 placeholders; the DAO's argument arrays must
	 * use the same order, and a new column needs a name here, a placeholder and an argument in
	 * both add methods.
	 */
	public static String SQL_INSERTALL = "INSERT INTO " + LogUploadTable.TABEL_NAME + " ( "
			+ Columns.CHECKSUM + ", " + Columns.FILEPATH + ", " + Columns.URL + ", " + Columns.HEADERS + ", "
			+ Columns.OTHERBODY + ", " + Columns.FILENAME + ", " + Columns.FILEVALUE + ", " + Columns.UPSTART + ", "
			+ Columns.UPEND + ", " + Columns.USERTAG + ", " + Columns.MSGTAG + ", " + Columns.STATE + ", "
			+ Columns.COMPRESSFILESTARTTIME + ", " + Columns.COMPRESSFILEENDTIME + ", " + Columns.LOGTAG + ", "
			+ Columns.FAILCOUNT + ", " + Columns.CREATETIME + ", " + Columns.FILEPATHPARENT + " ) VALUES"
			+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
}
