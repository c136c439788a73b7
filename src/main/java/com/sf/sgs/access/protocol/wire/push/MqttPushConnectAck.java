/*
 * CONNACK reply: a plain MqttWireMessage with an id variable header. Its payload is an int return
 * code followed by a 4-byte-length result string. It mirrors MqttPushAck, but without a subtype
 * byte.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttWireMessage;

import java.nio.ByteBuffer;

/**
 * CONNACK（类型 2）：可变头为 8 字节消息ID（与 CONNECT 相同）；payload 为 4 字节返回码 +
 * 结果 JSON（4 字节长度）
 */
public class MqttPushConnectAck extends MqttWireMessage {

    private static final long serialVersionUID = 1L;

    private int returnCode;

    private String resultJson;

    public MqttPushConnectAck(long messageId, int returnCode, String resultJson) {
        super(MESSAGE_TYPE_CONNACK);
        this.messageId = messageId;
        this.returnCode = returnCode;
        this.resultJson = resultJson;
    }

    public MqttPushConnectAck(ByteBuffer buffer) {
        super(MESSAGE_TYPE_CONNACK);
        // Reads the id, then the code, then the long string, the same order encodePayload writes
        // them.
        messageId = buffer.getLong();
        returnCode = buffer.getInt();
        resultJson = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodeVariableHeader() {
        return objectsToByte(messageId);
    }

    @Override
    protected byte[] encodePayload() {
        // Null is written as "", so a decoded CONNACK never yields a null result.
        return objectsToByte(returnCode, stringToByteEx(resultJson == null ? "" : resultJson));
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getResultJson() {
        return resultJson;
    }
}
