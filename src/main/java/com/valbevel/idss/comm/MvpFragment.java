package com.valbevel.idss.comm;

import android.support.v4.app.Fragment;

/**
 * 说明：MVP 的 fragment 基类（BaseFragment 的父类）；只有未被使用的 BaseFragment 继承它
 */
public abstract class MvpFragment<T extends MvpPresenter> extends Fragment {
}
