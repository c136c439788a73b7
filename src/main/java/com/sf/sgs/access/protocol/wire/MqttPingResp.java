/*
 * Heartbeat response with no variable header or payload. It is kept as one shared instance whose
 * encoded bytes are built on the first encode call and reused afterwards.
 */
package com.sf.sgs.access.protocol.wire;

/**
 * PINGRESP：心跳响应
 *
 */
public class MqttPingResp extends MqttWireMessage {

    private static final long serialVersionUID = 1214542150308131033L;

    public static final MqttPingResp instance = new MqttPingResp();

    private MqttPingResp() {
        super(MESSAGE_TYPE_PINGRESP);
    }

    // 缓存对象
    private byte[] cache = null;

    @Override
    public byte[] encode() throws Exception{
        // Type 13 gives header byte 0xD0 and a one-byte zero length, so every later call returns
        // the same array {0xD0, 0x00}.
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
        return "ping-resp";
    }
}
