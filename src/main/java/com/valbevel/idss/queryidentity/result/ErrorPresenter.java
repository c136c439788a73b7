/*
 * Runs the waybill lookup for the error screen and sends the result back to the attached view.
 * query shows a progress view and subscribes to SgsApi.query. On a result or an error, and only
 * while a view is attached, it dismisses the progress view and calls onSuccess or onFail. The view
 * given to the constructor can be swapped by attachView or cleared by detachView; after that,
 * results are dropped.
 */
package com.valbevel.idss.queryidentity.result;

import com.valbevel.idss.comm.businesssupport.api.SgsApi;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.queryidentity.MvpContract;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.R;

import rx.Observer;

public class ErrorPresenter implements MvpContract.Presenter {
    private MvpContract.View mView;

    public ErrorPresenter(MvpContract.View view) {
        mView = view;
    }

    @Override
    public void attachView(MvpContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    @Override
    public void query(String waybillNo) {
        // The progress view is shown before subscribing. It is dismissed only from onNext or
        // onError, and only if a view is still attached.
        mView.showProgressView(AppContext.getAppContext().getString(R.string.querying));
        SgsApi.query(waybillNo).subscribe(
                new Observer<PickupOrderInfoRespBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            // The throwable's message is parsed as JSON into SgsErrorMessage, and
                            // its error code is what onFail receives.
                            SgsErrorMessage errorMessage = GsonUtils.json2Bean(
                                    e.getMessage(), SgsErrorMessage.class);
                            mView.onFail(errorMessage.getErrorCode());
                            mView.dismissProgressView();
                        }
                        // The error is logged whether or not a view is attached.
                        IDssLogUtils.e(e, "关键错误==>Fail to query identify information from server");

                    }

                    @Override
                    public void onNext(PickupOrderInfoRespBean result) {
                        if (isViewAttached()) {
                            mView.dismissProgressView();
                            mView.onSuccess(result);
                        }
                    }
                }
        );
    }

    /**
     * This three-argument overload does nothing in this presenter.
     */
    @Override
    public void query(String waybillNo, QueryType queryType, String deliverMobile) {

    }

}
