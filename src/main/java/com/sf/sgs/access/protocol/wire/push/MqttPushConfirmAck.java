/*
 * Reply to a confirm. Only the subtype is fixed here; the return code and the result JSON are read
 * and written by MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 确认的应答，结果为已确认的 "id:type" JSON 数组
 */
public class MqttPushConfirmAck extends MqttPushAck {

    private static final long serialVersionUID = 1L;

    public MqttPushConfirmAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_CONFIRM_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushConfirmAck(ByteBuffer buffer) {
        super(PTYPE_CONFIRM_ACK, buffer);
    }
}
