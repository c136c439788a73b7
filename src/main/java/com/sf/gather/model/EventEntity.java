/*
 * One collected event, a public-field record that the EventMaker subclasses turn into a report
 * body as JSON objects or protobuf messages.
 */
package com.sf.gather.model;

import java.util.Map;

/**
 * 一条事件
 */
public class EventEntity {
    /**
     * event, device, error, self_count 或页面生命周期
     */
    public String type;
    public String name;
    public String pageId;
    public String pageClass;
    public long time;
    public String uid;
    public String loginType;
    public double latitude;
    public double longitude;
    public Map<String, String> args;
}
