/*
 * Reply to a stop request. Only the subtype is fixed; the return code and the result are read and
 * written by MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 停止推送的应答
 */
public class MqttPushStopAck extends MqttPushAck {

    private static final long serialVersionUID = 1L;

    public MqttPushStopAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_STOP_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushStopAck(ByteBuffer buffer) {
        super(PTYPE_STOP_ACK, buffer);
    }
}
