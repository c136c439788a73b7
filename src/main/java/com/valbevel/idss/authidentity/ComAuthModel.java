/*
 * Network-facing source for the two verifications, each returned as an RxJava Observable for the
 * presenter to subscribe to.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.businesssupport.api.response.MonthlyResponse;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;

import rx.Observable;

public interface ComAuthModel {

    /**
     * 验证单号：月结客户
     *
     * @param monthlyNum
     * @return
     */
    Observable<MonthlyResponse> verifyMonthlyPayClient(String monthlyNum);

    /**
     * 验证单号：手机号验证（保密协议）
     *
     * @param pickupMobile
     * @return
     */

    Observable<ResponseDto> verifyCardNo(String pickupMobile);
}
