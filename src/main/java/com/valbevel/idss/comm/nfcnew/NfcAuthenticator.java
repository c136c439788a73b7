/*
 * The implementation enables tag dispatch in onViewVisible, disables it in onViewInvisible and
 * reads a card for each intent passed to onReady, reporting the outcome through Callback.
 */
package com.valbevel.idss.comm.nfcnew;

import android.content.Intent;

/**
 * NFC读身份证，跟随宿主Activity的生命周期；宿主Activity需实现Callback
 */
public interface NfcAuthenticator {

    void onViewVisible();

    void onViewInvisible();

    void onViewDestroy();

    /**
     * 系统分发的NFC Intent
     */
    void onReady(Intent intent);

    interface Callback {
        void onNfcServerError();

        void onNfcFail();

        void onNfcSuccess(IdCardInfo idCardInfo, String token);

        void onNfcNotReady();
    }
}
