/*
 * startVerify passes the name and number straight to IdssApi.scatterClient. initIdInfo copies an
 * IdCardInfo field by field into a new IdInfo, mapping nation to minorities and splitting the
 * validity period into start and end.
 */
package com.valbevel.idss.authidentity.scatter;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.realm.IdInfo;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;

import rx.Observable;

public class AuthScatterModelImpl implements AuthScatterModel {

    @Override
    public Observable<ResponseDto> startVerify(String name, String number) {
        return IdssApi.scatterClient(name, number);
    }

    @Override
    public IdInfo initIdInfo(IdCardInfo idCardInfo) {

        // A null card yields null, so callers must check the result before using it.
        if (idCardInfo == null) {
            return null;
        }

        IdInfo idInfo = new IdInfo();
        idInfo.setName(idCardInfo.getName());
        idInfo.setSex(idCardInfo.getSex());

        idInfo.setMinorities(idCardInfo.getNation());
        idInfo.setDateBirth(idCardInfo.getBirthDay());

        idInfo.setAddress(idCardInfo.getAddress());

        idInfo.setIdNo(idCardInfo.getNumber());

        idInfo.setIssuingAuthority(idCardInfo.getAuthority());

        // Both dates default to empty strings and stay so unless the period splits into at least
        // two parts.
        idInfo.setStartDt("");
        idInfo.setEndTt("");
        if (!StringUtils.isEmpty(idCardInfo.getValidPeriod())) {
            if (idCardInfo.getValidPeriod().contains("-")) {
                // Example: "A-B" gives start "A" and end "B", and any parts after the second are
                // ignored; "A-" splits into one part because trailing empty strings are dropped,
                // so both dates stay empty.
                String[] strs = idCardInfo.getValidPeriod().split("-");
                if (strs.length >= 2) {
                    idInfo.setStartDt(strs[0]);
                    idInfo.setEndTt(strs[1]);
                }
            }
        }

        return idInfo;
    }


}
