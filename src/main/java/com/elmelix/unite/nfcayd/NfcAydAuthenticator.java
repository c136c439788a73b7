/*
 * Lifecycle hooks a host screen calls so an NFC identity-card read can run, plus the callbacks
 * that report the read's outcome.
 */
package com.elmelix.unite.nfcayd;

import android.content.Intent;

import com.drarito.IdReader.domain.IdCard;

public interface NfcAydAuthenticator {

    interface Callback {

        void onNfcNetWorkError();

        void onNfcNotReady();

        void onNfcUnKnownError();

        void onCardDisconnect();

        void onNfcSuccess(IdCard idCard, String token);
    }

    void onViewVisible();

    void onViewInvisible();

    void onViewDestroy();

    void onReady(Intent intent);

}
