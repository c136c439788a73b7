/*
 * Builds the single outgoing heartbeat request. It is created once at class initialization,
 * encodes MqttPingReq.instance with tag TCP_HEARTBEAT and the heartbeat-specific retry rule, and
 * sorts at HIGH priority. Its listener is null, so a response is only logged.
 */
package com.sf.network.tcp.request.mqtt;

import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.retry.CDefaultRetryRule;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.sgs.access.protocol.wire.MqttPingReq;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.utils.LogUtils;

/**
 * 心跳包, mqtt 请求类型为 MqttPingReq
 */

public class CMqttHeartBeatRequest extends ARequest<MqttWireMessage> {

  private MqttPingReq mqttPingReq;

  private static final String HEART_BEAT_URL = "/MqttPingReq";

  public static CMqttHeartBeatRequest getDefaultHeatBeat() {
    return sCMqttHeartBeatRequest;
  }

  /**
   * Built during class initialization, so the encoding runs once and every heartbeat reuses the
   * same object and its flags.
   */
  private static final CMqttHeartBeatRequest sCMqttHeartBeatRequest = new CMqttHeartBeatRequest();


  private CMqttHeartBeatRequest() {
    super(HEART_BEAT_URL, null);
    setCommand(0);
    setReqTag(TcpConstants.TCP_HEARTBEAT);
    setRetryRule(CDefaultRetryRule.getDefaultHeartbeatRetryRule());
    initTcpData();
  }

  private void initTcpData() {
    if (null == mqttPingReq) {
      mqttPingReq = MqttPingReq.instance;
    }
    try {
      setMessageId(mqttPingReq.getMessageId());
      setTcpData(mqttPingReq.encode());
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
