/*
 * Monitor message with an 8-byte message id in the variable header and a timestamp plus a string
 * in the payload. One constructor builds it for sending with a new id from MqttExpand; the other
 * reads the same fields back in the order the encode methods write them.
 */
package com.sf.sgs.access.protocol.wire;

import com.sf.sgs.access.protocol.MqttException;

import java.nio.ByteBuffer;

/**
 * 监控消息：消息ID + 监控时间 + 监控信息
 *
 */
public class MqttPushMonitor extends MqttWireMessage {

    private static final long serialVersionUID = 1208715346706892400L;

    private long monitor_time;

    private String monitor_info;

    public MqttPushMonitor() {
        super(MESSAGE_TYPE_MONITOR);
        messageId = MqttExpand.nextMessageId();
    }

    /**
     * Expects the buffer just past the fixed header and length field, as decode leaves it. Reads
     * the id, then the time, then a string with a 2-byte length, which is null when no bytes
     * remain.
     */
    public MqttPushMonitor(ByteBuffer buffer) {
        super(MESSAGE_TYPE_MONITOR);
        this.messageId = buffer.getLong();
        this.monitor_time = buffer.getLong();
        this.monitor_info = byteToString(buffer);
    }

    @Override
    protected byte[] encodeVariableHeader() throws MqttException {
        return objectsToByte(messageId);
    }

    @Override
    public byte[] encodePayload() {
        // A null monitor_info is written as a zero-length string, so it reads back as "" rather
        // than null. With info "ok" the payload is 8 + 2 + 2 = 12 bytes and the whole frame is 1 +
        // 1 + 8 + 12 = 22 bytes.
        return objectsToByte(monitor_time, monitor_info);
    }

    public long getMonitor_time() {
        return monitor_time;
    }

    public void setMonitor_time(long monitor_time) {
        this.monitor_time = monitor_time;
    }

    public String getMonitor_info() {
        return monitor_info;
    }

    public void setMonitor_info(String monitor_info) {
        this.monitor_info = monitor_info;
    }

}
