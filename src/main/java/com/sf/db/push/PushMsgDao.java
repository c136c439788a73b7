/*
 * Records, per channel, which pushed message ids the SDK or the app has seen and whether their
 * confirmation went through, and tidies those records. Callers add and update rows and ask isSend,
 * isAppRecv or isSdkRecv about a message. At most once every ten seconds, sendSyncData resends
 * confirmations for failed rows over TCP, drops rows older than two days and drops unconfirmed
 * rows older than two minutes. Every lookup reads rows through query and queryCursor, and each
 * named lookup and cleanup filters on the current channel id.
 */
package com.sf.db.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sf.db.SfDatabaseHelper;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.TcpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送记录相关
 */

public class PushMsgDao {

    /**
     * Caps how many failed rows one resend round reads, oldest id first.
     */
    private static final int MAX_COUNT = 350;
    //单位ms
    private static final long SEND_TIME_OUT_MILLIS = 1000 * 60 * 2;
    /**
     * Two days in milliseconds, 172,800,000, which still fits in int arithmetic before it is
     * widened to long.
     */
    private static final long TWO_DAY_TIMES_AGO = 1000 * 60 * 60 * 24 * 2;
    /**
     * Integer flags written to the is_app and is_confirm columns; in is_confirm, 1 matches
     * MessageIdStatus.FAIL and 0 matches NONE.
     */
    private static final int TRUE = 1;
    private static final int FALSE = 0;

    private String mTableName = PushMsgTable.PUSH_TABLE_NAME;
    private static PushMsgDao mPushDao = null;
    private Context mContext = null;

    /**
     * Time of the last sync round or isSend call; it starts at 0, so the first sendSyncData always
     * runs its checks.
     */
    private long recvTime;

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep a
     * short-lived component's context.
     */
    public static PushMsgDao getInstance(Context context) {
        if (mPushDao == null) {
            synchronized (PushMsgDao.class) {
                if (mPushDao == null) {
                    mPushDao = new PushMsgDao(context.getApplicationContext());
                }
            }
        }
        return mPushDao;
    }

    private PushMsgDao(Context context) {
        mContext = context;
    }

    /**
     * Returns up to 350 rows of the current channel whose is_confirm is 1, the failed state,
     * oldest id first; these are the rows sendSyncData reports again.
     */
    public List<MessageIdStatus> queryConfirmFail() {
        String selection = PushMsgTable.STATUS + "=? and " + PushMsgTable.CHANNEL_ID + "=?";
        String[] selectionArgs = {String.valueOf(TRUE), getChannelId()+""};
        Cursor cursor = query(null,
                selection,
                selectionArgs,
                PushMsgTable.ID + " ASC limit "+MAX_COUNT);

        List<MessageIdStatus> list = queryCursor(cursor);
        return list;
    }


    /**
     * Query the given table, returning a {@link Cursor} over the result set.
     *
     * @param projection Optional projection, listing the columns to return.
     *            Passing null will return all columns, which is inefficient.
     * @param selection Optional SQL WHERE clause to filter rows
     *            (WHERE itself should not be included).
     * @param selectionArgs You may include ?i which will be replaced by the values
     *            from selectionArgs, in order that they appear in the selection.
     *            The values will be bound as Strings.
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY
     *            clause (excluding the ORDER BY itself). Passing null will use the
     *            default sort order, which may be unordered.
     * @return A {@link Cursor} object, which is positioned before the first entry, or
     *         null
     * @see Cursor
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Reads also go through the writable handle; the caller owns the returned cursor and must
        // close it, which queryCursor does.
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(mTableName);

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(ContentValues mInitialValues) {
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getWritableDatabase();
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert(mTableName, null, mInitialValues);
    }

    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getWritableDatabase();
        return db.delete(mTableName, whereClause, whereArgs);
    }

    /**
     * Update a row in the database
     *
     * @param values the set of column values to update with
     * @param whereClause the row to update
     * @param whereArgs optional replacement tokens
     * @return the number of rows affected
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = SfDatabaseHelper.getInstance(mContext).getWritableDatabase();
        return db.update(mTableName, values, whereClause, whereArgs);
    }

    /**
     * 获取当前渠道id
     */
    private String getChannelId() {
        return ChannelIdUtils.INSTANCE.getChannelID();
    }

