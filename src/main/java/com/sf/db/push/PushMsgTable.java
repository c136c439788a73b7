/*
 * Names the push-status table and its columns and builds the SQL that creates the table, adds its
 * recv_date column or removes it.
 */
package com.sf.db.push;

import com.sf.db.DbConstans;

public class PushMsgTable {

    public static final String PUSH_TABLE_NAME = "msg_status";

    public static final String ID = "id";
    public static final String MESSAGE_ID = "messageId";
    public static final String CHANNEL_ID = "channelId";


    public static final String IS_APP = "is_app";
    public static final String STATUS = "is_confirm";
    public static final String RECV_DATE = "recv_date";


    public PushMsgTable() {
    }

    public static String getCreateSql() {
        // The default is fixed when this string is built, so a row inserted without recv_date gets
        // the table's creation time rather than its own.
        String recvDate = RECV_DATE + "  INTEGER DEFAULT " + System.currentTimeMillis();
        return DbConstans.CREATE_TABLE_SQL + PUSH_TABLE_NAME + DbConstans.LEFT_BRACKET + ID + DbConstans.INTEGER_PRIMARY_SQL + DbConstans.COMMA + MESSAGE_ID + " text" + DbConstans.COMMA + CHANNEL_ID + " text" + DbConstans.COMMA + IS_APP + " number" +
                DbConstans.COMMA + STATUS + " number" + DbConstans.COMMA + recvDate + DbConstans.RIGHT_BRACKET;
    }

    public static String getAddColumSql() {
        // Likewise, every existing row receives the upgrade moment as its recv_date, so the
        // two-day cleanup counts from then.
        return "ALTER TABLE " + PUSH_TABLE_NAME + " ADD " + RECV_DATE + " INTEGER DEFAULT " + System.currentTimeMillis();
    }

    public static String getDeleteSql() {
        return DbConstans.DELETE_TABLE_SQL + PUSH_TABLE_NAME;
    }

    public static String getDropSql() {
        return DbConstans.DROP_TABLE_SQL + PUSH_TABLE_NAME;
    }

}
