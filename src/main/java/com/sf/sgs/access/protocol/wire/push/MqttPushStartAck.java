/*
 * Reply to a start request. Only the subtype is fixed; the return code and the result are read and
 * written by MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 开启推送的应答
 */
public class MqttPushStartAck extends MqttPushAck {

    private static final long serialVersionUID = 1L;

    public MqttPushStartAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_START_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushStartAck(ByteBuffer buffer) {
        super(PTYPE_START_ACK, buffer);
    }
}
