/*
 * Builds a report body as a protobuf Messages object holding the app id, SDK version, optional
 * device id and one Message per event. It then Base64-encodes the serialized bytes so the body is
 * a text string, and decodeToBytes reverses that step with the same flag.
 */
package com.sf.gather.model.prob;

import android.util.Base64;

import com.sf.gather.EventMaker;
import com.sf.gather.SfGather;
import com.sf.gather.model.EventEntity;

import java.util.List;

/**
 * protobuf 上报体（MessageOuterClass.Messages），入库时存 Base64
 */
public class ProbEventMaker extends EventMaker {

    public ProbEventMaker(SfGather gather) {
        super(gather);
    }

    @Override
    protected String makeBody(List<EventEntity> events) {
        MessageOuterClass.Messages.Builder messages = MessageOuterClass.Messages.newBuilder()
                .setAppId(gather.getAppId())
                .setSdkVersion(gather.getVersion());
        // Protobuf builder setters throw on null, so this field and each string field below are
        // set only when present.
        if (gather.getDeviceId() != null) {
            messages.setDeviceId(gather.getDeviceId());
        }
        for (EventEntity e : events) {
            MessageOuterClass.Message.Builder m = MessageOuterClass.Message.newBuilder()
                    .setTime(e.time)
                    .setLatitude(e.latitude)
                    .setLongitude(e.longitude);
            if (e.type != null) m.setType(e.type);
            if (e.name != null) m.setName(e.name);
            if (e.pageId != null) m.setPageId(e.pageId);
            if (e.pageClass != null) m.setPageClass(e.pageClass);
            if (e.uid != null) m.setUid(e.uid);
            if (e.loginType != null) m.setLoginType(e.loginType);
            if (e.args != null) {
                for (java.util.Map.Entry<String, String> arg : e.args.entrySet()) {
                    // Map entries with a null key or value are dropped instead of failing the
                    // whole build.
                    if (arg.getKey() != null && arg.getValue() != null) {
                        m.putArgs(arg.getKey(), arg.getValue());
                    }
                }
            }
            messages.addMessages(m);
        }
        // NO_WRAP keeps the Base64 output on a single line with no line breaks.
        return Base64.encodeToString(messages.build().toByteArray(), Base64.NO_WRAP);
    }

    public static byte[] decodeToBytes(String body) {
        return Base64.decode(body, Base64.NO_WRAP);
    }
}
