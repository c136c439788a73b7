/*
 * Sends a push-start-resend packet as a fire-and-forget request: it has no listener and no request
 * tag. Once the packet is written, handleWriteComplete runs the base handling and then removes the
 * request through CTcpQueueManager.removeReqs. Any reply that reaches handleResponse is only
 * logged by its message id. rebuild re-encodes the packet before delegating to the base class.
 */
package com.sf.network.tcp.request.mqtt;

import com.sf.network.tcp.CTcpQueueManager;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartResend;
import com.sf.utils.LogUtils;

public class CMqttStartResendRequest extends ARequest<MqttWireMessage> {

    private static final String PUSH_GEN_CHANNELID_URL = "/PushStartResend";

    public CMqttStartResendRequest() {
        // The listener is null, which is why handleResponse reports nothing and only logs.
        super(PUSH_GEN_CHANNELID_URL, null);
        setCommand(0);
        setRetryRule(CDefaultRetryRule.getDefaultConnRetryRule());
        initTcpData();
    }


    private void initTcpData() {
        try {
            MqttPushStartResend mqttPushStartResend = new MqttPushStartResend();
            setMessageId(mqttPushStartResend.getMessageId());
            setTcpData(mqttPushStartResend.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s",
                    getMessageId(), getTcpData().length);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.e("Exception=%s", exceptionStr);
        }
    }

    @Override
    public void rebuild() {
        initTcpData();
        super.rebuild();
    }

    @Override
    public void handleResponse(MqttWireMessage response) {
        LogUtils.d("tcpDataReceive messageId=%s",response.messageId);
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    public void handleWriteComplete() {
        super.handleWriteComplete();
        // Removal follows the base write handling, so the request does not remain among pending
        // requests once it has been sent.
        CTcpQueueManager.getInstance().removeReqs(this);
    }

}