    /**
     * True when the current channel has a row still at is_confirm 0 whose recv_date is over two
     * minutes old; at now = 1,000,000 ms the cutoff is 880,000, so a row received at 870,000
     * counts.
     */
    private boolean isBroadCastTimeOut() {
        long timeOut = System.currentTimeMillis() - SEND_TIME_OUT_MILLIS;
        String selection = PushMsgTable.STATUS + "=? and " + PushMsgTable.CHANNEL_ID + "=? and " + PushMsgTable.RECV_DATE + "<?";
        String[] selectionArgs = {String.valueOf(FALSE), getChannelId()+"", timeOut+""};
        Cursor cursor = query(null,
                selection,
                selectionArgs,
                PushMsgTable.ID + " ASC limit 1");
        List<MessageIdStatus> list = queryCursor(cursor);
        return list.size() > 0;
    }


    /**
     * Maps every row to a MessageIdStatus and always closes the cursor; a null cursor gives an
     * empty list, and an exception mid-read is printed and the rows read so far are returned.
     */
    private List<MessageIdStatus> queryCursor(Cursor cursor) {

        List<MessageIdStatus> list = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MessageIdStatus messageInfo = new MessageIdStatus();
                    // messageId is stored as text, and getLong reads it back as a number.
                    messageInfo.messageId = cursor.getLong(cursor.getColumnIndex(PushMsgTable.MESSAGE_ID));
                    messageInfo.flagApp = cursor.getInt(cursor.getColumnIndex(PushMsgTable.IS_APP));
                    messageInfo.status = cursor.getInt(cursor.getColumnIndex(PushMsgTable.STATUS));
                    messageInfo.revDate = cursor.getLong(cursor.getColumnIndex(PushMsgTable.RECV_DATE));
                    list.add(messageInfo);
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * recv时间10s同步一次
     */
    public void sendSyncData() {
        // Example: with recvTime at 100,000 ms, a call at 105,000 does nothing and one at 111,000
        // runs all three steps, since only a gap above 10,000 ms counts.
        long now = System.currentTimeMillis();
        long diff = now - recvTime;
        // The confirm resend runs before the two-day purge, so failed rows older than two days are
        // reported once before that purge, which ignores status, removes them.
        if (diff > 1000 * 10) {

            //先检测是否有没确认的消息ID,有则发送确认请求
            checkAndDelConfirmSuccess();

            //删除两天以前的发送记录
            checkTimeOutAndDel();

            //删除超过指定时间仍未确认的记录
            checkAndDelSendTimeOut();
            // The clock is reset after the work, so the next round waits ten seconds from its end;
            // isSend also resets it, pushing the round back while messages keep arriving.
            recvTime = System.currentTimeMillis();
        }
    }


    /**
     * Probes with a one-row query first, so the delete only runs when there is something to
     * remove.
     */
    public void checkAndDelSendTimeOut() {
        boolean isBroadCastTimeOut = isBroadCastTimeOut();
        if (isBroadCastTimeOut) {
            delBroadCastTimeOut();
        }
    }

    private void checkTimeOutAndDel() {
        boolean hasTimeOut = hasMessageStatusTimeOut();
        if (hasTimeOut) {
            deleteMessageStatusTimeOut();
        }
    }

    private void checkAndDelConfirmSuccess() {
        List<MessageIdStatus> list = queryConfirmFail();
        if (list.size() > 0) {
            sendFailConfirmRequest(list);
        }
    }


    /**
     * 删除历史数据
     */
    public long deleteMessageStatusTimeOut() {
        // Deletes every current-channel row older than two days, whatever its is_app or
        // is_confirm, and returns the count removed or -1 if any Throwable is caught.
        long n = FALSE;
        try {
            long timeOut = System.currentTimeMillis() - TWO_DAY_TIMES_AGO;
            String sWhere = PushMsgTable.RECV_DATE + "<?" + " and " + PushMsgTable.CHANNEL_ID + "=?";
            String[] selectionArgs = {timeOut + "", getChannelId()+""};
            n = delete(sWhere, selectionArgs);
            return n;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 删除超时仍未确认的广播记录
     */
    private long delBroadCastTimeOut() {
        // Removes only rows still at is_confirm 0 and older than two minutes, the same set
        // isBroadCastTimeOut probes for; returns the count or -1 on failure.
        long n = FALSE;
        try {
            long timeOut = System.currentTimeMillis() - SEND_TIME_OUT_MILLIS;
            String sWhere = PushMsgTable.RECV_DATE + "<?" + " and " + PushMsgTable.CHANNEL_ID + "=?" + " and " + PushMsgTable.STATUS + "=?";
            String[] selectionArgs = {timeOut + "", getChannelId()+"", FALSE + ""};
            n = delete(sWhere, selectionArgs);
            return n;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Checks for at least one current-channel row older than two days; limit 1 keeps the probe to
     * a single row.
     */
    public boolean hasMessageStatusTimeOut() {
        long timeOut = System.currentTimeMillis() - TWO_DAY_TIMES_AGO;
        String sWhere = PushMsgTable.RECV_DATE + "<? and " + PushMsgTable.CHANNEL_ID + "=?";
        String[] selectionArgs = {timeOut + "", getChannelId()+""};
        Cursor cursor = query(null,
                sWhere,
                selectionArgs,
                PushMsgTable.ID + " ASC limit 1");

        List<MessageIdStatus> list = queryCursor(cursor);
        return list != null && list.size() > 0;
    }


    public void add(long messageId, boolean isApp, int status) {
        // The MessageIdStatus only turns the boolean into the 1 or 0 stored in is_app.
        MessageIdStatus messageInfo = new MessageIdStatus();
        messageInfo.setMessageId(messageId);
        messageInfo.setApp(isApp);
        messageInfo.setStatus(status);

        ContentValues mInitialValues = new ContentValues();
        mInitialValues.put(PushMsgTable.MESSAGE_ID, messageInfo.getMessageId());
        mInitialValues.put(PushMsgTable.CHANNEL_ID, getChannelId());
        mInitialValues.put(PushMsgTable.IS_APP, messageInfo.flagApp);
        mInitialValues.put(PushMsgTable.STATUS, messageInfo.status);
        // recv_date is set to the insert time, the moment the two-minute and two-day cleanups
        // measure from.
        mInitialValues.put(PushMsgTable.RECV_DATE, System.currentTimeMillis());
        insert(mInitialValues);
    }


    /**
     * 更新是否确认和是否已发送状态
     */
    public void update(long messageId, boolean isApp, int status) {
        MessageIdStatus messageInfo = new MessageIdStatus();
        messageInfo.setMessageId(messageId);
        messageInfo.setApp(isApp);
        messageInfo.setStatus(status);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(PushMsgTable.MESSAGE_ID, messageInfo.messageId);
            contentValues.put(PushMsgTable.CHANNEL_ID, getChannelId());
            contentValues.put(PushMsgTable.IS_APP, messageInfo.flagApp);
            contentValues.put(PushMsgTable.STATUS, messageInfo.status);

            // Matches on message id and channel only, so every such row, app or SDK, gets the new
            // is_app and status; recv_date is not written, so the original receive time still
            // drives cleanup.
            String sWhere = PushMsgTable.MESSAGE_ID + "=?" + " and " + PushMsgTable.CHANNEL_ID + "=?";
            String[] selectionArgs = {messageInfo.messageId + "", getChannelId()+""};
            update(contentValues, sWhere, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one entry per row in the form id:code, with code 3 for app rows and 2 for SDK rows,
     * so message 42 handled in the app becomes "42:3". Rows from queryConfirmFail all have status
     * 1, so each gets an entry. The array goes to TcpUtil.sendConfirmRequest, and the given list
     * is then emptied.
     */
    private static void sendFailConfirmRequest(List<MessageIdStatus> successCofirmId) {
        if (successCofirmId != null && successCofirmId.size() > 0) {
            int len = successCofirmId.size();
            String[] idArray = new String[len];
            for (int i = 0; i < len; i++) {
                MessageIdStatus messageInfo = successCofirmId.get(i);

                if (messageInfo.getStatus() != MessageIdStatus.SUCCESS) {
                    if (messageInfo.isApp()) {
                        //app未确认后面的数字为3
                        idArray[i] = messageInfo.getMessageId() + ":" + MessageIdStatus.MESSAGE_STATUS_APP_NO_CONFIRM;
                    } else {
                        //sdk未确认后面的数字为2
                        idArray[i] = messageInfo.getMessageId() + ":" + MessageIdStatus.MESSAGE_STATUS_SDK_NO_CONFIRM;
                    }
                }

            }
            TcpUtil.sendConfirmRequest(idArray);
            successCofirmId.clear();
        }
    }

    public boolean isSend(long messageId) {
        // Touching recvTime here delays the next sendSyncData round to ten seconds after this
        // call.
        recvTime = System.currentTimeMillis();
        // True if the current channel has any app row (is_app 1) for this message id, whatever its
        // confirmation status.
        String selection = PushMsgTable.MESSAGE_ID + "=? and " + PushMsgTable.CHANNEL_ID + "=? and " + PushMsgTable.IS_APP + "=?";
        String[] selectionArgs = {messageId + "", getChannelId()+"", TRUE + ""};
        Cursor cursor = query(null,
                selection,
                selectionArgs,
                PushMsgTable.ID + " ASC limit 1");

        List<MessageIdStatus> list = queryCursor(cursor);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isAppRecv(long messageId) {
        // Like isSend, but it also requires is_confirm other than 0, so an app row that is still
        // unconfirmed does not count; TRUE + "" + "" is just "1".
        String selection = PushMsgTable.MESSAGE_ID + "=? and " + PushMsgTable.CHANNEL_ID + "=? and " + PushMsgTable.IS_APP + "=? and " + PushMsgTable.STATUS + "!=?";
        String[] selectionArgs = {messageId + "", getChannelId()+"", TRUE + ""+"", FALSE + ""};
        Cursor cursor = query(null,
                selection,
                selectionArgs,
                PushMsgTable.ID + " ASC limit 1");

        List<MessageIdStatus> list = queryCursor(cursor);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isSdkRecv(long messageId) {

        // True if an SDK row (is_app 0) exists for the message in the current channel, at any
        // status.
        String selection = PushMsgTable.MESSAGE_ID + "=? and " + PushMsgTable.CHANNEL_ID + "=? and " + PushMsgTable.IS_APP + "=?";
        String[] selectionArgs = {messageId + "", getChannelId()+"", FALSE + ""};
        Cursor cursor = query(null,
                selection,
                selectionArgs,
                PushMsgTable.ID + " ASC limit 1");

        List<MessageIdStatus> list = queryCursor(cursor);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Holds one status row, both as a query result and as a helper for building inserts and
     * updates; status is compared against NONE, FAIL and SUCCESS, while the two NO_CONFIRM codes
     * are the suffixes written into confirm requests.
     */
    public static final class MessageIdStatus {
        /**
         * Filled from recv_date by queryCursor; add and update do not read it.
         */
        public long revDate;
        //未确认
        public static final int NONE = 0;
        //确认失败
        public static final int FAIL = 1;
        //确认成功
        public static final int SUCCESS = 2;
        /**
         * SDK已发送未确认
         */
        public static final int MESSAGE_STATUS_SDK_NO_CONFIRM = 2;

        /**
         * APP已发送未确认
         */
        public static final int MESSAGE_STATUS_APP_NO_CONFIRM = 3;

        //当前消息是否在app内被处理了
        int flagApp;

        //当前确认的消息id
        long messageId;

        //当前消息的确认状态
        int status;

        public long getMessageId() {
            return messageId;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        /**
         * Only a stored 1 reads as true; any other value, including 0, is false.
         */
        public boolean isApp() {
            return flagApp == 1;
        }

        public void setApp(boolean isDealInApp) {
            this.flagApp = isDealInApp ? 1 : 0;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
