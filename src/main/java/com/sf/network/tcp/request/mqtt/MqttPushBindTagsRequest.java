/*
 * Binds a set of tags for push delivery and reports the server's MqttPushBindTagsAck to the
 * listener. The constructor stores the tags, sets the common request tag and the default retry
 * rule, and encodes the packet once. initTcpData joins the tags into one comma-separated string
 * for that packet. handleResponse passes the result JSON to onSuccess when the return code is 0.
 * Otherwise it builds a NetworkError, from TcpUtil.handleResult for a non-zero code or 10108 for a
 * null or mistyped reply.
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
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTags;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTagsAck;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;

public class MqttPushBindTagsRequest extends ARequest<MqttWireMessage> {

    private final String[] tags;
    private static final String PUSH_BIND_TAGS_URL = "/PushBindTags";

    public MqttPushBindTagsRequest(String[] tags, CResponseListener tcpRequestListener) {
        super(PUSH_BIND_TAGS_URL, tcpRequestListener);
        this.tags = tags;
        setCommand(0);
        setReqTag(TcpConstants.TCP_COMMAN_REQUEST);
        setRetryRule(CDefaultRetryRule.getDefaultRetryRule());
        initTcpData();
    }

    /**
     * Joins the tags with commas between elements and none at the end. For example, {"x","y"}
     * gives "x,y" and {"x"} gives "x". When StringUtils.isEmpty reports the array empty, the
     * result is an empty string, and a null element becomes the text "null".
     */
    private String buildTags(String[] tags) {
        if (StringUtils.isEmpty(tags)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, len = tags.length; i < len; i++) {
            stringBuilder.append(tags[i]);
            if (tags.length > 1 && i != tags.length - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private void initTcpData() {
        try {
            // Each packet takes a new id from MqttExpand.nextMessageId, which is also stored as
            // the request's message id. Exceptions are only logged, so the constructor still
            // completes.
            MqttPushBindTags mqttPushBindTags = new MqttPushBindTags(MqttExpand.nextMessageId());
            mqttPushBindTags.setTags(buildTags(tags));
            setMessageId(mqttPushBindTags.getMessageId());
            setTcpData(mqttPushBindTags.encode());
            LogUtils.d("tcpDataSend messageId=%s, count=%s, tags=%s", getMessageId(), getTcpData().length, tags);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionStr = e.getMessage();
            LogUtils.e("Exception=%s", exceptionStr);
        }
    }

    @Override
    public void handleResponse(MqttWireMessage response) {
        // With no listener the reply is only logged, because there is no callback to invoke.
        if (responseListener == null) {
            LogUtils.d("the httpRequestListener is null");
            return;
        }
        // A null reply fails this instanceof test as well, so it falls through to error 10108.
        if (response != null && response instanceof MqttPushBindTagsAck) {
            MqttPushBindTagsAck mqttPushBindTagsAck = (MqttPushBindTagsAck) response;
            String resultJson = mqttPushBindTagsAck.getResultJson();
            int returnCode = mqttPushBindTagsAck.getReturnCode();
            long messageId = response.getMessageId();
            LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", messageId, returnCode, resultJson);
            if (returnCode == 0) {
                responseListener.onSuccess(resultJson);
            } else {
                NetworkError error = TcpUtil.handleResult(returnCode, resultJson);
                responseListener.onFail(error);
            }
        } else {
            LogUtils.d("response is null | is not MqttPushBindTagsAck!");
            responseListener.onFail(new NetworkError(10108, "data error"));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

}
