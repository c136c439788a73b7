/*
 * Common shape of every extension reply. After the subtype and id, the payload is an int return
 * code, then a long-form result string. Decoding reads the fields in that same order.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 扩展应答：payload 为 4 字节返回码 + 结果 JSON（4 字节长度）。消息ID与请求相同
 */
public abstract class MqttPushAck extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private int returnCode;

    private String resultJson;

    protected MqttPushAck(byte ptype, long messageId, int returnCode, String resultJson) {
        super(ptype, messageId);
        this.returnCode = returnCode;
        this.resultJson = resultJson;
    }

    protected MqttPushAck(byte ptype, ByteBuffer buffer) {
        super(ptype, buffer);
        // Must follow super, which has already consumed the message id; swapping the order would
        // misread every field.
        this.returnCode = buffer.getInt();
        this.resultJson = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        // A null resultJson is written through longString as an empty string, so a decoded copy
        // returns "" rather than null.
        return objectsToByte(returnCode, longString(resultJson));
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getResultJson() {
        return resultJson;
    }
}
