/*
 * Implements the model by passing each verification straight to IdssApi: monthly numbers go to
 * monthlyPayClient and pickup mobiles to securityProtocol, with no caching or transformation here.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.MonthlyResponse;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;

import rx.Observable;

public class ComAuthModelImpl implements ComAuthModel {

    @Override
    public Observable<MonthlyResponse> verifyMonthlyPayClient(String monthlyNum) {
        return IdssApi.monthlyPayClient(monthlyNum);
    }

    @Override
    public Observable<ResponseDto> verifyCardNo(String pickupMobile) {
        return IdssApi.securityProtocol(pickupMobile);
    }
}
