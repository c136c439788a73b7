/*
 * Base for type-15 extension messages, sharing a subtype byte and a message id in the variable
 * header. Subclasses pass their PTYPE constant up, then encode or decode their own payload after
 * the id. Message ids come from a process-wide atomic counter. Decoding constructors must call the
 * ByteBuffer constructor first, so the id is consumed before any payload field.
 */
package com.sf.sgs.access.protocol.wire;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 扩展消息（类型 15）：可变头为 1 字节子类型 + 8 字节消息ID，payload 由子类定义
 */
public abstract class MqttExpand extends MqttWireMessage {

    private static final long serialVersionUID = 1L;

    public static final byte PTYPE_GEN_CHANNEL_ID = 1;
    public static final byte PTYPE_GEN_CHANNEL_ID_ACK = 2;
    public static final byte PTYPE_BIND_ALIAS = 3;
    public static final byte PTYPE_BIND_ALIAS_ACK = 4;
    public static final byte PTYPE_BIND_TAGS = 5;
    public static final byte PTYPE_BIND_TAGS_ACK = 6;
    public static final byte PTYPE_CONFIRM = 7;
    public static final byte PTYPE_CONFIRM_ACK = 8;
    public static final byte PTYPE_START = 9;
    public static final byte PTYPE_START_ACK = 10;
    public static final byte PTYPE_STOP = 11;
    public static final byte PTYPE_STOP_ACK = 12;
    public static final byte PTYPE_START_RESEND = 13;
    public static final byte PTYPE_MESSAGE = 14;

    /** 消息ID从当前时间起递增，不会为 0（0 为心跳消息所用） */
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

    private final byte ptype;

    /**
     * incrementAndGet is atomic, so concurrent callers always get distinct ids. The first id
     * handed out is the class-load time in milliseconds plus one.
     */
    public static long nextMessageId() {
        return SEQUENCE.incrementAndGet();
    }

    protected MqttExpand(byte ptype, long messageId) {
        super(MESSAGE_TYPE_EXPAND);
        this.ptype = ptype;
        // messageId is the field inherited from MqttWireMessage, and is written in both the encode
        // and decode paths.
        this.messageId = messageId;
    }

    /**
     * 解码：缓冲区位于子类型字节之后
     */
    protected MqttExpand(byte ptype, ByteBuffer buffer) {
        // Reads the 8-byte id and leaves the buffer at the payload, where the subclass constructor
        // continues reading.
        this(ptype, buffer.getLong());
    }

    @Override
    protected byte[] encodeVariableHeader() {
        return objectsToByte(ptype, messageId);
    }

    @Override
    protected byte[] encodePayload() {
        // Subclasses without a payload, such as start, stop and start-resend, keep this empty
        // default.
        return EMPTY_BYTE;
    }

    /** 4 字节长度的字符串，null 按空串写 */
    protected byte[] longString(String value) {
        return stringToByteEx(value == null ? "" : value);
    }
}
