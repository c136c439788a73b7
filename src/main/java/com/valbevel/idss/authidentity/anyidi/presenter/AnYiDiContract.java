/*
 * Defines the MVP contract for scanning a QR code: the presenter checks and dedupes a scanned
 * value, then calls the view's showScanResult with one of the two result codes below, and reports
 * a server request's outcome through the error or success callback.
 */
package com.valbevel.idss.authidentity.anyidi.presenter;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;

public interface AnYiDiContract {

    int SCAN_RESULT_QR_CODE = 1;

    /**
     * Passed with a null value when the same code is scanned twice in a row.
     */
    int SCAN_RESULT_REPEAT = 2;

    /**
     * View层接口
     */
    interface View extends MvpView {

        void showScanResult(int result, String codeValue);

        void requestAnYiDiScanError(String msg);

        void requestAnYiDiScanSucc(AnyidiResponse response);
    }

    /**
     * Presenter层接口
     */
    interface Presenter extends MvpPresenter<View> {

        boolean isVaildQrCode(String code);

        void handleResull(String code);

        void clearCodeRecord();

        /**
         * 判断证件姓名和当前操作人姓名是否相同
         *
         * @param operatorPeople
         * @param identityCardNum
         * @param identityCardName
         */
        void checkNameEqualAndInsert(String operatorPeople, String identityCardNum, String identityCardName);

        void requestAnYiDiScan(String result, String waybillNo);
    }

}
