/*
 * Extension request for a channelId. Its payload is appId, device type, then device info in
 * long-string form. Decoding reads these in that order after MqttExpand has consumed the id.
 */
package com.sf.sgs.access.protocol.wire.push;

import com.sf.sgs.access.protocol.wire.MqttExpand;

import java.nio.ByteBuffer;

/**
 * 申请 channelId：payload 为 4 字节 appId + 1 字节设备类型 + 设备信息 JSON（4 字节长度）
 */
public class MqttPushGenChannelId extends MqttExpand {

    private static final long serialVersionUID = 1L;

    private int appId;

    private byte deviceType;

    private String deviceInfo;

    public MqttPushGenChannelId(long messageId) {
        super(PTYPE_GEN_CHANNEL_ID, messageId);
    }

    public MqttPushGenChannelId(ByteBuffer buffer) {
        super(PTYPE_GEN_CHANNEL_ID, buffer);
        // Must come after super, which has already read the 8-byte id; the order matches
        // encodePayload.
        this.appId = buffer.getInt();
        this.deviceType = buffer.get();
        this.deviceInfo = byteToStringEx(buffer);
    }

    @Override
    protected byte[] encodePayload() {
        // Null deviceInfo goes out as an empty string via longString.
        return objectsToByte(appId, deviceType, longString(deviceInfo));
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

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
