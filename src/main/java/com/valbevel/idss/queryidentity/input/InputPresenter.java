/*
 * Runs identity queries for InputActivity through IdssApi and routes the outcome back to the view.
 * A progress view is shown before the request. A response is checked for success and forwarded
 * either as data or as an error code, while a thrown error becomes onUnknownError. The callbacks
 * touch the view only while it is attached.
 */
package com.valbevel.idss.queryidentity.input;

import com.valbevel.idss.comm.businesssupport.api.IdssApi;
import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.queryidentity.MvpContract;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.R;

import rx.Observer;

public class InputPresenter implements MvpContract.Presenter {

    private MvpContract.View mView;

    /**
     * The view is attached at construction, so isViewAttached returns true until detachView runs.
     */
    public InputPresenter(MvpContract.View view) {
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
    public void query(String employeeNumber, final QueryType queryType, String input) {
        mView.showProgressView(AppContext.getAppContext().getString(R.string.querying));
        // requestId turns the enum into the server's type code; for example, MONTHLY_PAY sends
        // "3".
        IdssApi.query(employeeNumber, queryType.requestId, input).subscribe(new Observer<QueryResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    mView.onUnknownError();
                    mView.dismissProgressView();
                }
                IDssLogUtils.e(e, "关键错误==>Fail to query identify information from server");
            }

            @Override
            public void onNext(QueryResponse response) {
                // If the view detached in the meantime, the response is dropped, including
                // dismissing the progress view.
                if (isViewAttached()) {
                    mView.dismissProgressView();
                    if (response.isSuccess()) {
                        mView.onSuccess(response.getQueryData());
                    } else {
                        mView.onFail(response.getErrCode());
                    }
                }
            }
        });
    }

    @Override
    public void query(String pickUpCode) {
    }
}
