/*
 * A started, unbound service that runs one check-and-download cycle for each start request that
 * carries a token, and records progress as a status in the shared UpdateDataCache. Status 100
 * marks a check in progress, 101 a successful finish, and 0 idle or failed. onStartCommand starts
 * no new check while the status is 100. checkUpdate sets the status to 100, asks AppUpdateModel
 * for the server version, then either downloads the apk or finishes. The check and download
 * callbacks end through exitWithResult, which writes the final status and calls stopSelf. A
 * finished download records the version code and force flag in shared preferences, which the next
 * checkIsNeedToDownload reads.
 */
package com.valbevel.idss.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valbevel.idss.comm.combusiness.tools.FileUtils;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.UpdateDataCache;
import com.valbevel.idss.comm.businesssupport.UpdateDataCache.UpdateAppData;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.AppUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.io.File;

import rx.Subscriber;

public class CheckUpdateService extends Service {

    /**
     * The key for the token both inside the start bundle and in shared preferences.
     */
    public static final String HEAD_TOKEN = "token";
    /**
     * The Intent extra holding the Bundle with the token. A start without it does nothing.
     */
    public static final String CHECK_UPDATE_BUNDLE = "checkUpdateBundle";
    private AppUpdateModel appUpdateModel = new AppUpdateModelImpl();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The status is reset to idle on creation, so a 100 left in the cache from an earlier
        // instance cannot block the first check.
        UpdateDataCache.getInstance().setUpdateData(new UpdateAppData(0));
        IDssLogUtils.d("关键步骤==>检查更新：checkUpdateService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateAppData updateAppData = UpdateDataCache.getInstance().getUpdateData();
        IDssLogUtils.d("关键步骤==>检查更新：onDestroy：" +
                "updateAppData = " + updateAppData + "，UpdateServiceStatus = "
                + (updateAppData != null ? updateAppData.getUpdateServiceStatus() : "null"));
        // Only an in-progress status is reset to 0. The 101 or 0 written by exitWithResult is
        // kept.
        if (updateAppData != null && 100 == updateAppData.getUpdateServiceStatus()) {
            UpdateDataCache.getInstance().setUpdateData(new UpdateAppData(0));
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        IDssLogUtils.d("关键步骤==>检查更新：checkUpdateService onStart");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(CHECK_UPDATE_BUNDLE)) {
            UpdateAppData updateAppData = UpdateDataCache.getInstance().getUpdateData();
            String token = getTokenFromBundle(intent.getBundleExtra(CHECK_UPDATE_BUNDLE));
            if (StringUtils.isEmpty(token)) {
                IDssLogUtils.d("关键步骤==>检查更新：onStartCommand：" + " token is null, so return!");
                return super.onStartCommand(intent, flags, startId);
            }
            // The token is saved before the busy check, so a start that arrives during a running
            // check still stores the newer token.
            SharedPreferencesUtil.putString(AppContext.getAppContext(), HEAD_TOKEN, token);
            IDssLogUtils.d("关键步骤==>检查更新：onStartCommand：updateAppData = " + updateAppData
                    + "，UpdateServiceStatus = " + (updateAppData != null ? updateAppData.getUpdateServiceStatus() : "null"));
            // A null record or any status other than 100 lets a check run. checkUpdate reads and
            // validates the token from the intent again.
            if (updateAppData == null || 100 != updateAppData.getUpdateServiceStatus()) {
                // 不在检查更新过程中
                checkUpdate(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkUpdate(Intent checkUpdateIntent) {
        //不在检查状态中，检查更新 appUpdateModel.checkAppVersion
        if (checkUpdateIntent == null || !checkUpdateIntent.hasExtra(CHECK_UPDATE_BUNDLE)) {
            return;
        }
        // Exceptions thrown while setting up the request are logged and not rethrown.
        try {
            String token = getTokenFromBundle(checkUpdateIntent.getBundleExtra(CHECK_UPDATE_BUNDLE));
            if (StringUtils.isEmpty(token)) {
                IDssLogUtils.d("关键步骤==>检查更新：CheckUpdate token is null，so return!");
                return;
            }
            // The service is marked busy before the request, so later starts skip checkUpdate
            // until exitWithResult changes the status.
            UpdateDataCache.getInstance().setUpdateData(new UpdateAppData(100));
            // The installed version code is sent to the server for comparison.
            int versionCode = AppUtils.getVersionCode(AppContext.getAppContext());
            appUpdateModel.checkAppVersion(versionCode, token).subscribe(new Subscriber<UpdateObjBean>() {
                @Override
                public void onCompleted() {
                    //NOOP
                }

                @Override
                public void onError(Throwable e) {
                    IDssLogUtils.e(e, "关键步骤==>检查更新:Error when checkAppVersion error:%s" + e);
                    exitWithResult(false);
                }

                @Override
                public void onNext(UpdateObjBean updateObjBean) {
                    // A null item from an empty response yields false here, and the cycle finishes
                    // as a success with status 101.
                    boolean isNeedToDownload = appUpdateModel.checkIsNeedToDownload(updateObjBean);
                    if (isNeedToDownload) {
                        downloadApk(updateObjBean);
                    } else {
                        IDssLogUtils.d("关键步骤==>检查更新:不需要下载，so return!");
                        exitWithResult(true);
                    }
                }
            });

        } catch (Exception e) {
            IDssLogUtils.e(e, "关键步骤==>Check Update");
        }
    }

    private void downloadApk(final UpdateObjBean updateObjBean) {
        if (updateObjBean == null) {
            return;
        }
        //delete existing version apk
        File versionApkFile = appUpdateModel.getVersionApkFile(updateObjBean.getVersionCode());
        if (versionApkFile != null) {
            FileUtils.delete(versionApkFile);
        }

        // The directory and name match getVersionApkFile, so the next check finds this file. For
        // example, version 42 saves to /sdcard/idss/.app/42.apk.
        appUpdateModel.downloadApk(updateObjBean.getDownloadUrl(), "/sdcard/idss/.app/", String.format("%s.apk", updateObjBean.getVersionCode()))
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        IDssLogUtils.d("关键步骤==>检查更新:downloadApk：下载完成，" + "VersionCode = " + updateObjBean.getVersionCode()
                                + ", isForceUpdate = " + updateObjBean.isForceUpdate());
                        // Preferences are written only after the download completes. A failed
                        // download leaves the old saved version code, so the next check downloads
                        // again.
                        SharedPreferencesUtil.putBoolean(AppContext.getAppContext(), "updateAppIsForced", updateObjBean.isForceUpdate());
                        SharedPreferencesUtil.putInt(AppContext.getAppContext(), "updateAppVersionCode", updateObjBean.getVersionCode());
                        exitWithResult(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        IDssLogUtils.e(e, "关键步骤==>检查更新:downloadApk:下载出错了！");
                        exitWithResult(false);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // NOOP
                    }
                });
    }

    /**
     * Writes 101 on success or 0 on failure, creating a record if the cache has none, then stops
     * the service. The resulting onDestroy keeps these values because they are not 100.
     */
    private void exitWithResult(boolean isSuccess) {
        UpdateAppData updateAppData = UpdateDataCache.getInstance().getUpdateData();
        if (updateAppData == null) {
            updateAppData = new UpdateAppData(0);
        }
        updateAppData.setUpdateServiceStatus(isSuccess ? 101
                : 0);
        UpdateDataCache.getInstance().setUpdateData(updateAppData);
        stopSelf();
    }

    /**
     * Returns null when the bundle or the key is missing. Callers treat null and empty alike
     * through StringUtils.isEmpty.
     */
    private String getTokenFromBundle(Bundle bundle) {
        if (bundle == null) {
            IDssLogUtils.d("关键步骤==>bundle is null " + " in CheckUpdateService");
            return null;
        }
        return bundle.getString(HEAD_TOKEN);
    }
}
