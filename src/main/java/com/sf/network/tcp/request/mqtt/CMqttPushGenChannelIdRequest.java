/*
 * Requests a channel id from the server by sending the app id, a fixed device type byte and a
 * description of the device, and reports the server's MqttPushGenChannelIdAck to the listener. The
 * app id and the device info string are captured once in the constructor and kept final. Because
 * of that, rebuild only re-encodes the packet with a new message id and sends the same values. A
 * reply with return code 0 passes its result JSON to onSuccess. Any other code, a null reply or a
 * reply of another type ends in onFail.
 */
package com.sf.network.tcp.request.mqtt;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.sgs.access.protocol.wire.MqttExpand;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelId;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelIdAck;
import com.sf.utils.LogUtils;
import com.sf.utils.niva.device.DeviceInfo;

public class CMqttPushGenChannelIdRequest extends ARequest<MqttWireMessage> {

    private static final String PUSH_GEN_CHANNELID_URL = "/PushGenChannelId";

    private final int appId;
    private final String deviceInfo;
    private final byte DEVICE_TPPE = (byte) 0x01;

    public CMqttPushGenChannelIdRequest(CResponseListener tcpRequestListener) {
        super(PUSH_GEN_CHANNELID_URL, tcpRequestListener);
        // Both fields must be set before initTcpData runs, because initTcpData encodes them. Later
        // changes to TcpUtil.sAppId do not affect this request.
        appId = TcpUtil.sAppId;
        deviceInfo = getDeviceInfoJsonObjStr();
        setCommand(0);
        setReqTag(TcpConstants.TCP_CHANNEL_ID);
        setRetryRule(CDefaultRetryRule.getDefaultConnRetryRule());
        initTcpData();
    }

    private String getDeviceInfoJsonObjStr() {
        // The device description is whatever DeviceInfo.toString produces for the shared
        // TcpUtil.sContext.
        String jsonStr = new DeviceInfo(TcpUtil.sContext).toString();
        return jsonStr;
    }


    private void initTcpData() {
        try {
            // Each call draws a new id from MqttExpand.nextMessageId, so a rebuilt packet carries
            // a different message id from the first one. An encoding failure is only logged.
            MqttPushGenChannelId mqttPushGenChannelId = new MqttPushGenChannelId(MqttExpand.nextMessageId());
            mqttPushGenChannelId.setDeviceInfo(deviceInfo);
            mqttPushGenChannelId.setAppId(appId);
            mqttPushGenChannelId.setDeviceType(DEVICE_TPPE);
            setMessageId(mqttPushGenChannelId.getMessageId());
            setTcpData(mqttPushGenChannelId.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s, deviceInfo=%s; appId=%s; DEVICE_TPPE=%s",
                    getMessageId(), getTcpData().length, deviceInfo, appId, DEVICE_TPPE);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.e("Exception=%s", exceptionStr);
        }
    }

    @Override
    public void rebuild() {
        // Re-encoding happens before super.rebuild, so the base class works with the new packet
        // and id.
        initTcpData();
        super.rebuild();
    }

    @Override
    public void handleResponse(MqttWireMessage response) {
        if (responseListener == null) {
            LogUtils.d("the httpRequestListener is null");
            return;
        }
        if (response != null && response instanceof MqttPushGenChannelIdAck) {
            MqttPushGenChannelIdAck mqttPushGenChannelIdAck = (MqttPushGenChannelIdAck) response;
            String resultJson = mqttPushGenChannelIdAck.getResultJson();
            int returnCode = mqttPushGenChannelIdAck.getReturnCode();
            long messageId = response.getMessageId();
            LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", messageId, returnCode, resultJson);
            if (returnCode == 0) {
                responseListener.onSuccess(resultJson);
            } else {
                NetworkError error = TcpUtil.handleResult(returnCode, resultJson);
                responseListener.onFail(error);
            }
        } else {
            // This branch covers both a null reply and a reply of another type, and both give
            // error 10108.
            LogUtils.d("response is null | is not MqttPushGenChannelIdAck!");
            responseListener.onFail(new NetworkError(10108, "data error"));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

}
