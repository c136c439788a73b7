/*
 * Payload-free extension message. Unlike start and stop, its building constructor draws its own id
 * from the shared counter.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 连接成功后请求服务端重发未确认的消息，无 payload，服务端不应答
 */
public class MqttPushStartResend extends MqttExpand {

    private static final long serialVersionUID = 1L;

    /**
     * Callers cannot supply an id; nextMessageId always makes it unique within the process.
     */
    public MqttPushStartResend() {
        super(PTYPE_START_RESEND, nextMessageId());
    }

    public MqttPushStartResend(ByteBuffer buffer) {
        super(PTYPE_START_RESEND, buffer);
    }
}
