/*
 * Carries a tag list as a single long-form string. It is decoded with byteToStringEx and encoded
 * through longString.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 绑定标签，payload 为逗号分隔的标签
 */
public class MqttPushBindTags extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private String tags;

    /**
     * tags stays null until set; longString then writes an empty string.
     */
    public MqttPushBindTags(long messageId) {
        super(PTYPE_BIND_TAGS, messageId);
    }

    public MqttPushBindTags(ByteBuffer buffer) {
        super(PTYPE_BIND_TAGS, buffer);
        // Reads the 4-byte-length form, matching longString in encodePayload.
        this.tags = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        return longString(tags);
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
