/*
 * Contract between the query input screen and its presenter: the presenter runs a query, and the
 * view gets back result data, a server error code, or an unknown-error signal.
 */
package com.valbevel.idss.queryidentity;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;

public interface MvpContract {

    interface View extends MvpView {


        void onSuccess(QueryResponse.QueryData data);

        void onSuccess(PickupOrderInfoRespBean bean);

        /**
         * Receives the server's error code string as returned in the response.
         */
        void onFail(String errCode);

        void onUnknownError();

    }

    interface Presenter extends MvpPresenter<View> {

        void query(String employeeNumber, QueryType type, String input);

        void query(String pickUpCode);

    }
}
