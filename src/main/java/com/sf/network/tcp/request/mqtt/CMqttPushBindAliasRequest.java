/*
 * Request that binds an alias for this terminal over the MQTT channel. Each instance takes a fresh
 * message id, encodes a MqttPushBindAlias carrying the alias, and sorts at HIGH priority. The
 * reply is unwrapped into the result JSON on success, or into an error from its return code.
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
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAlias;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAliasAck;
import com.sf.utils.LogUtils;

/**
 * TCP绑定该终端对应AliasId请求类,报文结构为MQ协议结构
 * mqtt 请求类型为 MqttPushBindAlias, 响应为 MqttPushBindAliasAck 的 resultJson
 */

public class CMqttPushBindAliasRequest extends ARequest<MqttWireMessage> {

  private static final String PUSH_BIND_ALIAS_URL = "/PushBindAlias";
  private final String alias;

  /**
   * 普通模式的构造函数
   *
   * @param listener 回调
   */
  public CMqttPushBindAliasRequest(String alias, CResponseListener listener) {
    super(PUSH_BIND_ALIAS_URL, listener);
    // The alias must be assigned before initTcpData, which reads it into the encoded packet.
    this.alias = alias;
    setCommand(0);
    setReqTag(TcpConstants.TCP_COMMAN_REQUEST);
    setRetryRule(CDefaultRetryRule.getDefaultRetryRule());
    initTcpData();
  }


  private void initTcpData() {
    try {
      // A new id is drawn for each instance, so two bind requests for the same alias are still
      // distinct by equals.
      MqttPushBindAlias mqttPushBindAlias = new MqttPushBindAlias(MqttExpand.nextMessageId());
      mqttPushBindAlias.setAlias(alias);
      setMessageId(mqttPushBindAlias.getMessageId());
      setTcpData(mqttPushBindAlias.encode());
      LogUtils.d("tcpDataSend messageId=%s, count=%s, alias=%s", getMessageId(), getTcpData().length, alias);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.e("Exception=%s", e.getMessage());
    }
  }

  @Override
  public void handleResponse(MqttWireMessage response) {
    // With no listener the response is only logged, whatever it contains.
    if (null == responseListener) {
      LogUtils.d("the httpRequestListener is null");
    } else if (null != response && response instanceof MqttPushBindAliasAck
    ) {
      MqttPushBindAliasAck mqttPushBindAliasAck = (MqttPushBindAliasAck) response;
      String result = mqttPushBindAliasAck.getResultJson();
      int returnCode = mqttPushBindAliasAck.getReturnCode();
      LogUtils.d("tcpDataReceive messageId:%s; returnCode:%s; resultJson:%s", response.getMessageId(), returnCode, result);
      // Return code 0 passes the result JSON string to onSuccess; any other code goes through
      // TcpUtil.handleResult to build the failure.
      if (returnCode == 0) {
        responseListener.onSuccess(result);
      } else {
        responseListener.onFail(TcpUtil.handleResult(returnCode, result));
      }
    } else {
      LogUtils.d("response is null | is not MqttPushBindAliasAck!");
      // A null response or one of another type is reported as error 10108 with message "data
      // error".
      responseListener.onFail(new NetworkError(10108, "data error"));
    }
  }

  @Override
  public ARequest.Priority getPriority() {
    return Priority.HIGH;
  }

}
