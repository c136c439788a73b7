/*
 * Stores a monthly-number entry as a Realm table keyed by a string id, with a client name, a use
 * count, a deadline value and a timestamp. The COL_ constants spell each stored field name for
 * Realm queries, and the accessors only copy values, so any counting of uses or comparison against
 * deadTime is left to callers.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class MonthlyNumCacheDto extends RealmObject implements Serializable{
    @Ignore
    public static final String COL_ID = "id";
    @Ignore
    public static final String COL_MONTHLY_NO = "monthlyNo";
    @Ignore
    public static final String COL_CLIENT_NAME = "clientName";
    @Ignore
    public static final String COL_USE_COUNT = "useCount";
    @Ignore
    public static final String COL_DEAD_TIME = "deadTime";
    @Ignore
    public static final String COL_TIME_STAMP = "timeStamp";
    /**
     * As the primary key, id identifies at most one row, and Realm will not let it change once the
     * object is managed.
     */
    @PrimaryKey
    private String id;
    private String monthlyNo;
    private String clientName;
    /**
     * useCount starts at 0; to count one more use, a caller reads it, adds one and writes it back,
     * inside a Realm write transaction if the object is managed.
     */
    private int useCount;
    /**
     * deadTime is a raw long, and this class fixes no unit for it.
     */
    private long deadTime;
    //************************************************
    // * 时间戳
    // ************************************************/
    private long timeStamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMonthlyNo() {
        return monthlyNo;
    }

    public void setMonthlyNo(String monthlyNo) {
        this.monthlyNo = monthlyNo;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public long getDeadTime() {
        return deadTime;
    }

    public void setDeadTime(long deadTime) {
        this.deadTime = deadTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Lists id, monthlyNo, clientName, useCount and deadTime; timeStamp is not included.
     */
    @Override
    public String toString() {
        return "MonthlyNumCacheDto{" +
                "id='" + id + '\'' +
                ", monthlyNo='" + monthlyNo + '\'' +
                ", clientName='" + clientName + '\'' +
                ", useCount=" + useCount +
                ", deadTime='" + deadTime + '\'' +
                '}';
    }
}
