/*
 * Defines the MVP contract for identity verification screens. The presenter reads and writes
 * deliverer records, encrypts card data, checks card numbers and names, and starts verification.
 * The view receives results through onAuthSuccess, onAuthFail or onCardNumberError, and is told to
 * move on to NFC reading, upload or box opening.
 */
package com.valbevel.idss.authidentity.scatter;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.DeliverMsgDto;
import com.valbevel.idss.comm.nfcnew.IdCardInfo;

import exocr.exocrengine.EXIDCardResult;

public interface AuthScatterContract {

    interface View extends MvpView {
        void onIdentityTypeSelected(int type);

        void onAuthSuccess(String name, String number);

        void onCardNumberError(String message);

        void onAuthFail(String message);

        void gotoNFCIDIdentity();

        void onGatherMethodChanged(boolean nfc);

        void toUpload();

        void toOpenBox();

        void getIDCacheSuccess(String name, String number);
    }

    interface Presenter extends MvpPresenter<View> {
        DeliverMsgDto queryDeliverMsgById(String emuId);

        void insertDeliverMsg(DeliverMsgDto deliverMsgDto);

        void updateDeliverMsg(DeliverMsgDto deliverMsgDto);


        String encryptIdInfo(IdCardInfo idCardInfo);

        /**
         * Takes an IdentityType, while the view's onIdentityTypeSelected works with a plain int.
         */
        void startVerify(String name, String number, IdentityType type);

        /**
         * Takes only the number, unlike isSelfIdCardVerify, which also takes the operator name and
         * a DataStrongPool card.
         */
        boolean isValidResidentIdCard(String identityCardNum);

        /**
         * 判断证件姓名和当前操作人姓名是否相同
         *
         * @param operatorPeople
         * @param identityCardNum
         * @param card
         * @return
         */
        boolean isSelfIdCardVerify(String operatorPeople, String identityCardNum, DataStrongPool.IdssData card);


        /**
         * 生成TabVerifyType
         */
        String getVerifyType(IdCardInfo idCardInfo, EXIDCardResult exIDCardResult, String stationNum, String deliverPhone);


        /**
         * 自动填充证件号
         *
         * @param operatorPeople
         * @param identityCardNum
         * @param identityCardName
         */
        DeliverMsgDto autoFillCardNo(String operatorPeople, String identityCardNum, String identityCardName);

        /**
         * 判断证件姓名和当前操作人姓名是否相同
         *  @param operatorPeople
         * @param identityCardNum
         * @param identityCardName
         */
        void checkNameEqualAndInsert(String operatorPeople, String identityCardNum, String identityCardName);

        void gotoCacheIDIdentity(String bizUKey);
    }


}
