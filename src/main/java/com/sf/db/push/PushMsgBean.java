/*
 * Serializable push message holding an id, a source, a one-byte message type and text content, so
 * the whole object can travel as an intent extra.
 */
package com.sf.db.push;

import java.io.Serializable;

/**
 * 收到的推送消息，经广播 com_sf_tcp_push_action 的 extra "result" 交给应用
 */
public class PushMsgBean implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private long messageId;

    private int source;

    private byte messageType;

    private String content;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints every field, including the full content text.
        return "PushMsgBean[messageId=" + messageId + ", source=" + source + ", messageType=" + messageType
                + ", content=" + content + "]";
    }
}
