/*
 * Base for the app's MVP screens. onCreate registers the activity with ActivityManager, locks
 * portrait orientation, then calls the three subclass hooks in a fixed order; onDestroy
 * unregisters it. The progress and toast methods implement view callbacks declared by the parent,
 * so a presenter can drive feedback on this screen.
 */
package com.valbevel.idss.comm.combusiness.view;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valbevel.idss.comm.MvpActivity;
import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.combusiness.tools.ActivityManager;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;
import com.valbevel.idss.comm.combusiness.tools.ToastUtils;

/**
 * 说明：创建activity的基类继承
 */
public abstract class BaseActivity<T extends MvpPresenter> extends MvpActivity<T> {

    /**
     * Created on the first showProgressView call and reused afterwards, so its message is set only
     * at that first creation.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the manager holds the activity only while it
        // is alive.
        ActivityManager.getInstance().addActivity(this);
        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 初始化数据
        initData();
        // 初始化view和控件
        intiViewAndListener(savedInstanceState);
       // 初始化业务
        initBusiness();
    }

    /**
     * Runs last, after initData and intiViewAndListener, so it can rely on data and views being
     * ready.
     */
    protected abstract void initBusiness();
    protected abstract void initData();//初始化数据
    protected abstract void intiViewAndListener(Bundle savedInstanceState);//初始化界面以及注册监听事件

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 显示进度条
     */
    @Override
    public void showProgressView(String msg) {
        // If StringUtils reports msg as empty, the dialog is built without a message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            if (!StringUtils.isEmpty(msg)) {
                mProgressDialog.setMessage(msg);
            }
        }
        // Repeated requests while the dialog is visible do not show it a second time.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    @Override
    public void dismissProgressView() {
        // A call before any showProgressView does nothing because the dialog is still null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * short toastShow
     *
     * @param msg 显示的提示消息
     */
    @Override
    public void showToastShort(String msg) {
        // Uses this activity as the toast context.
        ToastUtils.showShort(this, msg);
    }

    /**
     * long toastShow
     *
     * @param msg 显示的提示消息
     */
    @Override
    public void showToastLong(String msg) {
        ToastUtils.showLong(this, msg);
    }

}
