/*
 * Builds a report body as a single JSON object that carries the app id, device id and SDK version
 * from the SfGather instance, together with the event list.
 */
package com.sf.gather.model.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.gather.EventMaker;
import com.sf.gather.SfGather;
import com.sf.gather.model.EventEntity;

import java.util.List;

/**
 * JSON 上报体：{"appId","deviceId","sdkVersion","events":[...]}
 */
public class JsonEventMaker extends EventMaker {

    public JsonEventMaker(SfGather gather) {
        super(gather);
    }

    @Override
    protected String makeBody(List<EventEntity> events) {
        JSONObject body = new JSONObject();
        body.put("appId", gather.getAppId());
        body.put("deviceId", gather.getDeviceId());
        body.put("sdkVersion", gather.getVersion());
        // fastjson serializes each EventEntity from its public fields as a nested object, and by
        // default it leaves out fields that are null.
        body.put("events", events);
        return JSON.toJSONString(body);
    }
}
