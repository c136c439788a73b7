/*
 * A reply that only fixes the subtype. The return code and result come from MqttPushAck.
 */
package com.sf.sgs.access.protocol.wire.push;

import java.nio.ByteBuffer;

/**
 * 绑定别名的应答
 */
public class MqttPushBindAliasAck extends MqttPushAck {

    /**
     * Decoding depends entirely on the MqttPushAck layout.
     */
    private static final long serialVersionUID = 1L;

    public MqttPushBindAliasAck(long messageId, int returnCode, String resultJson) {
        super(PTYPE_BIND_ALIAS_ACK, messageId, returnCode, resultJson);
    }

    public MqttPushBindAliasAck(ByteBuffer buffer) {
        super(PTYPE_BIND_ALIAS_ACK, buffer);
    }
}
