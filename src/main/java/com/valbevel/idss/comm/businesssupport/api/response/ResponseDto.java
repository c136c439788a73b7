package com.valbevel.idss.comm.businesssupport.api.response;

/**
 * IDSS接口的通用响应：result "1" 成功，"2" 服务端拒绝（msg 为原因，errCode 为错误码）
 */
public class ResponseDto {
    private String result;
    private String msg;
    private String errCode;

    public boolean isSuccess() {
        return "1".equals(result);
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrCode() {
        return errCode;
    }

    @Override
    public String toString() {
        return "ResponseDto{" +
                "result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", errCode='" + errCode + '\'' +
                '}';
    }
}
