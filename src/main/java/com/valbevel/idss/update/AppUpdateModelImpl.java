/*
 * Implements the update steps with RxJava 1 observables, an HTTP request helper and a file
 * download wrapper. checkAppVersion posts the local version code as JSON with token headers and
 * emits the parsed server reply on the Android main thread. checkIsNeedToDownload compares that
 * reply with the version code last saved under "updateAppVersionCode" and checks whether
 * "/sdcard/idss/.app/<versionCode>.apk" exists. downloadApk emits whole-percent progress and
 * completes when the wrapper reports success. CheckUpdateService passes the same directory and
 * "<versionCode>.apk" name into downloadApk, so getVersionApkFile finds what was downloaded.
 */
package com.valbevel.idss.update;

import com.google.gson.JsonSyntaxException;
import com.sf.download.DownLoadFileWrapper;
import com.sf.download.net.NdError;
import com.sf.download.net.NdListener;
import com.sf.network.http.engine.HttpNet;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.ApiCallException;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.net.HttpRequestManager;
import com.valbevel.idss.comm.combusiness.net.ICallBack;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppUpdateModelImpl implements AppUpdateModel {
    @Override
    public Observable<UpdateObjBean> checkAppVersion(final int versionCode,String token) {
        // A relative path with no host, sent through sendHttpRequestWithNoHost.
        final String path = "/app/client/upgrade?t=1";
        // Headers are built once, when the Observable is created and not on subscribe, so msgid
        // holds the creation time and any re-subscription reuses it.
        final HashMap<String, String> head = buildHeader(token);
        // Nothing is sent until subscription, and BackpressureMode.NONE pushes the item without
        // regard to request counts. The chain keeps only the first item in each 1000 ms window,
        // subscribes on the io scheduler and delivers on the Android main thread, so the
        // subscribers in CheckUpdateService run on the main thread.
        return Observable.create(new Action1<Emitter<UpdateObjBean>>() {
            @Override
            public void call(final Emitter<UpdateObjBean> emitter) {
                String request = GsonUtils.bean2Json(new QueryUpdateBean(versionCode));
                // The body is the JSON of QueryUpdateBean(versionCode), turned into bytes with the
                // platform default charset because getBytes takes no charset.
                HttpRequestManager.sendHttpRequestWithNoHost(HttpNet.HttpMethod.METHOD_POST, path, head, request.getBytes(), 16,
                        new ICallBack() {
                            @Override
                            public void onSuccess(int httpCode, String s) {
                                try {
                                    // An empty body emits a null item and never calls onCompleted,
                                    // so subscribers must accept null in onNext.
                                    // checkIsNeedToDownload returns false for it.
                                    if (s == null || s.isEmpty()) {
                                        emitter.onNext(null);
                                        return;
                                    }
                                    UpdateObjBean updateObjBean = GsonUtils.json2Bean(s, UpdateObjBean.class);
                                    IDssLogUtils.d("关键步骤==>检查更新：checkAppVersion：onSuccess：and UpdateResponseBean: %s", String.valueOf(updateObjBean));
                                    emitter.onNext(updateObjBean);
                                    emitter.onCompleted();
                                } catch (JsonSyntaxException e) {
                                    emitter.onError(e);
                                    IDssLogUtils.e(e, "关键步骤==>检查更新：checkAppVersion：onSuccess：Fail to convert http response to java object ");
                                }
                            }

                            @Override
                            public void onFailed(int statusCode, String s, String s1) {
                                // The third callback argument becomes the exception message. The
                                // second argument is only logged.
                                ApiCallException exception = new ApiCallException(s1);
                                emitter.onError(exception);
                                // 日志中不输出 token
                                HashMap<String, String> logHead = new HashMap<>(head);
                                logHead.put("token", "***");
                                IDssLogUtils.e("关键错误==>检查更新：checkAppVersion path: %s\n  header:  %s\n LocalVersionCode:  %s\n ,errorCode = %s, msg = %s",
                                                path, logHead, versionCode, s, s1);
                            }
                        });
            }
        }, Emitter.BackpressureMode.NONE)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> downloadApk(final String downloadUrl, final String apkSaveDir,final String apkSaveName) {
        // Each subscription starts its own download through DownLoadFileWrapper.
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                NdListener ndListener = new NdListener() {
                    // The highest whole percent emitted so far. It starts at 0, so a 0% report is
                    // never emitted, and repeated or lower values are dropped.
                    private int progress;

                    @Override
                    public void onSuccess(Object o) {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(NdError ndError) {
                        IDssLogUtils.d("downloadApk %s",ndError.getMessage());
                        subscriber.onError(new Exception(ndError));
                    }

                    @Override
                    public void onCancel() {
                        // A cancel reaches subscribers through onError as a plain Exception with
                        // no cause, the same path as a failure.
                        subscriber.onError(new Exception());
                    }

                    @Override
                    public void onProgressChange(long max, long complete) {
                        // Example: 2,500,000 of 10,000,000 bytes gives 25.0, which the cast turns
                        // into 25. Dividing as double keeps the long product from overflowing.
                        int p = (int) (complete * 100.0d / max);
                        if (p > progress) {
                            progress = p;
                            subscriber.onNext(progress);
                        }
                    }
                };
                // The wrapper saves to apkSaveDir plus apkSaveName and reports progress and
                // outcome to ndListener.
                DownLoadFileWrapper.getInstance(AppContext.getAppContext()).downLoadFile(downloadUrl, apkSaveDir,apkSaveName , ndListener);
            }
        });
    }

    @Override
    public boolean checkIsNeedToDownload(UpdateObjBean updateObjBean) {
        if (updateObjBean == null) {
            IDssLogUtils.d("关键步骤==>检查更新:checkIsNeedToDownload 没有更新数据，so return!");
            return false;
        }
        boolean isNeedToDownload;
        // The version code of the last completed download, written by CheckUpdateService. The code
        // treats -99999 as meaning no value was saved.
        int downloadedVersionCode = SharedPreferencesUtil.getInt(AppContext.getAppContext(), "updateAppVersionCode");
        // Example: saved 42 with server 41 or 42 means no download, subject to the file check
        // below. Saved 41 with server 42, or saved -99999, means a download.
        if (-99999 != downloadedVersionCode && downloadedVersionCode >= updateObjBean.getVersionCode()) {
            isNeedToDownload = false;
        } else {
            isNeedToDownload = true;
        }
        // 已下载的版本不低于服务端版本时，若本地 apk 文件不存在，仍需下载
        if (!isNeedToDownload) {
            if (null == getVersionApkFile(updateObjBean.getVersionCode())) {
                isNeedToDownload = true;
            }
        }
        IDssLogUtils.d("关键步骤==>检查更新:checkIsNeedToDownload: " + (isNeedToDownload ? "需要" : "不需要")
                + "下载！，" + " downloadedVersionCode = " + downloadedVersionCode
                + "，updateObjBean.getVersionCode() = " + updateObjBean.getVersionCode());
        return isNeedToDownload;
    }

    @Override
    public File getVersionApkFile(int versionCode) {
        // The name is the decimal version code plus ".apk", so version 42 gives "42.apk".
        // CheckUpdateService downloads to the same name.
        String fileName = String.format("%s.apk", versionCode);

        // The fixed directory is the one CheckUpdateService passes to downloadApk. When the file
        // is absent the method returns null instead of a File.
        File apkFile = new File("/sdcard/idss/.app/" + fileName);
        if (apkFile.exists()) {
            return apkFile;
        }
        return null;
    }
    /**
     * msgid is the current epoch milliseconds as text. The token goes in under "token", and
     * onFailed masks it in a copy before logging.
     */
    private HashMap<String, String> buildHeader(String token) {
        HashMap<String, String> head = new HashMap<>();
        head.put("msgid", Long.toString(System.currentTimeMillis()));
        head.put("version", "1.0");
        head.put("token", token);
        head.put("appid", "unite");

        head.put("Accept", "application/json");
        head.put("content-type", "application/json");
        return head;
    }
}
