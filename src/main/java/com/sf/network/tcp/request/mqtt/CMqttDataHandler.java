/*
 * Implements the MQTT-based data handler for the TCP channel. decode splits raw bytes into whole
 * packets, decodes each into an MqttWireMessage, and queues it as a CResponse with a tag and
 * priority chosen from its type. handleCResponse then acts on each message: push messages are
 * decrypted with the shared AES key and handed to TcpUtil, and server heartbeats get a reply. The
 * factory methods supply the channel-id, connect and heartbeat requests the connection layer
 * sends.
 */
package com.sf.network.tcp.request.mqtt;

import com.sf.db.push.PushMsgBean;
import com.sf.network.tcp.IDataHandler;
import com.sf.network.tcp.error.NUnexpectedDataError;
import com.sf.network.tcp.response.CResponse;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.network.tcp.util.ChannelIdUtils;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.security.AESCryption;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushMessage;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * mqtt协议的处理
 */

public class CMqttDataHandler implements IDataHandler<CResponse<MqttWireMessage>> {

  @Override
  public CMqttPushGenChannelIdRequest getGenChannelIdPack(CResponseListener listener) {
    return new CMqttPushGenChannelIdRequest(listener);
  }

  @Override
  public CMqttPushConnRequest getConnPack(CResponseListener listener) {
    return new CMqttPushConnRequest(listener);
  }

  /**
   * The same shared instance comes back on every call, so any state set on it carries over between
   * heartbeats.
   */
  @Override
  public CMqttHeartBeatRequest getHeartBeatPack() {
    return CMqttHeartBeatRequest.getDefaultHeatBeat();
  }

