/*
 * Builds the single reply request for server heartbeats. It is created once at class
 * initialization, encodes MqttPingResp.instance with tag TCP_HEARTBEATSERVER and the default retry
 * rule, and sorts at HIGH priority. Its listener is null, so a response is only logged.
 */
package com.sf.network.tcp.request.mqtt;

import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.sgs.access.protocol.wire.MqttPingResp;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.utils.LogUtils;

/**
 * 心跳包的响应, mqtt 类型为 MqttPingResp
 */
public class CMqttHeartBeatAckRequest extends ARequest<MqttWireMessage> {

  private MqttPingResp mqttPingResp;

  private static final String HEART_BEAT_URL = "/MqttPingResp";

  public static CMqttHeartBeatAckRequest getDefaultHeatBeatAck() {
    return sCMqttHeartBeatAckRequest;
  }

  /**
   * Built during class initialization, so the encoding in the constructor happens once and every
   * caller shares these bytes and flags.
   */
  private static final CMqttHeartBeatAckRequest sCMqttHeartBeatAckRequest = new CMqttHeartBeatAckRequest();


  private CMqttHeartBeatAckRequest() {
    super(HEART_BEAT_URL, null);
    setCommand(0);
    setReqTag(TcpConstants.TCP_HEARTBEATSERVER);
    setRetryRule(CDefaultRetryRule.getDefaultRetryRule());
    initTcpData();
  }

  private void initTcpData() {
    if (null == mqttPingResp) {
      mqttPingResp = MqttPingResp.instance;
    }
    try {
      setMessageId(mqttPingResp.getMessageId());
      setTcpData(mqttPingResp.encode());
      LogUtils.d("tcpDataSend messageId=%s, count=%s", getMessageId(), getTcpData().length);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.d("Exception=%s", e.getMessage());
    }
  }

  @Override
  public void handleResponse(MqttWireMessage response) {
    LogUtils.d("tcpDataReceive messageId=%s", response.messageId);
    if (null != responseListener) {
      responseListener.onSuccess(response);
    }
  }

  @Override
  public ARequest.Priority getPriority() {
    return Priority.HIGH;
  }

}
