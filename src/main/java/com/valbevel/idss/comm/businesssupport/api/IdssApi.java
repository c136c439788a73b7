/*
 * Exposes each backend call as an RxJava 1 Observable. Public methods choose a request content
 * object and a response class, and private helpers build the HTTP request and bridge the
 * callback-based HttpRequestManager into an emitter. The request is built when a method is called,
 * but nothing is sent until subscription. Each subscription then fires one POST and either emits
 * one parsed response and completes, or emits an error. sendRequest and getIDDataRequest subscribe
 * on the io scheduler and deliver on the Android main thread, while sendRequestNoSwitch and
 * sendPhotoUploadRequest set no schedulers. Transport failures arrive as ApiCallException and
 * unparsable bodies as JsonSyntaxException.
 */
package com.valbevel.idss.comm.businesssupport.api;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.sf.network.http.engine.HttpNet;
import com.valbevel.idss.comm.businesssupport.api.request.AnyidiScanContent;
import com.valbevel.idss.comm.businesssupport.api.request.IdCardUUIDContent;
import com.valbevel.idss.comm.businesssupport.api.request.IdVerifyContent;
import com.valbevel.idss.comm.businesssupport.api.request.QueryContent;
import com.valbevel.idss.comm.businesssupport.api.request.RequestParams;
import com.valbevel.idss.comm.businesssupport.api.request.RequestUtils;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;
import com.valbevel.idss.comm.businesssupport.api.response.MonthlyResponse;
import com.valbevel.idss.comm.businesssupport.api.response.NfcCacheResponse;
import com.valbevel.idss.comm.businesssupport.api.response.ResponseDto;
import com.valbevel.idss.comm.businesssupport.api.response.query.MonthlyPayData;
import com.valbevel.idss.comm.businesssupport.api.response.query.QueryResponse;
import com.valbevel.idss.comm.businesssupport.api.response.query.RealNameData;
import com.valbevel.idss.comm.businesssupport.api.response.query.SecurityProtocolData;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.net.HttpParamHelper;
import com.valbevel.idss.comm.combusiness.net.HttpRequestManager;
import com.valbevel.idss.comm.combusiness.net.ICallBack;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class IdssApi {
    private static final String TAG = IdssApi.class.getSimpleName();

    /**
     * Private, so the class cannot be instantiated and is used only through its static methods.
     */
    private IdssApi() {

    }


    /**
     * 月结客户查询
     *
     * @param monthlyCard 月结卡号
     */
    public static Observable<MonthlyResponse> monthlyPayClient(String monthlyCard) {
        // Each public wrapper only picks the content object and the response class; sendRequest
        // then takes host and path from RequestUtils based on that content.
        return sendRequest(IdVerifyContent.monthlyPay(monthlyCard), MonthlyResponse.class);
    }

    /**
     * 散件验证
     *
     * @param customerAccount 寄方客户卡号
     * @param orderNo         面单号
     */
    public static Observable<ResponseDto> scatterClient(String customerAccount, String orderNo) {
        // Expects a plain ResponseDto, so only the shared response fields are parsed.
        return sendRequest(IdVerifyContent.scatterClient(customerAccount, orderNo), ResponseDto.class);
    }

    /**
     * 调用安翼迪验证码Api
     *
     * @param verificationCode  验证码内容
     * @param verifyVerifyType  验证种类
     */
    public static Observable<AnyidiResponse> anyidiScan(String verificationCode, String verifyVerifyType) {
        return sendRequest(new AnyidiScanContent(verificationCode, verifyVerifyType), AnyidiResponse.class);
    }

    /**
     * 免填单验证（非月结客户验证）
     *
     * @param orderNo 面单号
     */
    public static Observable<ResponseDto> securityProtocol(String orderNo) {
        return sendRequest(IdVerifyContent.securityClient(orderNo), ResponseDto.class);
    }

    /**
     * 上传
     *
     * @param msgContent 带上传文本
     */
    public static Observable<ResponseDto> upload(MsgContent msgContent) {
        // Goes through sendRequest, so results arrive on the main thread; uploadNoSwitch is the
        // variant that sets no schedulers.
        return sendRequest(msgContent, ResponseDto.class);
    }

    /**
     * 上传，照片走图片上传地址，其余按内容确定地址，结果不切换到主线程
     */
    public static Observable<ResponseDto> uploadNoSwitch(MsgContent msgContent) {
        // Photos skip RequestUtils routing: they go to the image-upload host with their own
        // headers and the file as the body. Any other content is posted as the RequestParams
        // string to the host and path that RequestUtils chooses.
        if (msgContent instanceof PhotoDto) {
            return sendPhotoUploadRequest((PhotoDto) msgContent, ResponseDto.class);
        } else {
            return sendRequestNoSwitch(msgContent, ResponseDto.class);

        }
    }


    /**
     * 查询结果
     *
     * @param value     待查询值（电话，姓名，身份证号）
     * @param queryType 待查询信息种类：1-基础信息查询，2-免填单协议客户查询 ，3-月结客户查询
     */
    public static Observable<QueryResponse> query(String cardType, String queryType, String value) {
        // The raw response leaves data untyped, and doOnNext parses it again into the class that
        // matches queryType; for example, "2" gives SecurityProtocolData, and any other value
        // leaves the query data unset.
        return sendRequest(new QueryContent(cardType, queryType, value), QueryResponse.class)
                .doOnNext(new Action1<QueryResponse>() {
                    @Override
                    public void call(QueryResponse response) {
                        if (response.isSuccess()) {
                            // This runs after the observeOn in sendRequest, so the parse happens
                            // on the main thread; it depends on getData().toString() giving text
                            // that GsonUtils can read.
                            String data = response.getData().toString();
                            Log.d(TAG, "call: data in json format," + data);
                            if ("1".equals(queryType)) {
                                response.setQueryData(GsonUtils.json2Bean(data, RealNameData.class));
                            } else if ("2".equals(queryType)) {
                                response.setQueryData(GsonUtils.json2Bean(data, SecurityProtocolData.class));
                            } else if ("3".equals(queryType)) {
                                response.setQueryData(GsonUtils.json2Bean(data, MonthlyPayData.class));
                            }
                        } else {
                            // A failed response still reaches subscribers unchanged through
                            // onNext; only the typed query data is missing.
                            Log.e(TAG, "call: query response failed, not valid query data," + response);
                            IDssLogUtils.e("Invalid query result type," + response);
                        }

                    }
                });
    }

    /**
     * NFC查询
     *
     * @param idCardInfo nfc读取的id的uid，sfzid
     */
    public static Observable<NfcCacheResponse> getIDMessageClient(String idCardInfo) {
        // The NFC lookup has its own helper because it sends JSON with explicit headers to a fixed
        // path instead of using RequestUtils routing.
        return getIDDataRequest(new IdCardUUIDContent(idCardInfo), NfcCacheResponse.class);

    }

    /**
     * Builds the body with asJson and adds version and Content-Type headers, unlike sendRequest,
     * which posts asString with no headers; the host is always the IDSS host.
     */
    private static <R extends NfcCacheResponse> Observable<R> getIDDataRequest(MsgContent msgContent, final Class<R> clazz) {

        final RequestParams requestParams = new RequestParams.Builder()
                .msgContent(msgContent)
                .build();
        String tempJson = requestParams.asJson();
        Log.d(TAG, "getIDDataRequest:show Json string : " + tempJson);
        byte[] data = tempJson.getBytes();
        // Read from ManifestUtils each time this method runs.
        String host = ManifestUtils.getInstance().getIDSSHost(AppContext.getAppContext());
        Map<String, String> headers = new HashMap<>();
        headers.put("version", "1.0");
        headers.put("Content-Type", "application/json");

        IDssLogUtils.d("host %s, url %s, headers %s ", host, ApiConstant.ID_DATA_CACHE_PATH, headers.toString());

        // Connection timeout 30, as in sendRequest; the request is only built here and nothing is
        // sent until subscription.
        final HttpParamHelper paramHelper = new HttpParamHelper(HttpNet.HttpMethod.METHOD_POST).setHost(host).setUrl(ApiConstant.ID_DATA_CACHE_PATH)
                .setHeaders(headers).setConnTimeout(30).setParams(data);

        // The HTTP call starts inside create, once per subscriber. throttleFirst(1000 ms) passes
        // only the first item in each second, and since each subscription emits one item, the
        // result still gets through. The chain subscribes on io and observes on the main thread.
        return Observable.create(new Action1<Emitter<R>>() {
            @Override
            public void call(final Emitter<R> rEmitter) {
                ICallBack iCallBack = new ICallBack() {
                    @Override
                    public void onSuccess(int taskId, String s) {
                        try {
                            // A parse failure becomes onError instead of escaping the HTTP
                            // callback, and onCompleted is sent only after a successful onNext.
                            R res = GsonUtils.json2Bean(s, clazz);
                            rEmitter.onNext(res);
                            rEmitter.onCompleted();
                        } catch (JsonSyntaxException e) {
                            rEmitter.onError(e);
                            IDssLogUtils.e("Fail to convert http response to java object ", e);
                        }
                    }

                    @Override
                    public void onFailed(int taskId, String s, String s1) {
                        // The third callback argument becomes the exception message, and the full
                        // request (host, url, path, headers, params) is logged.
                        rEmitter.onError(new ApiCallException(s1));
                        IDssLogUtils.e("host: %s \n  url  %s \n  path: %s\n  header:  %s\n params:  %s\n ", paramHelper.getHost(), paramHelper.getUrl(), paramHelper.getPath(), paramHelper.getHeaders(), paramHelper.getParams());
                        IDssLogUtils.e("Fail to connect to server s = %s,s1 = %s", s, s1);
                    }
                };
                HttpRequestManager.newCall(paramHelper).sendHttpRequest(iCallBack);
            }
        }, Emitter.BackpressureMode.NONE).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * General route for most calls: RequestUtils maps the content to host and path, the body is
     * the RequestParams.asString bytes, and no headers are set.
     */
    private static <R extends ResponseDto> Observable<R> sendRequest(MsgContent msgContent, final Class<R> clazz) {
        Log.d(TAG, "sendRequest: host," + ManifestUtils.getInstance().getIDSSHost(AppContext.getAppContext()));
        byte[] data = new RequestParams.Builder()
                .msgContent(msgContent)
                .build()
                .asString()
                .getBytes();
        String path = RequestUtils.getUrlPathByMsgContent(msgContent);
        String host = RequestUtils.getHostByMsgContent(msgContent);
        IDssLogUtils.d("sendRequest: path%s, host = %s", path, host);

        final HttpParamHelper paramHelper = new HttpParamHelper(HttpNet.HttpMethod.METHOD_POST)
                .setHost(host)
                .setUrl(path)
                .setConnTimeout(30)
                .setParams(data);

        // Same emitter bridge as getIDDataRequest: one POST per subscription, the call on the io
        // thread and the result on the main thread.
        return Observable.create(new Action1<Emitter<R>>() {
            @Override
            public void call(final Emitter<R> rEmitter) {
                ICallBack iCallBack = new ICallBack() {
                    @Override
                    public void onSuccess(int taskId, String s) {
                        try {
                            R res = GsonUtils.json2Bean(s, clazz);
                            rEmitter.onNext(res);
                            rEmitter.onCompleted();
                        } catch (JsonSyntaxException e) {
                            rEmitter.onError(e);
                            IDssLogUtils.e("Fail to convert http response to java object ", e);
                        }
                    }

                    @Override
                    public void onFailed(int taskId, String s, String s1) {
                        rEmitter.onError(new ApiCallException(s1));
                        IDssLogUtils.e("host: %s \n  url  %s \n  path: %s\n  header:  %s\n params:  %s\n ", paramHelper.getHost(), paramHelper.getUrl(), paramHelper.getPath(), paramHelper.getHeaders(), paramHelper.getParams());
                        IDssLogUtils.e("Fail to connect to server s = %s,s1 = %s", s, s1);
                    }
                };
                HttpRequestManager.newCall(paramHelper).sendHttpRequest(iCallBack);
            }
        }, Emitter.BackpressureMode.NONE).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This check runs before any Observable exists, so a null argument throws straight to the
     * caller of uploadNoSwitch instead of arriving through onError.
     */
    private static <R extends ResponseDto> Observable<R> sendPhotoUploadRequest(PhotoDto photoNewDto, final Class<R> clazz) {
        if (photoNewDto == null) {
            throw new NullPointerException("photoNewDto is null");
        }

        // Photos use a separate image-upload host from ManifestUtils and the fixed
        // PHOTO_UPLOAD_PATH; the headers come from RequestUtils.initUploadPhotoHead.
        String host = ManifestUtils.getInstance().getImageUploadAddr(AppContext.getAppContext());
        IDssLogUtils.d("sendRequest: path%s, host = %s", ApiConstant.PHOTO_UPLOAD_PATH, host);

        Map<String, String> headers = RequestUtils.initUploadPhotoHead(photoNewDto);

        // The timeout is 16 here and in sendRequestNoSwitch, against 30 on the main-thread routes.
        // The body is built from the file at getFilePath() when this method runs, not at
        // subscription.
        final HttpParamHelper paramHelper = new HttpParamHelper(HttpNet.HttpMethod.METHOD_POST)
                .setHeaders(headers)
                .setHost(host)
                .setUrl(ApiConstant.PHOTO_UPLOAD_PATH)
                .setConnTimeout(16)
                .setParams(RequestUtils.initPhotoContent(photoNewDto.getFilePath()));

        // No subscribeOn or observeOn follows, so the subscribing thread starts the call and
        // results come on whatever thread HttpRequestManager uses for its callback.
        return Observable.create(new Action1<Emitter<R>>() {
            @Override
            public void call(final Emitter<R> rEmitter) {
                ICallBack iCallBack = new ICallBack() {
                    @Override
                    public void onSuccess(int taskId, String s) {
                        try {
                            Log.d(TAG, "onSuccess: original response," + s);
                            R res = GsonUtils.json2Bean(s, clazz);
                            rEmitter.onNext(res);
                            rEmitter.onCompleted();
                        } catch (JsonSyntaxException e) {
                            rEmitter.onError(e);
                            IDssLogUtils.e(taskId + " Fail to convert http response to java object", e);
                        }
                    }

                    @Override
                    public void onFailed(int taskId, String s, String s1) {
                        // Unlike sendRequest, this failure log prints only the task id and the
                        // callback strings, not the request.
                        rEmitter.onError(new ApiCallException(s1));
                        IDssLogUtils.e(" Fail to connect to server, taskId = %s, s = %s, s1 = %s", taskId, s, s1);
                    }
                };
                HttpRequestManager.newCall(paramHelper).sendHttpRequest(iCallBack);
            }
        }, Emitter.BackpressureMode.NONE).throttleFirst(1000, TimeUnit.MILLISECONDS);
    }


    /**
     * Same request as sendRequest, but with timeout 16, logging of the raw response and no
     * schedulers, which leaves threading to the caller.
     */
    private static <R extends ResponseDto> Observable<R> sendRequestNoSwitch(MsgContent msgContent, final Class<R> clazz) {
        Log.d(TAG, "sendRequest: host," + ManifestUtils.getInstance().getIDSSHost(AppContext.getAppContext()));
        byte[] data = new RequestParams.Builder()
                .msgContent(msgContent)
                .build()
                .asString()
                .getBytes();
        String path = RequestUtils.getUrlPathByMsgContent(msgContent);
        String host = RequestUtils.getHostByMsgContent(msgContent);
        IDssLogUtils.d("sendRequest: path%s, host = %s", path, host);

        final HttpParamHelper paramHelper = new HttpParamHelper(HttpNet.HttpMethod.METHOD_POST)
                .setHost(host)
                .setUrl(path)
                .setConnTimeout(16)
                .setParams(data);

        return Observable.create(new Action1<Emitter<R>>() {
            @Override
            public void call(final Emitter<R> rEmitter) {
                ICallBack iCallBack = new ICallBack() {
                    @Override
                    public void onSuccess(int taskId, String s) {
                        try {
                            Log.d(TAG, "onSuccess: original response," + s);
                            R res = GsonUtils.json2Bean(s, clazz);
                            rEmitter.onNext(res);
                            rEmitter.onCompleted();
                        } catch (JsonSyntaxException e) {
                            rEmitter.onError(e);
                            IDssLogUtils.e(taskId + " Fail to convert http response to java object", e);
                        }
                    }

                    @Override
                    public void onFailed(int taskId, String s, String s1) {
                        rEmitter.onError(new ApiCallException(s1));
                        IDssLogUtils.e(" Fail to connect to server, taskId = %s, s = %s, s1 = %s", taskId, s, s1);
                    }
                };
                HttpRequestManager.newCall(paramHelper).sendHttpRequest(iCallBack);
            }
        }, Emitter.BackpressureMode.NONE).throttleFirst(1000, TimeUnit.MILLISECONDS);
    }
}
