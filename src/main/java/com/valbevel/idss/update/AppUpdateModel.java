/*
 * Contract for the app's self-update flow: asking the server for the latest version, deciding
 * whether to download, downloading with progress, and finding a saved apk.
 */
package com.valbevel.idss.update;

import java.io.File;

import rx.Observable;

public interface AppUpdateModel {
    Observable<UpdateObjBean> checkAppVersion(int versionCode, String token);

    boolean checkIsNeedToDownload(UpdateObjBean updateObjBean);

    Observable<Integer> downloadApk(String downloadUrl, String apkSaveDir,String apkSaveName);

    File getVersionApkFile(int versionCode);
}
