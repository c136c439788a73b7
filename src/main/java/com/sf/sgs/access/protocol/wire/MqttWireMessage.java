/*
 * Base of a compact MQTT-style binary format. encode builds the subclass's variable header and
 * payload, then prefixes one type byte and a variable-length size. The static decode reads that
 * prefix and dispatches on the type to a singleton, a constructor or MqttPushFactory. The
 * protected helpers write and read big-endian numbers and length-prefixed UTF-8 strings, so a
 * subclass's decoding constructor must read fields in exactly the order its encode methods wrote
 * them.
 */
package com.sf.sgs.access.protocol.wire;

import com.sf.sgs.access.protocol.MqttException;
import com.sf.sgs.access.protocol.MqttPushFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 固定头：类型（0-15） + 消息长度
 * 消息长度 总是编码位该字段后边的数据(包括variable header和payload)
 *
 */
public abstract class MqttWireMessage implements Serializable {

    private static final long serialVersionUID = -2199459032063763456L;

    public static final boolean IS_SERVER = false; // 服务器端

    public static final byte VERSION = 1;

    public static final byte VERSION2 = 2;

    public static final byte MESSAGE_TYPE_DISCONNECT = 14;

    public static final byte MESSAGE_TYPE_CONNECT = 1;
    public static final byte MESSAGE_TYPE_PUBACK = 4;
    public static final byte MESSAGE_TYPE_MONITOR = 8;
    public static final byte MESSAGE_TYPE_PINGREQ = 12;
    public static final byte MESSAGE_TYPE_PINGRESP = 13;
    public static final byte MESSAGE_TYPE_CONNACK = 2;

    public static final byte MESSAGE_TYPE_EXPAND = 15; // 默认扩展消息

    // 空数据
    protected static final byte[] EMPTY_BYTE = new byte[0];

    // 用于字符串的编码格式
    protected static final String STRING_ENCODING = "UTF-8";

    // 每个消息都有一个消息类型的标志，
    private byte type;
    // 每个消息都有一个消息ID
    public long messageId;

