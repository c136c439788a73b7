/*
 * Passes the AnYiDi scan request straight to IdssApi.anyidiScan, adding nothing of its own.
 */
package com.valbevel.idss.authidentity.anyidi;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;

import rx.Observable;

public class AnYiDiModelImpl implements AnYiDiModel {

    @Override
    public Observable<AnyidiResponse> requestAnYiDiScan(String farLink, String waybillNo) {
        return IdssApi.anyidiScan(farLink, waybillNo);
    }
}
