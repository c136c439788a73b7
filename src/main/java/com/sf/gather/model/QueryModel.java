/*
 * Plain holder for one report_query row, with fields mirroring its columns: the encoded body and
 * header, the fromTime to toTime span covered, the event count and the type. The constructor takes
 * its arguments in the table's column order.
 */
package com.sf.gather.model;

/**
 * 一次上报（一行 report_query）：一批事件
 */
public class QueryModel {
    public long id;
    public String appId;
    public long createTime;
    public String body;
    public String header;
    public long fromTime;
    public long toTime;
    public int count;
    /**
     * 0 事件，1 自身统计
     */
    public int type;

    public QueryModel(long id, String appId, long createTime, String body, String header,
                      long fromTime, long toTime, int count, int type) {
        this.id = id;
        this.appId = appId;
        this.createTime = createTime;
        this.body = body;
        this.header = header;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.count = count;
        this.type = type;
    }
}
