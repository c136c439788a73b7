package com.valbevel.idss.comm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 说明：MVP 的 activity 基类。onCreate 先设置布局，再创建 presenter 并绑定 view，
 * 所以子类（BaseActivity）在 super.onCreate 之后就可以使用 mPresenter 和 findViewById。
 */
public abstract class MvpActivity<T extends MvpPresenter> extends AppCompatActivity implements MvpView {

    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mPresenter = createPresenter();
        // Screens without a presenter return null.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 布局资源 id
     */
    public abstract int getLayoutResId();

    /**
     * 创建 presenter，可以返回 null
     */
    public abstract T createPresenter();
}
