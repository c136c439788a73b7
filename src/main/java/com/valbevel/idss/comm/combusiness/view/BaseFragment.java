/*
 * Base fragment that keeps its host activity and offers simple stack navigation. startFragment
 * hides this fragment and adds the new one over the window content with a back-stack entry; onBack
 * pops that entry.
 */
package com.valbevel.idss.comm.combusiness.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.valbevel.idss.comm.MvpFragment;
import com.valbevel.idss.comm.MvpPresenter;

/**
 * 说明：创建fragment的基类继承
 */
public abstract class BaseFragment<T extends MvpPresenter> extends MvpFragment<T> {

    protected Activity mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only once the fragment is attached.
        mContext = activity;
    }

    public void startFragment(Fragment fragment) {
        // With a null tag, both the fragment and its back-stack entry are unnamed.
        startFragment(fragment, null);
    }

    public void startFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransacion = getFragmentManager()
                .beginTransaction();
        fragmentTransacion.hide(this);
        fragmentTransacion.add(android.R.id.content, fragment, tag);
        fragmentTransacion.addToBackStack(tag);
        // Lets the commit go through even after the host state was saved; the change may then be
        // lost on restore.
        fragmentTransacion.commitAllowingStateLoss();
    }

    public void onBack() {
        getFragmentManager().popBackStack();
    }


}
