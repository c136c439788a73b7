package com.valbevel.idss.comm;

/**
 * 说明：MVP 中 View 层的公共接口，BaseActivity 实现，presenter 通过它回调界面
 */
public interface MvpView {

    void showProgressView(String msg);

    void dismissProgressView();

    void showToastShort(String msg);

    void showToastLong(String msg);
}
