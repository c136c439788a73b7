package com.valbevel.idss.comm;

/**
 * 说明：MVP 中 Presenter 层的公共接口；MvpActivity 在 onCreate 中 attachView，在 onDestroy 中 detachView
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

    boolean isViewAttached();
}
