/*
 * Drives the QR-code scan screen: attachView stores the view, handleResull filters a scanned code
 * against the last accepted one, and requestAnYiDiScan sends a scan with its waybill number
 * through the model, showing a progress view while the request is pending. Each request's
 * subscription is held in one composite, so detachView can cancel them all and drop the view.
 * Callbacks check isViewAttached first, so results that arrive after detach are only logged.
 * checkNameEqualAndInsert stores an authenticated deliverer through a second model when the card
 * name and operator name match.
 */
package com.valbevel.idss.authidentity.anyidi.presenter;

import com.valbevel.idss.authidentity.AuthedDeliverModel;
import com.valbevel.idss.authidentity.AuthedDeliverModelImpl;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.authidentity.anyidi.AnYiDiModel;
import com.valbevel.idss.authidentity.anyidi.AnYiDiModelImpl;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import static com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiContract.SCAN_RESULT_QR_CODE;
import static com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiContract.SCAN_RESULT_REPEAT;

/**
 * 安亿迪数字证书 扫一扫 功能对应的Presenter
 */

public class AnYiDiScanPresenter implements AnYiDiContract.Presenter {

    private AnYiDiContract.View view;
    private AnYiDiModel model = new AnYiDiModelImpl();
    private AuthedDeliverModel authedDeliverModel = new AuthedDeliverModelImpl();

    /**
     * Holds at most the last accepted code, because handleResull clears it before adding; only an
     * immediate repeat of the same code counts as a duplicate.
     */
    private List<String> validCodes = new ArrayList<>();

    private CompositeSubscription subscription = new CompositeSubscription();

    @Override
    public void handleResull(String code) {
        // Example: scanning A then A gives QR_CODE then REPEAT; scanning A, B, A gives QR_CODE
        // each time, since B replaced A.
        if (!validCodes.contains(code)) {
            validCodes.clear();
            validCodes.add(code);
            view.showScanResult(AnYiDiContract.SCAN_RESULT_QR_CODE, code);
        } else {
            view.showScanResult(AnYiDiContract.SCAN_RESULT_REPEAT, null);
        }
    }

    @Override
    public void clearCodeRecord() {
        // Lets the same code be accepted again on the next scan.
        validCodes.clear();
    }

    @Override
    public void checkNameEqualAndInsert(String operatorPeople, String identityCardNum, String identityCardName) {
        // Nothing is stored unless all three values are non-empty.
        if (!(StringUtils.isEmpty(identityCardName) || StringUtils.isEmpty(operatorPeople) || StringUtils.isEmpty(identityCardNum))) {
            String idCardName = StringUtils.delSpace(identityCardName);

            String peopleName = StringUtils.delSpace(operatorPeople);
            String cardNumber = StringUtils.delSpace(identityCardNum);

            // Both the comparison and the insert use the delSpace results rather than the raw
            // arguments.
            if (idCardName.equals(peopleName)) {
                authedDeliverModel.insertAuthedDeliver(peopleName, cardNumber);
            }
        }
    }

    @Override
    public void requestAnYiDiScan(final String result, final String waybillNo) {
        if (isViewAttached()) {
            view.showProgressView(AppContext.getAppContext().getString(R.string.identity_scaning));
        }
        // Adding to the composite lets detachView cancel a request that is still in flight.
        subscription.add(model.requestAnYiDiScan(result, waybillNo).subscribe(new Subscriber<AnyidiResponse>() {
            @Override
            public void onCompleted() {
                if (isViewAttached()) {
                    view.dismissProgressView();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    view.dismissProgressView();
                    view.requestAnYiDiScanError(e.getMessage());
                }

                // Logged even when no view is attached, so failures after detach still leave a
                // trace.
                IDssLogUtils.e("关键错误==>Error when auth anyidi: result=%s, waybillNo=%s,error=%s", result, waybillNo, e);
            }

            @Override
            public void onNext(AnyidiResponse anyidiResponse) {
                if (isViewAttached()) {
                    view.dismissProgressView();
                    view.requestAnYiDiScanSucc(anyidiResponse);
                }

                IDssLogUtils.d("anyidiResponse = %s", anyidiResponse);
            }
        }));
    }

    @Override
    public boolean isVaildQrCode(String code) {
        return StringUtils.isAnYiDiCode(code);
    }

    @Override
    public void attachView(AnYiDiContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Cancels pending requests first, so their callbacks cannot reach a view that is being
        // released.
        subscription.unsubscribe();
        subscription.clear();
        view = null;
    }

    @Override
    public boolean isViewAttached() {
        return (view != null);
    }
}
