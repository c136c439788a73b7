/*
 * Server-pushed content as an extension message. The payload is a type byte, an int source and a
 * long-form content string. Both constructors fill every field, and there are no setters, so a
 * message does not change after it is built.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 服务端下发的推送消息：payload 为 1 字节消息类型 + 4 字节来源 + 加密内容（4 字节长度）
 */
public class MqttPushMessage extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private byte messageType;

    private int source;

    private String content;

    public MqttPushMessage(long messageId, byte messageType, int source, String content) {
        super(PTYPE_MESSAGE, messageId);
        this.messageType = messageType;
        this.source = source;
        this.content = content;
    }

    public MqttPushMessage(ByteBuffer buffer) {
        super(PTYPE_MESSAGE, buffer);
        // Must follow super, which has already read the 8-byte id; the order matches
        // encodePayload.
        this.messageType = buffer.get();
        this.source = buffer.getInt();
        this.content = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        // A null content is written as "" via longString.
        return objectsToByte(messageType, source, longString(content));
    }

    public byte getMessageType() {
        return messageType;
    }

    public int getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }
}
