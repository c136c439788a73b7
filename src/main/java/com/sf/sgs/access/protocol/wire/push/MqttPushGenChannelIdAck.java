/*
 * Reply to a channelId request. It fixes only the subtype; the code and the result JSON are read
 * and written by MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 生成 channelId 的应答，结果为 {"channelId":"..."}
 */
public class MqttPushGenChannelIdAck extends MqttPushAck {

    private static final long serialVersionUID = 1L;

    public MqttPushGenChannelIdAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_GEN_CHANNEL_ID_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushGenChannelIdAck(ByteBuffer buffer) {
        super(PTYPE_GEN_CHANNEL_ID_ACK, buffer);
    }
}
