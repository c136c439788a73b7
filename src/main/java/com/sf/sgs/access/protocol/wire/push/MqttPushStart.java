/*
 * Extension message with no payload fields. It inherits the empty encodePayload, so on the wire it
 * is only the subtype and the id.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 开启推送，无 payload
 */
public class MqttPushStart extends MqttExpand {

    private static final long serialVersionUID = 1L;

    public MqttPushStart(long messageId) {
        super(PTYPE_START, messageId);
    }

    public MqttPushStart(ByteBuffer buffer) {
        super(PTYPE_START, buffer);
    }
}
