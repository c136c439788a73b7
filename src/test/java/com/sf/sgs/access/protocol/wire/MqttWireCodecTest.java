package com.sf.sgs.access.protocol.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sf.sgs.access.protocol.wire.push.MqttPushBindTags;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirmAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnect;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnectAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelId;
import com.sf.sgs.access.protocol.wire.push.MqttPushMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartResend;

import org.junit.Test;

/** The push frames survive encode and decode: fixed header, remaining length, fields and message id. */
public class MqttWireCodecTest {

    private static MqttWireMessage roundTrip(MqttWireMessage msg) throws Exception {
        return MqttWireMessage.decode(msg.encode());
    }

    @Test
    public void connectAndAcksKeepTheirFieldsAndMessageId() throws Exception {
        MqttPushConnect connect = new MqttPushConnect();
        connect.setPublicKey("AqSfPub==");
        connect.setAppId(1001);
        connect.setDeviceType((byte) 1);
        connect.setValidateKeyMsg(null);
        connect.setChannelId("ch-1");
        byte[] frame = connect.encode();
        assertEquals((byte) 0x10, frame[0]);
        MqttPushConnect c = (MqttPushConnect) MqttWireMessage.decode(frame);
        assertEquals(connect.getMessageId(), c.getMessageId());
        assertEquals("AqSfPub==", c.getPublicKey());
        assertEquals(1001, c.getAppId());
        assertEquals("ch-1", c.getChannelId());

        MqttPushConnectAck ack = (MqttPushConnectAck) roundTrip(new MqttPushConnectAck(c.getMessageId(), 0, "{\"state\":1}"));
        assertEquals(connect.getMessageId(), ack.getMessageId());
        assertEquals(0, ack.getReturnCode());
        assertEquals("{\"state\":1}", ack.getResultJson());

        MqttPushConfirmAck confirmAck = (MqttPushConfirmAck) roundTrip(new MqttPushConfirmAck(42L, 1022006, "[\"7:3\"]"));
        assertEquals(42L, confirmAck.getMessageId());
        assertEquals(1022006, confirmAck.getReturnCode());
        assertEquals("[\"7:3\"]", confirmAck.getResultJson());
    }

    @Test
    public void expandMessagesCarryTheirSubtypeAndLongPayloads() throws Exception {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            tags.append("tag").append(i).append(',');
        }
        MqttPushBindTags bind = new MqttPushBindTags(MqttExpand.nextMessageId());
        bind.setTags(tags.toString());
        byte[] frame = bind.encode();
        assertEquals((byte) 0xF0, frame[0]);
        // more than 16383 bytes: the remaining length takes three bytes
        assertTrue((frame[1] & 0x80) != 0 && (frame[2] & 0x80) != 0 && (frame[3] & 0x80) == 0);
        MqttPushBindTags b = (MqttPushBindTags) MqttWireMessage.decode(frame);
        assertEquals(bind.getMessageId(), b.getMessageId());
        assertEquals(tags.toString(), b.getTags());

        MqttPushGenChannelId gen = new MqttPushGenChannelId(9L);
        gen.setAppId(1001);
        gen.setDeviceType((byte) 1);
        gen.setDeviceInfo("{\"model\":\"x\"}");
        MqttPushGenChannelId g = (MqttPushGenChannelId) roundTrip(gen);
        assertEquals(9L, g.getMessageId());
        assertEquals(1001, g.getAppId());
        assertEquals("{\"model\":\"x\"}", g.getDeviceInfo());

        MqttPushMessage push = (MqttPushMessage) roundTrip(new MqttPushMessage(77L, (byte) 1, 5, "cipher=="));
        assertEquals(77L, push.getMessageId());
        assertEquals(1, push.getMessageType());
        assertEquals(5, push.getSource());
        assertEquals("cipher==", push.getContent());

        // no-argument requests get fresh non-zero ids, so no PINGRESP (id 0) can answer them
        MqttPushStartResend r1 = new MqttPushStartResend();
        MqttPushStartResend r2 = (MqttPushStartResend) roundTrip(new MqttPushStartResend());
        assertNotEquals(0L, r1.getMessageId());
        assertNotEquals(r1.getMessageId(), r2.getMessageId());
    }

    @Test
    public void pingFramesAreTwoBytesAndUnknownSubtypesDecodeToNull() throws Exception {
        assertArrayEquals(new byte[]{(byte) 0xC0, 0}, MqttPingReq.instance.encode());
        assertSame(MqttPingResp.instance, MqttWireMessage.decode(new byte[]{(byte) 0xD0, 0}));
        assertNull(MqttWireMessage.decode(new byte[]{(byte) 0xF0, 9, 99, 0, 0, 0, 0, 0, 0, 0, 1}));
    }
}
