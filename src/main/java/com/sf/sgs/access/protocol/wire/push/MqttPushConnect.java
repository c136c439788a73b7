/*
 * CONNECT is a plain MqttWireMessage, not an extension, so its header has no subtype byte. It
 * still draws its id from MqttExpand's shared counter, so CONNECT ids never repeat extension ids
 * from the same process. Decoding reads fields in exactly the order encodePayload writes them:
 * key, appId, device type, validation text, channelId. Any field added must be placed at the same
 * position in both.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;

import java.nio.ByteBuffer;

/**
 * CONNECT（类型 1）：可变头为 8 字节消息ID；payload 为客户端公钥、4 字节 appId、1 字节设备类型、
 * 校验信息、channelId（字符串均为 2 字节长度）
 */
public class MqttPushConnect extends MqttWireMessage {

    private static final long serialVersionUID = 1L;

    private String publicKey;

    private int appId;

    private byte deviceType;

    private String validateKeyMsg;

    private String channelId;

    public MqttPushConnect() {
        super(MESSAGE_TYPE_CONNECT);
        // Using the shared counter keeps this id distinct from every other id handed out in the
        // process.
        messageId = MqttExpand.nextMessageId();
    }

    public MqttPushConnect(ByteBuffer buffer) {
        super(MESSAGE_TYPE_CONNECT);
        // Read order must match objectsToByte in encodePayload field for field; changing either
        // side alone shifts every later field.
        messageId = buffer.getLong();
        publicKey = byteToString(buffer);
        appId = buffer.getInt();
        deviceType = buffer.get();
        validateKeyMsg = byteToString(buffer);
        channelId = byteToString(buffer);
    }

    @Override
    protected byte[] encodeVariableHeader() {
        return objectsToByte(messageId);
    }

    @Override
    protected byte[] encodePayload() {
        // Strings left unset here are passed as null to objectsToByte, unlike the extension
        // messages, which map null to "" through longString.
        return objectsToByte(publicKey, appId, deviceType, validateKeyMsg, channelId);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setValidateKeyMsg(String validateKeyMsg) {
        this.validateKeyMsg = validateKeyMsg;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
