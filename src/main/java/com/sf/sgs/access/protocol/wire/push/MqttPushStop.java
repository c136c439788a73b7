/*
 * Extension message with no payload fields, only the subtype and the id. It inherits the empty
 * encodePayload.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 停止推送，无 payload
 */
public class MqttPushStop extends MqttExpand {

    private static final long serialVersionUID = 1L;

    public MqttPushStop(long messageId) {
        super(PTYPE_STOP, messageId);
    }

    public MqttPushStop(ByteBuffer buffer) {
        super(PTYPE_STOP, buffer);
    }
}
