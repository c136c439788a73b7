/*
 * Requests an AnYiDi check of a scanned code for a waybill as an Observable.
 */
package com.valbevel.idss.authidentity.anyidi;

import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;

import rx.Observable;

public interface AnYiDiModel {

    Observable<AnyidiResponse> requestAnYiDiScan(String farLink, String waybillNo);
}
