/*
 * Builds a push-confirm packet that acknowledges a set of message ids, and turns the server's
 * MqttPushConfirmAck into a listener callback. The constructor stores the ids, sets the command,
 * the common request tag and the default retry rule, and then encodes the packet once through
 * initTcpData. initTcpData joins the ids into one comma-separated string before encoding.
 * handleResponse later receives the reply and calls onSuccess with the result JSON when the return
 * code is 0, and onFail otherwise.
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
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirm;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirmAck;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;

public class CMqttPushConfirmRequest extends ARequest<MqttWireMessage> {

    private String[] msgIds;
    private static final String PUSH_CONFIRM_URL = "/PushConfirm";

    public CMqttPushConfirmRequest(String[] msgIds, CResponseListener tcpRequestListener) {
        super(PUSH_CONFIRM_URL, tcpRequestListener);
        this.msgIds = msgIds;
        setCommand(0);
        setReqTag(TcpConstants.TCP_COMMAN_REQUEST);
        setRetryRule(CDefaultRetryRule.getDefaultRetryRule());
        initTcpData();
    }

    /**
     * Joins the ids with commas and adds no trailing separator. For example, {"a","b","c"} gives
     * "a,b,c" and {"a"} gives "a". When StringUtils.isEmpty reports the array empty, the result is
     * an empty string, and a null element is appended as the text "null".
     */
    private String buildtMessageIds(String[] msgIds) {
        if (StringUtils.isEmpty(msgIds)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, len = msgIds.length; i < len; i++) {
            stringBuilder.append(msgIds[i]);
            if (msgIds.length > 1 && i != msgIds.length - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private void initTcpData() {
        try {
            // The message id comes from MqttExpand.nextMessageId and is copied onto the request so
            // the reply can be matched. Any exception while building or encoding is only logged,
            // so the constructor still completes without newly set tcp data.
            MqttPushConfirm mqttPushConfirm = new MqttPushConfirm(MqttExpand.nextMessageId());
            mqttPushConfirm.setMessageIds(buildtMessageIds(msgIds));
            setMessageId(mqttPushConfirm.getMessageId());
            setTcpData(mqttPushConfirm.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s, msgIds=%s", getMessageId(), getTcpData().length, msgIds);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.d("Exception=%s", exceptionStr);
        }
    }

    @Override
    public void handleResponse(MqttWireMessage response) {
        if (responseListener == null) {
            LogUtils.d("the httpRequestListener is null");
            return;
        }
        // A null reply, or a reply of any other message type, is reported as NetworkError 10108
        // "data error" rather than being dropped.
        if (response != null && response instanceof MqttPushConfirmAck) {
            MqttPushConfirmAck mqttPushConfirmAck = (MqttPushConfirmAck) response;
            String resultJson = mqttPushConfirmAck.getResultJson();
            int returnCode = mqttPushConfirmAck.getReturnCode();
            long messageId = response.getMessageId();
            LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", messageId, returnCode, resultJson);
            if (returnCode == 0) {
                responseListener.onSuccess(resultJson);
            } else {
                // TcpUtil.handleResult turns a non-zero return code, together with the result
                // JSON, into the NetworkError passed to onFail.
                NetworkError error = TcpUtil.handleResult(returnCode, resultJson);
                responseListener.onFail(error);
            }
        } else {
            LogUtils.d("response is null | is not MqttPushConfirmAck!");
            responseListener.onFail(new NetworkError(10108, "data error"));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }
}
