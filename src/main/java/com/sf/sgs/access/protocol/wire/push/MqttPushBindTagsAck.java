/*
 * A reply that only fixes the subtype. The return code and result JSON are handled by MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 绑定标签的应答
 */
public class MqttPushBindTagsAck extends MqttPushAck {

    /**
     * Decoding depends entirely on the MqttPushAck layout.
     */
    private static final long serialVersionUID = 1L;

    public MqttPushBindTagsAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_BIND_TAGS_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushBindTagsAck(ByteBuffer buffer) {
        super(PTYPE_BIND_TAGS_ACK, buffer);
    }
}
