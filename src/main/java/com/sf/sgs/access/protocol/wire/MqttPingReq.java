/*
 * Heartbeat request with no variable header or payload. It is kept as one shared instance whose
 * encoded bytes are built on the first encode call and reused afterwards.
 */
package com.sf.sgs.access.protocol.wire;

/**
 * PINGREQ：心跳请求
 *
 */
public class MqttPingReq extends MqttWireMessage {

    private static final long serialVersionUID = -5229621637400325780L;

    public static final MqttPingReq instance = new MqttPingReq();

    private MqttPingReq() {
        super(MESSAGE_TYPE_PINGREQ);
    }

    // 缓存对象
    private byte[] cache = null;

    @Override
    public byte[] encode() throws Exception{
        // Type 12 gives header byte 0xC0 and a one-byte zero length, so every call after the first
        // returns the same two-byte array {0xC0, 0x00}.
        if (cache == null) {
            cache = super.encode();
        }
        return cache;
    }

    @Override
    protected byte[] encodeVariableHeader() {
        return new byte[0];
    }

    @Override
    protected byte[] encodePayload() {
        return new byte[0];
    }

    @Override
    public long getDecodeTime() {
        return System.currentTimeMillis();
    }

    public String getTraceId() {
        return "ping-req";
    }
}
