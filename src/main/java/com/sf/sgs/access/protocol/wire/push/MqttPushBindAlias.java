/*
 * Carries an alias in an extension message. Unlike tags and confirms, it uses the short string
 * form: byteToString on decode and objectsToByte on encode.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 绑定别名，payload 为别名
 */
public class MqttPushBindAlias extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private String alias;

    /**
     * alias stays null until setAlias is called.
     */
    public MqttPushBindAlias(long messageId) {
        super(PTYPE_BIND_ALIAS, messageId);
    }

    public MqttPushBindAlias(ByteBuffer buffer) {
        super(PTYPE_BIND_ALIAS, buffer);
        // Reads the 2-byte-length string form, the same form MqttPushConnect uses; the encoder
        // must write the matching form.
        this.alias = byteToString(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        return objectsToByte(alias);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
