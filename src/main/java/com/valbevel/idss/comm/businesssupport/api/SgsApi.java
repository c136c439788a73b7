/*
 * Fetches pickup-order details for a waybill number by POSTing a small JSON body to a fixed path,
 * and returns the result as an RxJava Observable. The host comes from the manifest, and the
 * headers are built from the saved token. query hands off to the generic sendRequest, which builds
 * the request at once but sends it only when the Observable is subscribed. The reply's "success"
 * flag decides the outcome: either its "obj" payload is deserialized and emitted, or an error is
 * raised. The network call runs on the IO scheduler, and results arrive on the Android main
 * thread.
 */
package com.valbevel.idss.comm.businesssupport.api;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.sf.network.http.engine.HttpNet;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.request.RequestUtils;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.net.HttpParamHelper;
import com.valbevel.idss.comm.combusiness.net.HttpRequestManager;
import com.valbevel.idss.comm.combusiness.net.ICallBack;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SgsApi {
    private static final String TAG = SgsApi.class.getSimpleName();

    private SgsApi() {
    }

    /**
     * Emits one PickupOrderInfoRespBean and completes, or emits an error; each subscription sends
     * its own request.
     */
    public static Observable<PickupOrderInfoRespBean> query(String waybillNo) {
        return sendRequest(waybillNo, PickupOrderInfoRespBean.class);
    }


    /**
     * rClass is the type the "obj" field is deserialized into; the waybill number is the only body
     * field, so the body is {"waybillNo": <value>}.
     */
    private static <R> Observable<R> sendRequest(String waybillNo, Class<R> rClass) {
        Log.d(TAG, "sendRequest: host," + ManifestUtils.getInstance().getSGSHost(AppContext.getAppContext()));
        HashMap<String, Object> params = new HashMap<>();
        params.put("waybillNo", waybillNo);
        byte[] reqBody = GsonUtils.map2Json(params).getBytes();
        String host = ManifestUtils.getInstance().getSGSHost(AppContext.getAppContext());
        // The token saved under "token" is passed into RequestUtils.buildHeader, which also stamps
        // a msgid from the current time.
        String token = SharedPreferencesUtil.getString(AppContext.getAppContext(), "token");
        HashMap<String, String> header = RequestUtils.buildHeader(token);
        // Built once per sendRequest call, so a second subscription to the same Observable reuses
        // these headers, including the msgid and token captured here; final so the callback below
        // can log its fields.
        final HttpParamHelper paramHelper = new HttpParamHelper(HttpNet.HttpMethod.METHOD_POST)
                .setHost(host)
                .setUrl("/express/pickupService/order/detail?t=1")
                .setConnTimeout(30)
                .setParams(reqBody)
                .setHeaders(header);

        IDssLogUtils.d("sendRequest: path%s, host = %s",
                "/express/pickupService/order/detail?t=1",
                host);


        // Runs once per subscriber; BackpressureMode.NONE is enough because at most one item is
        // emitted.
        return Observable.create(new Action1<Emitter<R>>() {
            @Override
            public void call(final Emitter<R> emitter) {
                HttpRequestManager.newCall(paramHelper).sendHttpRequest(new ICallBack() {
                    @Override
                    public void onSuccess(int i, String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, so such replies end in the JSONException branch even before
                            // the check below.
                            IDssLogUtils.d("sendHttpRequest:result = " + object.getBoolean("success"));
                            if (object.getBoolean("success")) {
                                // optString does not throw when "obj" is absent, so a missing
                                // payload is left for json2Bean to handle.
                                R r = GsonUtils.json2Bean(object.optString("obj"), rClass);
                                emitter.onNext(r);
                                emitter.onCompleted();
                            } else {
                                // The whole raw response body becomes the exception message, so
                                // callers can inspect the server's failure details.
                                emitter.onError(new ApiCallException(s));
                            }
                        } catch (JsonSyntaxException e) {
                            emitter.onError(e);
                            IDssLogUtils.e("Fail to convert http response to java object1 ", e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                            IDssLogUtils.e("Fail to convert http response to java object2 ", e);
                        }
                    }

                    @Override
                    public void onFailed(int i, String s, String s1) {
                        // Only the third callback argument becomes the error message; the first
                        // two are just logged, together with the request's host, URL, path and
                        // params.
                        emitter.onError(new ApiCallException(s1));
                        IDssLogUtils.e("host: %s \n  url  %s \n  path: %s\n params:  %s\n ",paramHelper.getHost(),
                                paramHelper.getUrl(),paramHelper.getPath(),
                                paramHelper.getParams());
                        IDssLogUtils.e("Fail to connect to server s = %s,s1 = %s", s, s1);
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


    }
}
