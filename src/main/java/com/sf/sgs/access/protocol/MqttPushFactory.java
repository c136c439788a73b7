/*
 * Maps wire type codes to message constructors. CONNECT and CONNACK have their own Creator
 * instances. Type-15 extension messages go through create, which dispatches on the subtype byte.
 * Every message constructor reached here reads its fields from the buffer, starting at its current
 * position, so the caller must already have consumed the fixed header and, for extension messages,
 * the subtype byte. Decoding advances the buffer past the fields it reads.
 */
package com.sf.sgs.access.protocol;

import com.sf.sgs.access.protocol.wire.MqttExpand;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAlias;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAliasAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTags;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTagsAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirm;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirmAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnect;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnectAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelId;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelIdAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushStart;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartResend;
import com.sf.sgs.access.protocol.wire.push.MqttPushStop;
import com.sf.sgs.access.protocol.wire.push.MqttPushStopAck;

import java.nio.ByteBuffer;

/**
 * 按消息类型（扩展消息按子类型）从缓冲区解码出消息对象
 */
public final class MqttPushFactory {

    /**
     * Lets callers keep a decoder in a table or field and invoke it without knowing the concrete
     * class; the buffer must be positioned at the message's variable header.
     */
    public interface Creator {
        MqttWireMessage create(ByteBuffer buffer);
    }

    /**
     * Decodes a CONNECT whose buffer starts at the 8-byte message id.
     */
    public static final Creator connect_creator = new Creator() {
        @Override
        public MqttWireMessage create(ByteBuffer buffer) {
            return new MqttPushConnect(buffer);
        }
    };

    /**
     * Decodes a CONNACK whose buffer starts at the 8-byte message id.
     */
    public static final Creator connack_creator = new Creator() {
        @Override
        public MqttWireMessage create(ByteBuffer buffer) {
            return new MqttPushConnectAck(buffer);
        }
    };

    private MqttPushFactory() {
    }

    /**
     * 扩展消息：ptype 为扩展子类型，缓冲区位于子类型之后。未知子类型返回 null
     */
    public static MqttWireMessage create(byte ptype, ByteBuffer buffer) {
        // The PTYPE constants are compile-time byte constants, which is what lets them serve as
        // case labels here.
        switch (ptype) {
            // Each subtype below is paired with the class whose constructor passes that same PTYPE
            // to MqttExpand, so a decoded object reports the subtype it was read with.
            case MqttExpand.PTYPE_GEN_CHANNEL_ID:
                return new MqttPushGenChannelId(buffer);
            case MqttExpand.PTYPE_GEN_CHANNEL_ID_ACK:
                return new MqttPushGenChannelIdAck(buffer);
            case MqttExpand.PTYPE_BIND_ALIAS:
                return new MqttPushBindAlias(buffer);
            case MqttExpand.PTYPE_BIND_ALIAS_ACK:
                return new MqttPushBindAliasAck(buffer);
            case MqttExpand.PTYPE_BIND_TAGS:
                return new MqttPushBindTags(buffer);
            case MqttExpand.PTYPE_BIND_TAGS_ACK:
                return new MqttPushBindTagsAck(buffer);
            case MqttExpand.PTYPE_CONFIRM:
                return new MqttPushConfirm(buffer);
            case MqttExpand.PTYPE_CONFIRM_ACK:
                return new MqttPushConfirmAck(buffer);
            case MqttExpand.PTYPE_START:
                return new MqttPushStart(buffer);
            case MqttExpand.PTYPE_START_ACK:
                return new MqttPushStartAck(buffer);
            case MqttExpand.PTYPE_STOP:
                return new MqttPushStop(buffer);
            case MqttExpand.PTYPE_STOP_ACK:
                return new MqttPushStopAck(buffer);
            case MqttExpand.PTYPE_START_RESEND:
                return new MqttPushStartResend(buffer);
            case MqttExpand.PTYPE_MESSAGE:
                return new MqttPushMessage(buffer);
            default:
                return null;
        }
    }
}
