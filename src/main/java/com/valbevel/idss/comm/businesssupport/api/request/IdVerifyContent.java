package com.valbevel.idss.comm.businesssupport.api.request;

import com.valbevel.idss.comm.businesssupport.api.MsgContent;

/**
 * Description: 验证请求内容（月结客户、散件、免填单协议客户），checkType 区分验证种类 <br>
 */
public class IdVerifyContent implements MsgContent {
    private String checkType;
    private String customerAccount;
    private String orderNo;

    private IdVerifyContent(String checkType, String customerAccount, String orderNo) {
        this.checkType = checkType;
        this.customerAccount = customerAccount;
        this.orderNo = orderNo;
    }

    public static IdVerifyContent monthlyPay(String card) {
        return new IdVerifyContent("monthlyPay", card, null);
    }

    public static IdVerifyContent scatterClient(String customerAccount, String orderNo) {
        return new IdVerifyContent("scatterClient", customerAccount, orderNo);
    }

    public static IdVerifyContent securityClient(String orderNo) {
        return new IdVerifyContent("securityClient", null, orderNo);
    }
}
