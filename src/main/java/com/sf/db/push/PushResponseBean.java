/*
 * Serializable outcome of a push operation, holding a success flag, the operation type, a code and
 * an error message, so it can be sent as an intent extra.
 */
package com.sf.db.push;

import java.io.Serializable;

/**
 * 推送操作的结果，经广播 com_sf_tcp_push_response_action 的 extra "push_response" 交给应用。
 * type：0 标签，1 别名，2 开启，3 停止，5 申请 channelId
 */
public class PushResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private int type;

    private int code;

    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // code and errorMsg are read back only here within this class.
        return "PushResponseBean[type=" + type + ", success=" + success + ", code=" + code + ", errorMsg=" + errorMsg + "]";
    }
}
