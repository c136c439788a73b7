/*
 * Holds the result of one channel request. success carries the message id and result; error
 * carries only the NetworkError, with id 0 and no result. Priority and tag are mutable extras set
 * after creation.
 */
package com.sf.network.tcp.response;

import com.sf.network.tcp.error.NetworkError;

/**
 * 通道收到的应答：成功时带解码后的消息，失败时带异常
 */
public class CResponse<T> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    public final T result;

    public final NetworkError error;

    private final long messageId;

    /**
     * Stored as a Priority ordinal, so NORMAL gives 1; setPriority accepts any int without
     * checking it.
     */
    private int priority = Priority.NORMAL.ordinal();

    private String tag = "";

    private CResponse(long messageId, T result, NetworkError error) {
        this.messageId = messageId;
        this.result = result;
        this.error = error;
    }

    public static <T> CResponse<T> success(long messageId, T result, Object extra) {
        return new CResponse<T>(messageId, result, null);
    }

    public static <T> CResponse<T> error(NetworkError error) {
        return new CResponse<T>(0, null, error);
    }

    /**
     * Success is judged only by the absence of an error, so a success with a null result still
     * counts.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
