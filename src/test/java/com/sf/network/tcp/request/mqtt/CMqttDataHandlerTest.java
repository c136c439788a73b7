package com.sf.network.tcp.request.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sf.andlib.log.FileLogFactory;
import com.sf.network.tcp.error.NUnexpectedDataError;
import com.sf.network.tcp.response.CResponse;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.sgs.access.protocol.wire.MqttPingResp;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnectAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The client's stream decoder splits what the socket delivers into frames: several frames in one
 * read, a frame cut across reads (kept until the rest arrives), and refuses broken headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMqttDataHandlerTest {

    private final CMqttDataHandler handler = new CMqttDataHandler();

    @Before
    public void setUp() {
        FileLogFactory.initLogFactory(false, RuntimeEnvironment.getApplication());
    }

    @Test
    public void framesAreSplitAndAPartialFrameWaitsForItsRest() throws Exception {
        byte[] ack = new MqttPushConnectAck(5L, 0, "{\"state\":1}").encode();
        byte[] pong = {(byte) 0xD0, 0};
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            big.append("0123456789");
        }
        byte[] push = new MqttPushMessage(9L, (byte) 1, 0, big.toString()).encode();

        ByteBuffer in = ByteBuffer.allocate(4096);
        in.put(ack).put(pong).put(push, 0, 300);
        in.flip();
        Queue<CResponse<?>> out = new ArrayDeque<CResponse<?>>();
        handler.decode(in, out);
        assertEquals(2, out.size());
        CResponse<?> first = out.poll();
        assertEquals(TcpConstants.TCP_CONN, first.getTag());
        assertEquals(5L, first.getMessageId());
        assertEquals(0, ((MqttPushConnectAck) first.result).getReturnCode());
        CResponse<?> second = out.poll();
        assertEquals(TcpConstants.TCP_HEARTBEAT, second.getTag());
        assertTrue(second.result instanceof MqttPingResp);

        in.put(push, 300, push.length - 300);
        in.flip();
        handler.decode(in, out);
        assertEquals(1, out.size());
        CResponse<?> third = out.poll();
        assertTrue(handler.isPushData(third));
        assertEquals(9L, third.getMessageId());
        assertEquals(big.toString(), ((MqttPushMessage) third.result).getContent());

        // a length of 128 is cut after its first byte, which alone reads as zero
        StringBuilder content = new StringBuilder();
        do {
            content.append('x');
            push = new MqttPushMessage(9L, (byte) 1, 0, content.toString()).encode();
        } while ((push[1] & 0xFF) != 0x80);
        in.put(push, 0, 2);
        in.flip();
        handler.decode(in, out);
        assertEquals(0, out.size());
        in.put(push, 2, push.length - 2);
        in.flip();
        handler.decode(in, out);
        assertEquals(content.toString(), ((MqttPushMessage) out.poll().result).getContent());
    }

    @Test
    public void brokenHeadersAreRefused() throws Exception {
        byte[][] broken = {
                {0x00, 0x01, 0x00},          // type 0
                {(byte) 0xF0, 0x00, 0x00},   // empty frame that is not a ping
        };
        for (byte[] frame : broken) {
            ByteBuffer in = ByteBuffer.wrap(frame);
            try {
                handler.decode(in, new ArrayDeque<CResponse<?>>());
                fail("accepted " + frame[0]);
            } catch (NUnexpectedDataError expected) {
            }
        }
    }
}
