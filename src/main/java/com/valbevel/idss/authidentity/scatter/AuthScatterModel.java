/*
 * Declares the data layer for verification: an Observable request that checks a name and number,
 * and a conversion from card-reader data to the stored IdInfo form.
 */
package com.valbevel.idss.authidentity.scatter;

import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.realm.IdInfo;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;

import rx.Observable;

public interface AuthScatterModel {

    Observable<ResponseDto> startVerify(String name, String number);

    /**
     * IdCardInfo转换为IdInfo
     * @param cardInfo
     * @return
     */
    IdInfo initIdInfo(IdCardInfo cardInfo);
}
