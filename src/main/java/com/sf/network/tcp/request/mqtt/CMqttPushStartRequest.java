/*
 * Sends a push-start command whose only content is its message id, and maps the server's
 * MqttPushStartAck onto the listener. The constructor sets the common request tag and the default
 * retry rule and encodes the packet once; this class never re-encodes it afterwards.
 * handleResponse calls onSuccess with the result JSON for return code 0. It maps other codes
 * through TcpUtil.handleResult, and reports a null or foreign reply as error 10108.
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
import com.sf.sgs.access.protocol.wire.push.MqttPushStart;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartAck;
import com.sf.utils.LogUtils;

public class CMqttPushStartRequest extends ARequest<MqttWireMessage> {

    private static final String PUSH_START_URL = "/PushStart";

    public CMqttPushStartRequest(CResponseListener tcpRequestListener) {
        super(PUSH_START_URL, tcpRequestListener);
        setCommand(0);
        setReqTag(TcpConstants.TCP_COMMAN_REQUEST);
        setRetryRule(CDefaultRetryRule.getDefaultRetryRule());
        initTcpData();
    }

    private void initTcpData() {
        try {
            // The id from MqttExpand.nextMessageId becomes the request's message id. An encoding
            // failure is only logged, which leaves the request without newly set tcp data.
            MqttPushStart mqttPushStart = new MqttPushStart(MqttExpand.nextMessageId());
            setMessageId(mqttPushStart.getMessageId());
            setTcpData(mqttPushStart.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s", getMessageId(), getTcpData().length);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.d("Exception=%s", exceptionStr);
        }
    }


    @Override
    public void handleResponse(MqttWireMessage response) {
        // Without a listener the reply is dropped after a log line, because there is no one to
        // report to.
        if (responseListener == null) {
            LogUtils.d("the httpRequestListener is null");
            return;
        }
        // instanceof is already false for null, so the explicit null check adds no separate case.
        if (response != null && response instanceof MqttPushStartAck) {
            MqttPushStartAck mqttPushStartAck = (MqttPushStartAck) response;
            String resultJson = mqttPushStartAck.getResultJson();
            int returnCode = mqttPushStartAck.getReturnCode();
            long messageId = response.getMessageId();
            LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", messageId, returnCode, resultJson);
            if (returnCode == 0) {
                responseListener.onSuccess(resultJson);
            } else {
                NetworkError error = TcpUtil.handleResult(returnCode, resultJson);
                responseListener.onFail(error);
            }
        } else {
            LogUtils.d("response is null | is not MqttPushStartAck!");
            responseListener.onFail(new NetworkError(10108, "data error"));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

}
