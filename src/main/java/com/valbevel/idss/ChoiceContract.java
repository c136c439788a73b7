/*
 * Defines the contract between the choice screen and its presenter: the presenter handles NFC flag
 * setup, user name storage, update install checks and the authentication cache lookup, then calls
 * back into the view.
 */
package com.valbevel.idss;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;

public interface ChoiceContract {

    public interface Presenter extends MvpPresenter<View> {
        void addDataToEmuDto(EmuDto emuDto, boolean needAddLocation);

        /**
         * In ChoicePresenter the flag means batch pickup, which limits the local cache lookup to
         * records since the start of today.
         */
        void checkIsHasAuthCache(DataStrongPool.IdssData idssData, boolean z);

        boolean checkIsNeedToInstall();

        void initAydNfcFlag(String str, boolean z);

        void installNewVersion();

        boolean isNeedOpenAydNfc(String str);

        void updateUserName(String str);
    }

    public interface View extends MvpView {
        void gotoCacheConfirmPage();

        /**
         * The flag tells the dialog whether the update is forced.
         */
        void showInstallDialog(boolean z);
    }
}
