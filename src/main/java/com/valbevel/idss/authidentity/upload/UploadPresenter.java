/*
 * Presenter for the upload screen. upload delegates to the model. The update check reads a pending
 * version code and a forced flag from shared preferences and looks for a downloaded APK named
 * after that code. An APK is accepted only if its package name matches this app and its signatures
 * equal the installed ones; the view's install dialog is then shown, and installNewVersion repeats
 * the file check before launching the system installer. A pending version whose file is missing or
 * rejected is removed from preferences.
 */
package com.valbevel.idss.authidentity.upload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.MsgContent;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.AppUtils;

import java.io.File;
import java.util.Arrays;

import rx.subscriptions.CompositeSubscription;

public class UploadPresenter implements UploadContract.Presenter {

    private CompositeSubscription subscription = new CompositeSubscription();
    private UploadContract.View mView;
    private UploadModel uploadModel = new UploadModelImpl();

    public UploadPresenter(UploadContract.View view) {
        attachView(view);
    }


    @Override
    public void attachView(UploadContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        subscription.unsubscribe();
        subscription.clear();
        mView = null;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    @Override
    public void upload(MsgContent mIdssData) {
        uploadModel.upload(mIdssData);
    }

    @Override
    public boolean checkIsNeedToInstall() {
        int versionCode = SharedPreferencesUtil.getInt(AppContext.getAppContext(), "updateAppVersionCode");
        boolean isForced = SharedPreferencesUtil.getBoolean(AppContext.getAppContext(), "updateAppIsForced");
        // A stored code of -99999 means no pending update, so no file check is made.
        if (-99999 == versionCode) {
            return false;
        }
        //安装更新
        if (AppUtils.getVersionCode(AppContext.getAppContext()) < versionCode) {
            // Runs only when the pending code is higher than the running version. For example,
            // running 120 with 121 pending looks for /sdcard/idss/.app/121.apk.
            File apkFile = getDownloadApkFile(versionCode);
            if (apkFile.exists() && isSignedAsInstalledApp(apkFile)) {
                mView.showInstallDialog(isForced);
                //true代表正等待安装
                return true;
            } else {
                // A missing or rejected APK removes the pending code, so the next check returns
                // false early; the forced flag is left as it is.
                SharedPreferencesUtil.removeInt(AppContext.getAppContext(), "updateAppVersionCode");
            }
        }
        return false;
    }

    @Override
    public void installNewVersion() {
        int newVersionCode = SharedPreferencesUtil.getInt(AppContext.getAppContext(), "updateAppVersionCode");
        File apkFile = getDownloadApkFile(newVersionCode);
        // The file is checked again because it may have been removed or replaced between the
        // prompt and the tap. If the check fails, the view shows the file-deleted toast.
        if (apkFile.exists() && isSignedAsInstalledApp(apkFile)) {
            Intent intent = new Intent();
            // NEW_TASK is required because the installer is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);//"android.intent.action.VIEW"
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            AppContext.getAppContext().startActivity(intent);
        } else {
            mView.showToastLong(AppContext.getAppContext().getString(R.string.identity_apk_deleted_tip));
        }
    }

    /**
     * Returns false when the archive cannot be parsed, names another package, carries no
     * signatures, or the package lookup fails. Otherwise it compares the archive's signature array
     * with the installed package's signatures element by element, in order.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        Context context = AppContext.getAppContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private File getDownloadApkFile(int versionCode) {
        // The file name is the version code alone, so 121 gives 121.apk under the fixed download
        // directory.
        String newApkFileName = String.format("%s.apk", versionCode);
        String loadDirPath = "/sdcard/idss/.app/";
        final String url = loadDirPath + newApkFileName;
        return new File(url);
    }
}
