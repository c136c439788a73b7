/*
 * Builds analytics events stamped with time, user, login type and location from SfGather, and
 * packs them into QueryModel upload batches. Subclasses supply makeBody to encode a list of
 * events. makeHeader collects appId, SDK version, timestamp, an optional deviceId and a signature,
 * stores them in the shared cache and reads back the header text. The cache gathers events through
 * fit, emits a batch when full or forced, and closeOnce resets it for the next batch.
 */
package com.sf.gather;

import android.content.Context;

import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;
import com.sf.gather.utils.AppUtils;
import com.sf.gather.utils.DeviceUtils;
import com.sf.gather.utils.SecurityUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成事件，并把事件按批装进 QueryModel；子类决定上报体的格式（JSON 或 protobuf）
 */
public abstract class EventMaker {

    protected final SfGather gather;
    /**
     * Created lazily by getQueryModelCache; makeHeader also writes headers into it.
     */
    private QueryModelCache queryModelCache;

    public EventMaker(SfGather gather) {
        this.gather = gather;
    }

    /**
     * 把一批事件编码成上报体
     */
    protected abstract String makeBody(List<EventEntity> events);

    public EventEntity deviceInfo(boolean update) {
        Context context = gather.getContext();
        Map<String, String> args = new HashMap<>();
        // Every arg is a string, so the flag is stored as "true" or "false".
        args.put("update", String.valueOf(update));
        args.put("os", DeviceUtils.getOS());
        args.put("osVersion", DeviceUtils.getVersion());
        args.put("model", DeviceUtils.getModel());
        args.put("manufacturer", DeviceUtils.getManufacturer());
        args.put("resolution", DeviceUtils.getResolution(context));
        args.put("locale", DeviceUtils.getLocale());
        args.put("appVersion", AppUtils.getAppVersion(context));
        return make("device", "device", null, null, args);
    }

    public EventEntity errorInfo(boolean fatal, Throwable throwable, String thread,
                                 String serverInfo, String client) {
        Map<String, String> args = new HashMap<>();
        args.put("fatal", String.valueOf(fatal));
        args.put("thread", thread);
        args.put("serverInfo", serverInfo);
        args.put("client", client);
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            // The full printed stack trace, causes included, becomes the stack arg.
            throwable.printStackTrace(new PrintWriter(sw));
            args.put("stack", sw.toString());
        }
        // The event name is the throwable's class name, or null when none is given; in that case
        // there is no stack arg.
        return make("error", throwable == null ? null : throwable.getClass().getName(), null, null, args);
    }

    public EventEntity recordEvent(String pageName, String type, String pageId, String pageClass,
                                   Map<String, String> args) {
        // The parameter order differs from make: type goes first as the event type and pageName
        // becomes the event name.
        return make(type, pageName, pageId, pageClass, args);
    }

    /**
     * 自身统计，单独成一行（type 1）
     */
    public QueryModel makeSelfCountQuery(Map<String, String> report) {
        EventEntity event = make("self_count", "self_count", null, null, report);
        // Built directly rather than through the cache, so it never joins a batch: fromTime and
        // toTime are both the event time and the count is 1.
        return new QueryModel(0, gather.getAppId(), System.currentTimeMillis(),
                makeBody(Collections.singletonList(event)), makeHeader(), event.time, event.time, 1, 1);
    }

    /**
     * synchronized so concurrent first callers get the same cache.
     */
    public synchronized QueryModelCache getQueryModelCache() {
        if (queryModelCache == null) {
            queryModelCache = new BatchCache(gather.getAppId());
        }
        return queryModelCache;
    }

    private EventEntity make(String type, String name, String pageId, String pageClass,
                             Map<String, String> args) {
        EventEntity event = new EventEntity();
        event.type = type;
        event.name = name;
        event.pageId = pageId;
        event.pageClass = pageClass;
        event.time = System.currentTimeMillis();
        event.uid = gather.getUid();
        event.loginType = gather.getLoginType();
        // Read as a two-element array with latitude first.
        double[] location = gather.getLocation();
        event.latitude = location[0];
        event.longitude = location[1];
        event.args = args;
        return event;
    }

    /**
     * 请求头：appId、设备、时间戳和用 secret 加盐的签名
     */
    private String makeHeader() {
        long now = System.currentTimeMillis();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", gather.getAppId());
        headers.put("sdkVersion", gather.getVersion());
        headers.put("timestamp", String.valueOf(now));
        if (gather.getDeviceId() != null) {
            headers.put("deviceId", gather.getDeviceId());
        }
        // Signed with the same now value that goes into timestamp, so the two agree.
        headers.put("sign", SecurityUtils.salty_md5(now, gather));
        QueryModelCache cache = getQueryModelCache();
        // Overwrites the cache's headers on every call; the returned text comes from the cache's
        // getHeader.
        cache.setHeaders(headers);
        return cache.getHeader();
    }

    /**
     * 攒够 maxCount 条（或 allFilled）就出一批，否则等 closeOnce
     */
    private class BatchCache extends QueryModelCache {
        private List<EventEntity> events = new ArrayList<>();

        BatchCache(String appId) {
            super(appId);
        }

        @Override
        public synchronized QueryModel fit(EventEntity event, boolean allFilled) {
            // The first event of a batch opens its time window and stamps the batch creation time.
            if (count == 0) {
                fromTime = event.time;
                createTime = System.currentTimeMillis();
            }
            events.add(event);
            toTime = event.time;
            count++;
            // For example, with maxCount 3 the first two fits return null and the third returns a
            // batch of three events; allFilled closes the batch early.
            if (allFilled || count >= maxCount) {
                return closeOnce();
            }
            return null;
        }

        @Override
        public synchronized QueryModel closeOnce() {
            // An empty cache yields null, so flushing at any time never produces an empty batch.
            if (count == 0) {
                return null;
            }
            QueryModel model = new QueryModel(0, appId, createTime, makeBody(events), makeHeader(),
                    fromTime, toTime, count, 0);
            events = new ArrayList<>();
            count = 0;
            // -1 marks an empty window until the next fit sets both times.
            fromTime = -1;
            toTime = -1;
            return model;
        }
    }
}