  @Override
  public void handleCResponse(CResponse<?> cResponse) {
    // Any exception, including a failed cast when result is not an MqttWireMessage, is printed and
    // swallowed.
    try {
      MqttWireMessage mqttWireMessage = (MqttWireMessage) cResponse.result;
      byte type = mqttWireMessage.getType();
      LogUtils.d("response type:" + type);
      switch (type) {
        // Messages tagged TCP_CONN by decode need no action here.
        case 2:
          break;
        case 15:
          if (mqttWireMessage instanceof MqttPushMessage) {
            messageRcv((MqttPushMessage) mqttWireMessage);
          } else {
            LogUtils.e("not handle server data!");
          }
          break;
        case 12:
          // 服务端心跳，需回复
          if (TcpUtil.isAvailable()) {
            TcpUtil.sendTcpRequest(CMqttHeartBeatAckRequest.getDefaultHeatBeatAck());
          } else {
            TcpUtil.checkTcpChannel();
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isPushData(CResponse<?> cResponse) {
    // A null result fails the instanceof test and returns false.
    MqttWireMessage mqttWireMessage = (MqttWireMessage) cResponse.result;
    return null != mqttWireMessage && mqttWireMessage instanceof MqttPushMessage;
  }

  private void messageRcv(MqttPushMessage mqttPushMessage) {
    // Without the AES key nothing gets decrypted and nothing is delivered.
    if (StringUtils.isEmpty(ChannelIdUtils.sEncrtyAes)) {
      return;
    }
    PushMsgBean pushMsgBean = new PushMsgBean();
    try {
      byte messageType = mqttPushMessage.getMessageType();
      String content = mqttPushMessage.getContent();
      int source = mqttPushMessage.getSource();

      pushMsgBean.setMessageId(mqttPushMessage.getMessageId());
      pushMsgBean.setSource(source);
      pushMsgBean.setMessageType(messageType);

      LogUtils.d("解码前 messageId:"
          + mqttPushMessage.getMessageId() + "; content:" + content);
      String mesg = new AESCryption(ChannelIdUtils.sEncrtyAes).decrypt(content);
      LogUtils.d("解码后 content:" + mesg);

      pushMsgBean.setContent(mesg);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.d("解密异常 ex=" + e.getMessage());
      // Fields set before the failure are kept, and the type is overwritten with 100 so the bean
      // is still delivered.
      pushMsgBean.setMessageType((byte) 100);
    } finally {
      // Runs whether decryption succeeded or not, so every message that passes the key check
      // reaches handlePushMsg.
      TcpUtil.handlePushMsg(pushMsgBean);
    }
  }

  @Override
  public void decode(ByteBuffer in, Queue<CResponse<?>> out) throws Exception {
    try {
      int count = in.limit();
      LogUtils.d("tcpDataRaw read-data begin decode count=%s", count);
      while (true) {
        // Fewer than 2 bytes cannot hold a type byte and a length byte, so the bytes are kept for
        // the next call.
        if (in.remaining() < 2) {
          in.rewind();
          in.compact();
          LogUtils.d("ByteBuffer.remaining() < 2");
          break;
        } else {
          byte packetType = in.get();
          // The high nibble of the first byte is the packet type; 0 is rejected, and the shift
          // limits the value to 0 to 15.
          int type = (packetType & 0xF0) >>> 4;
          if (type < 1
              || type > 15) {
            LogUtils.d("REASON_CODE_INVALID_MESSAGE");
            throw new NUnexpectedDataError("32108");
          } else {
            int remLen = 0;
            int multiplier = 1;
            int byteCount = 0;

            // Strip the length from the buffer and work out the message length
            boolean readFinish = false;
            // Reads a variable-length count with 7 bits per byte, low group first, continuing
            // while bit 0x80 is set. For bytes 0xC1 0x02 this gives 65*1 + 2*128 = 321 with
            // byteCount 2, so the whole packet spans 1 + 2 + 321 = 324 bytes.
            do {
              if (!in.hasRemaining()) {
                break;
              }
              byte digit = in.get();
              byteCount++;
              remLen += (digit & 0x7F) * multiplier;
              multiplier *= 128;
              if ((digit & 0x80) == 0) {
                readFinish = true;
                break;
              }
            } while (true);

            // Types 12 and 13 skip the length check, so they may have length 0; for other types a
            // completed length of 0 throws.
            if (type == 12
                || type == 13) {//心跳类型的直接解析，长度可能为0
            } else if (readFinish && remLen <= 0) {////解析出错，错误协议,仅支持关闭通道
              LogUtils.d("REASON_CODE_INVALID_MESSAGE");
              throw new NUnexpectedDataError("32108");
            }
            // If the length bytes ran out (readFinish false) or the body is incomplete, control
            // goes to the else branch and waits for more data.
            if (readFinish
                && in.remaining() >= remLen) {//已读完全，且后面的长度足够body
              // The packet always begins at index 0 because each pass starts there, so rewinding
              // re-reads its first byte.
              in.rewind();
              // read the whole packet: fixed header + length bytes + body
              byte[] byteArray = new byte[1 + byteCount + remLen];
              in.get(byteArray);
              ByteBuffer byteBuffer = ByteBuffer.allocate(byteArray.length);
              byteBuffer.put(byteArray);
              byteBuffer.flip();

              MqttWireMessage messageEntity = MqttWireMessage.decode(byteBuffer);
              int priority;
              String tag = "";
              // Types not listed below keep NORMAL priority and an empty tag.
              priority = CResponse.Priority.NORMAL.ordinal();
              byte messageType = messageEntity.getType();
              switch (messageType) {
                case 2:
                  tag = TcpConstants.TCP_CONN;
                  priority = CResponse.Priority.IMMEDIATE.ordinal();
                  break;
                case 15:
                  tag = TcpConstants.TCP_PUSH_DATA;
                  priority = CResponse.Priority.HIGH.ordinal();
                  break;
                case 12:
                  tag = TcpConstants.TCP_HEARTBEATSERVER;
                  priority = CResponse.Priority.HIGH.ordinal();
                  break;
                case 13:
                  tag = TcpConstants.TCP_HEARTBEAT;
                  priority = CResponse.Priority.HIGH.ordinal();
                  break;
                default:
                  break;
              }

              CResponse cResponse = CResponse.success(messageEntity.getMessageId(), messageEntity, null);
              cResponse.setPriority(priority);
              cResponse.setTag(tag);
              LogUtils.d("tcpDataRaw read-data tag=%s,messageId=%s,type=%s,messageEntity=%s,count=%s",
                  cResponse.getTag(), cResponse.getMessageId(), (int) messageType, messageEntity.toString(), count);
              out.add(cResponse);
              // compact moves the leftover bytes to the front and flip makes them readable from
              // position 0 for the next pass.
              in.compact();
              in.flip();
              continue;
            } else {
              // Rewinding before compact keeps the partial packet's header bytes that were already
              // read.
              in.rewind();
              in.compact();
              LogUtils.d("!readFinish || in.remaining() < msgLength");
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      // Every failure, including the NUnexpectedDataError thrown above, is rethrown wrapped in a
      // new NUnexpectedDataError with the same "32108" message.
      e.printStackTrace();
      throw new NUnexpectedDataError("32108", e);
    } finally {
      LogUtils.d("tcpDataRaw read-data end decode");
    }
  }

}
