/*
 * Contract between the upload screen and its presenter: the view reports results and shows the
 * install prompt, and the presenter uploads content and checks for or starts an app update.
 */
package com.valbevel.idss.authidentity.upload;

import com.valbevel.idss.comm.MvpPresenter;
import com.valbevel.idss.comm.MvpView;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;

/**
 * UploadContract:上传界面契约
 */
public interface UploadContract {

    interface View extends MvpView {
        void notifyVerifyResult(boolean isSuccess);

        void showInstallDialog(boolean isForced);
    }

    interface Presenter extends MvpPresenter<UploadContract.View> {
        void upload(MsgContent mMsgContent);

        boolean checkIsNeedToInstall();

        void installNewVersion();
    }
}