    public MqttWireMessage(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    /**
     * Any type without a case here, including MESSAGE_TYPE_DISCONNECT, yields UNKNOWN_TYPE.
     */
    public String typeStr() {
        switch (type) {
        case MESSAGE_TYPE_CONNECT:
            return "MESSAGE_TYPE_CONNECT";
        case MESSAGE_TYPE_CONNACK:
            return "MESSAGE_TYPE_CONNACK";
        case MESSAGE_TYPE_PUBACK:
            return "MESSAGE_TYPE_PUBACK";
        case MESSAGE_TYPE_PINGREQ:
            return "MESSAGE_TYPE_PINGREQ";
        case MESSAGE_TYPE_PINGRESP:
            return "MESSAGE_TYPE_PINGRESP";
        case MESSAGE_TYPE_EXPAND:
            return "MESSAGE_TYPE_EXPAND";
        case MESSAGE_TYPE_MONITOR:
            return "MESSAGE_TYPE_MONITOR";
        }
        return "UNKNOWN_TYPE";
    }


    /**
     * 消息编码，解码可以依赖根据消息类型的类工厂实现
     * 可变头和payload的定制可以通过复写encodeVariableHeader和encodePayload的方法实现
     *
     */
    public byte[] encode() throws Exception {
        // 先编码可变头和payload，因为编码固定头需要依赖数据长度
        byte[] vdata = encodeVariableHeader();
        byte[] pdata = encodePayload();

        // 编码固定头
        int fixedHeaderbyte = getType() & 0xF; // type取低4位，0-15
        // Only the low 4 bits of the type survive and move to the high nibble, so MONITOR (8)
        // becomes header byte 0x80 and the low nibble is always zero.
        fixedHeaderbyte = fixedHeaderbyte << 4; // 左移4位
        // 编码变长字段
        byte[] dataLen = encodeDataLen(vdata.length + pdata.length);
        // 准备消息数据
        ByteBuffer message = ByteBuffer.allocate(1 + dataLen.length + vdata.length + pdata.length);
        // 序列化1个字节的消息头
        message.put((byte)fixedHeaderbyte);
        // 序列化长度域字段
        message.put(dataLen);
        // 序列化可变头
        message.put(vdata);
        // 序列化payload
        message.put(pdata);
        ((Buffer) message).flip();
        // array() returns the whole backing array whatever flip did. That array is exactly the
        // frame because the buffer was allocated to the exact total size.
        return message.array();
    }

    /**
     * 根据消息类型数值，解析成对应的消息对象
     */
    public static MqttWireMessage decode(byte[] data) throws MqttException {
        // ByteBuffer.wrap shares the given array rather than copying it.
        return decode(ByteBuffer.wrap(data));
    }

    /**
     * The buffer must sit at the start of one frame, and the low 4 header bits are ignored.
     * Afterwards the position is wherever the chosen reader stopped.
     */
    public static MqttWireMessage decode(ByteBuffer buffer) throws MqttException {
        // 消息类型
        int fixedHeader = (buffer.get() & 0xFF); // int强制转换
        byte type = (byte)(fixedHeader >> 4);

        // 数据长度：跳过长度域
        decodeDataLen(buffer);

        // The decoded length is discarded, so nothing limits the readers to this frame. Each
        // reader takes only the fields it knows, and any bytes beyond them stay unread.
        MqttWireMessage message = null;

        // Types with no case here, such as PUBACK or DISCONNECT, leave message null, and null is
        // returned.
        switch(type){
            case MqttWireMessage.MESSAGE_TYPE_CONNECT: {
                message = MqttPushFactory.connect_creator.create(buffer);
                break;
            }
            case MqttWireMessage.MESSAGE_TYPE_CONNACK: {
                message = MqttPushFactory.connack_creator.create(buffer);
                break;
            }
            case MqttWireMessage.MESSAGE_TYPE_PINGREQ: {
                // Ping frames carry zero length, so nothing past the length field is read and the
                // shared instance is returned.
                message = MqttPingReq.instance;
                break;
            }
            case MqttWireMessage.MESSAGE_TYPE_EXPAND: {
                message = decodeExpand(buffer);
                break;
            }
            case MqttWireMessage.MESSAGE_TYPE_PINGRESP: {
                message = MqttPingResp.instance;
                break;
            }
            case MqttWireMessage.MESSAGE_TYPE_MONITOR: {
                message = new MqttPushMonitor(buffer);
                break;
            }
        }

        // For the ping singletons this stamp lands on a shared object, which is why their
        // getDecodeTime overrides ignore it.
        if (message != null) {
            message.setDecodeTime();
        }

        return message;
    }

    /**
     * 扩展消息解析：首字节为扩展类型，交由工厂创建
     */
    private static MqttWireMessage decodeExpand(ByteBuffer buffer) {
        // The first byte after the length field selects the subtype, and MqttPushFactory reads the
        // rest from the current position.
        byte ptype = buffer.get(); // 扩展消息
        return MqttPushFactory.create(ptype, buffer);
    }

  /*---------------------以下是变长长度的编解码------------------------*/

    // 用于长度编码
    public static byte[] encodeDataLen(long dataLength) {
        // 单个字节的低7位用于长度编码，每个字节的高位用于标识下一个字节是否用于长度编码
        // 换句话说，如果第八位是0，那么长度就用一个字节来编码，如果是1，那么长度就用下个字节编码表示
        // 如果下一个字节的第八位也是1，那么长度需要用下下个字节表示。换句话说，这个字节的最高位标识是否下个字节是长度域的一部分
        byte encodedByte[] = new byte[4];
        // Worked example for 321: the first digit is 321 % 128 = 65 with 2 left, so it becomes 65
        // | 0x80 = 0xC1; then 2 becomes 0x02, giving {0xC1, 0x02}. A length of zero still produces
        // one byte, 0x00.
        int lenByteCount = 0;
        // Four bytes cover lengths up to 268435455 (128^4 − 1). A larger value needs a fifth
        // digit, and writing it into the 4-byte array throws ArrayIndexOutOfBoundsException.
        do {
            lenByteCount += 1;
            byte digit = (byte)(dataLength % 0x80);
            dataLength /= 0x80;
            if (dataLength > 0) {
                digit = (byte)(digit | 0x80);
            }
            encodedByte[lenByteCount - 1] = digit;
        } while (dataLength > 0 && lenByteCount <= 4);

        byte[] lenByte = new byte[lenByteCount];
        System.arraycopy(encodedByte, 0, lenByte, 0, lenByteCount);

        return lenByte;
    }

    // 用于长度解码
    public static long decodeDataLen(ByteBuffer buffer) {
        // Decoding {0xC1, 0x02} adds 65 × 1 and then 2 × 128, giving 321. Bytes are read until one
        // has its high bit clear, with no cap on how many. A buffer that ends first throws
        // BufferUnderflowException.
        long length = 0;
        int multiplier = 1;
        byte digit = 0;
        do {
            digit = buffer.get();

            // 低7位用于编码长度值
            length += (digit & 0x7F) * multiplier;
            // 当不为0的时候，需要移位计算
            multiplier *= 0x80;

        } while ((digit & 0x80) != 0);

        return length;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

  /*---------------------以下是编解码相关的工具------------------------*/

    /**
     * 把字节转换成字符串
     * 0-1字节为内容长度、2-xx字节为内容
     */
    protected String byteToString(ByteBuffer buffer) {
        // An exhausted buffer returns null, so a trailing string that was never written decodes as
        // null. A string written from null by objectsToByte decodes as "".
        if (!buffer.hasRemaining()) {
            return null;
        }
        try {
            // The length is read as a signed short, so prefixes of 32768 or more read as negative
            // and are rejected by checkLength.
            int strLen = buffer.getShort();
            checkLength(buffer, strLen);
            byte[] digest = new byte[strLen];
            buffer.get(digest);
            return new String(digest, STRING_ENCODING);
        } catch (IOException ioe) {
            throw new MqttException(ioe);
        }
    }


    /**
     * 把扩展字节转换成字符串
     * 0-3字节为内容长度、4-xx字节为内容
     */
    protected String byteToStringEx(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            return null;
        }
        try {
            // Same as byteToString but with a 4-byte int length, matching stringToByteEx.
            int strLen = buffer.getInt();
            checkLength(buffer, strLen);
            byte[] digest = new byte[strLen];
            buffer.get(digest);
            return new String(digest, STRING_ENCODING);
        } catch (IOException ioe) {
            throw new MqttException(ioe);
        }
    }

    /**
     * 校验内容长度不超过缓冲区剩余数据
     */
    private static void checkLength(ByteBuffer buffer, int strLen) {
        // Runs before the array is allocated, so a negative or oversized length throws before any
        // bytes are taken.
        if (strLen < 0 || strLen > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    /**
     * 对对象进行序列化，可以是单个，也可以使一组
     * @param bases
     * @return
     */
    protected byte[] objectsToByte(Object... bases) {
        if (bases == null || bases.length == 0) {
            return EMPTY_BYTE;
        }

        // This first of two passes sizes the buffer and encodes each String once. It queues the
        // bytes in argument order so the second pass can poll them back in the same order.
        int size = 0;
        Queue<byte[]> strs = null;
        for (int i = 0, n = bases.length; i < n; ++i) {
            Object obj = bases[i];
            // Null becomes an empty string, which is written as a two-byte zero length.
            if (obj == null) {
                obj = "";
            }

            if (obj instanceof Byte) {
                size += 1;
            } else if (obj instanceof Short) {
                size += 2;
            } else if (obj instanceof Float || obj instanceof Integer) {
                size += 4;
            } else if (obj instanceof Double || obj instanceof Long) {
                size += 8;
            } else if (obj instanceof String) {
                byte[] digest;
                try {
                    digest = ((String)obj).getBytes(STRING_ENCODING);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                size += 2 + digest.length;
                if (strs == null) {
                    strs = new LinkedList<byte[]>();
                }
                strs.add(digest);
            } else if (obj instanceof byte[]) {
                // Raw byte arrays are copied as they are, with no length prefix, so the reader
                // must already know their size.
                size += ((byte[])obj).length;
            } else {
                // An unsupported type throws here, before any bytes are written.
                throw new IllegalArgumentException("unknow type : " + obj.getClass());
            }
        }

        // Example: objectsToByte(5L, "ab") sizes 8 + 2 + 2 = 12 bytes, written in ByteBuffer's
        // default big-endian order.
        ByteBuffer buffer = ByteBuffer.allocate(size);

        for (int i = 0, n = bases.length; i < n; ++i) {
            Object obj = bases[i];
            if (obj == null) {
                obj = "";
            }

            if (obj instanceof Byte) {
                buffer.put(((Byte)obj).byteValue());
            } else if (obj instanceof Short) {
                buffer.putShort(((Short)obj).shortValue());
            } else if (obj instanceof Integer) {
                buffer.putInt(((Integer)obj).intValue());
            } else if (obj instanceof Float) {
                buffer.putFloat(((Float)obj).floatValue());
            } else if (obj instanceof Long) {
                buffer.putLong(((Long) obj).longValue());
            } else if (obj instanceof Double) {
                buffer.putDouble(((Double)obj).doubleValue());
            } else if (obj instanceof String) {
                byte[] digest = strs.poll();
                // The prefix is a signed short, so a string over 32767 UTF-8 bytes is refused
                // here. Otherwise it would get a length that byteToString reads as negative.
                if (digest.length > Short.MAX_VALUE) {
                    throw new RuntimeException("发送字符串长度超过限制:" + Short.MAX_VALUE + " < " + digest.length + "@" + getClass().getSimpleName());
                }
                buffer.putShort((short)digest.length);
                buffer.put(digest);
            } else if (obj instanceof byte[]) {
                buffer.put((byte[])obj);
            }
        }

        ((Buffer) buffer).flip();
        return buffer.array();
    }


    /**
     * 把字符串转换成字节
     * 0-1字节为长度，2-xx字节为内容
     */
    protected byte[] stringToByte(String content) {
        // Unlike objectsToByte, a null here yields no bytes at all rather than a zero-length
        // prefix.
        if (content == null) {
            return EMPTY_BYTE;
        }

        byte[] data = null;
        try {
            data = content.getBytes(STRING_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteBuffer buffer = ByteBuffer.allocate(data.length + 2);
        // The cast keeps only the low 16 bits of the length.
        buffer.putShort((short)data.length);
        buffer.put(data);
        ((Buffer) buffer).flip();

        return buffer.array();
    }

    /**
     * 把字符串转换成字节
     * 0-3字节为长度，4-xx字节为内容
     */
    protected byte[] stringToByteEx(String content) {
        // Four-byte-length counterpart of stringToByte, read back by byteToStringEx. A null again
        // yields an empty array.
        if (content == null) {
            return EMPTY_BYTE;
        }

        byte[] data = null;
        try {
            data = content.getBytes(STRING_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteBuffer buffer = ByteBuffer.allocate(data.length + 4);
        buffer.putInt(data.length);
        buffer.put(data);
        ((Buffer) buffer).flip();

        return buffer.array();
    }

    /**
     * 编码可变头
     */
    protected abstract byte[] encodeVariableHeader();

    /**
     * 编码payload
     */
    protected abstract byte[] encodePayload();

  /*---------------------以下是debug使用------------------------*/

    @Override
    public String toString(){
        return new StringBuilder("IMMessage")
            .append("[type=").append(typeStr()).append("]").toString();
    }

    // 消息解码时的系统时间，毫秒
    protected long decodeTime;

    public long getDecodeTime() {
        return decodeTime;
    }

    /**
     * decode calls this on every message it returns.
     */
    public void setDecodeTime() {
        this.decodeTime = System.currentTimeMillis();
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    protected String traceId;

}
