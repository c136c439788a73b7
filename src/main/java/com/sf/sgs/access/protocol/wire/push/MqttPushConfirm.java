/*
 * Carries the ids being confirmed as a single long-form string. The string is read with
 * byteToStringEx and written through longString.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 确认消息，payload 为逗号分隔的 "消息ID:类型"
 */
public class MqttPushConfirm extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private String messageIds;

    /**
     * The confirm's own id is separate from the ids listed in messageIds.
     */
    public MqttPushConfirm(long messageId) {
        super(PTYPE_CONFIRM, messageId);
    }

    public MqttPushConfirm(ByteBuffer buffer) {
        super(PTYPE_CONFIRM, buffer);
        // Reads the 4-byte-length form, matching longString in encodePayload.
        this.messageIds = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        return longString(messageIds);
    }

    public String getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(String messageIds) {
        this.messageIds = messageIds;
    }
}
