/*
 * Turns an HttpParamHelper, or loose arguments, into an HttpRequestTask, starts it on the shared
 * HttpTaskManager and routes the library's success and failure callbacks to an ICallBack. init
 * must run first, because the stored context is handed to every task builder. Calls built by
 * newCall pass the raw response text straight to the callback. sendHttpRequestWithNoHost instead
 * parses the text as a HttpResultBean envelope and turns failed envelopes, empty bodies and bad
 * JSON into onFailed calls, and a static ITokenErrorCallback can intercept token errors first.
 */
package com.valbevel.idss.comm.combusiness.net;

import android.content.Context;
import android.text.TextUtils;

import com.sf.network.http.HttpRequestListener;
import com.sf.network.http.HttpRequestTask;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.http.engine.HttpNet;
import com.sf.network.http.fallback.FallbackManager;
import com.valbevel.idss.comm.combusiness.tools.IDUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * http 网络请求封装类
 */

public class HttpRequestManager<T> {

    /**
     * Log format shared by the empty-body and parse-error paths in dealWithResultSuccess.
     */
    private static final String RESPONSE_ERROR_CODE_S_MSG_S = "Response Error code %s, msg %s";
    private static final String ERROR_SERVER_RETURN_NULL = "服务器返回为空";
    private static final String ERROR_JSON_PARSE = "服务器数据异常";

    /**
     * Static and shared by all requests; it is null until init is called.
     */
    private static Context appContext;
    /**
     * Read through getTokenErrorCallback; while it is null, every failed envelope goes to the
     * caller's onFailed.
     */
    private static ITokenErrorCallback mITokenErrorCallback;

    private String host;
    private String url;
    private HttpNet.HttpMethod method;
    private HashMap<String, String> headers;
    private String version;
    private byte[] params;
    private int connTimeout;
    private String path;

    /**
     * 保存全局上下文 , 构建请求任务时使用
     * @param context
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Copies all eight fields from the helper, but the header map and params array are the same
     * objects the helper holds. The cast requires the helper's headers to be a HashMap, which the
     * default map built by buildHeader is.
     */
    private HttpRequestManager(HttpParamHelper httpParamHelper) {
        this.host = httpParamHelper.getHost();
        this.url = httpParamHelper.getUrl();
        this.method = httpParamHelper.getMethod();
        this.headers = (HashMap) httpParamHelper.getHeaders();
        this.params = httpParamHelper.getParams();
        this.connTimeout = httpParamHelper.getConnTimeout();
        this.path = httpParamHelper.getPath();
        this.version = httpParamHelper.getVersion();
    }

    public static HttpRequestManager newCall(HttpParamHelper httpParamHelper) {
        HttpRequestManager httpRequestManager = new HttpRequestManager(httpParamHelper);
        return httpRequestManager;
    }

    /**
     * method must be non-null, because equals is called on it; the fields copied from the helper
     * are then passed on as they are.
     */
    public HttpRequestTask sendHttpRequest(ICallBack callBack){
        if(method.equals(HttpNet.HttpMethod.METHOD_POST)){
            byte[] postParams = params;
        }

        return sendHttpRequest(method, host, url, headers, params,  connTimeout, callBack);
    }

    private HttpRequestTask sendHttpRequest(final HttpNet.HttpMethod method, String host, String urlPath, HashMap<String, String> header,
                                            final byte[] param, int connTimeOut, final ICallBack callBack) {

        // An empty host falls back to the FallbackManager base URI. A non-null urlPath that
        // already starts with "http" is used unchanged and only logged. Otherwise host and path
        // are joined with no separator added, so host "H" and path "/q" give "H/q".
        if (StringUtils.isEmpty(host)) host = FallbackManager.getInstance().getBaseUri();
        if (urlPath.startsWith("http")) {
            IDssLogUtils.e("sendHttpRequest urlPath 已经包含了host地址 ，urlPath ： %s", urlPath);
        } else {
            urlPath = host + urlPath;
        }

        final String url = urlPath;
        HttpRequestTask httpRequestTask = new HttpRequestTask.Builder().builderContext(appContext)
                .builderListener(new HttpRequestListener() {
                    @Override
                    public boolean onSuccess(int i, String result) {
                        // This path hands the undecoded body to the caller and returns true to the
                        // library without checking the envelope's success flag.
                        IDssLogUtils.d("Http onSuccess ,businessRequestId: %d ,result : %s ", i, result);
                        callBack.onSuccess(i, result);
                        return true;
                    }

                    @Override
                    public void onFailed(int i, int errorCode, String errorMsg) {
                        IDssLogUtils.d("Http onFailed ,businessRequestId: %d ,errorCode : %d ,errorMsg : %s", i, errorCode, errorMsg);
                        dealWithResultError(i, errorCode, errorMsg, callBack);
                    }
                })
                .builderHeaders(header)
                .builderContent(param)
                .builderMethod(method)
                .builderConnectTimeOut(connTimeOut)
                .builderUrl(url)
                .build();
        // The task id is the hashCode of a fresh UUID string, so it can be any int, including a
        // negative one.
        httpRequestTask.setTaskId(IDUtils.getUUID().hashCode());
        httpRequestTask.setHandler(null);
        // header must be non-null, because toString is called on it; params are decoded with the
        // platform default charset for logging only.
        IDssLogUtils.d("Http sendRequest ,\n businessRequestId: %d \n  urlPath : %s \n  header: %s\n  params:  %s\n "
                , httpRequestTask.getTaskId(), url, header.toString(), param == null ? "" : new String(param));
        HttpTaskManager.getInstance().startHttpTask(httpRequestTask);
        return httpRequestTask;
    }


    /**
     * Builds the task in the same steps as the private sendHttpRequest, but is static and always
     * uses the FallbackManager base URI as host. Success bodies pass through
     * dealWithResultSuccess, so callers get the decoded data or obj field instead of the raw
     * envelope.
     */
    public static HttpRequestTask sendHttpRequestWithNoHost(final HttpNet.HttpMethod method, String urlPath, HashMap<String, String> header,
                                                            final byte[] param, int connTimeOut, final ICallBack callBack) {

        String host = FallbackManager.getInstance().getBaseUri();
        if (urlPath.startsWith("http")) {
            IDssLogUtils.e("sendHttpRequest urlPath 已经包含了host地址 ，urlPath ： %s", urlPath);
        } else {
            urlPath = host + urlPath;
        }

        final String url = urlPath;
        HttpRequestTask httpRequestTask = new HttpRequestTask.Builder().builderContext(appContext)
                .builderListener(new HttpRequestListener() {
                    @Override
                    public boolean onSuccess(int i, String result) {
                        IDssLogUtils.d("Http onSuccess ,businessRequestId: %d ,result : %s ", i, result);
                        // The listener returns true whatever the envelope says; failures are
                        // reported only through the callback.
                        dealWithResultSuccess(i, result, callBack);
                        return true;
                    }

                    @Override
                    public void onFailed(int i, int errorCode, String errorMsg) {
                        IDssLogUtils.d("Http onFailed ,businessRequestId: %d ,errorCode : %d ,errorMsg : %s", i, errorCode, errorMsg);
                        dealWithResultError(i, errorCode, errorMsg, callBack);
                    }
                })
                .builderHeaders(header)
                .builderContent(param)
                .builderMethod(method)
                .builderConnectTimeOut(connTimeOut)
                .builderUrl(url)
                .build();
        httpRequestTask.setTaskId(IDUtils.getUUID().hashCode());
        httpRequestTask.setHandler(null);
        IDssLogUtils.d("Http sendRequest no host request ,\n businessRequestId: %d \n  urlPath : %s \n  header: %s\n  params:  %s\n "
                , httpRequestTask.getTaskId(), url, header.toString(), param == null ? "" : new String(param));
        HttpTaskManager.getInstance().startHttpTask(httpRequestTask);
        return httpRequestTask;
    }

    /**
     * Both send paths use this for transport failures. The int code becomes a string, so 5 becomes
     * "5" and shares a type with envelope codes such as "-100".
     */
    private static void dealWithResultError(int i, int errorCode, String errorMsg, ICallBack callBack) {
        callBack.onFailed(i, String.valueOf(errorCode), errorMsg);
    }

    /**
     * Returns true only when the envelope's success flag is set and onSuccess was called. Empty
     * bodies, failed envelopes and parse errors all return false. A null callBack with a non-null
     * body takes the empty-body branch, so only the log runs.
     */
    private static boolean dealWithResultSuccess(int i, String result, ICallBack callBack) {
        try {
            if (result != null && callBack != null) {
                HttpResultBean resultBean = new HttpResultBean(result);
                if (resultBean.isSuccess()) {
                    // code 为 "000" 时回调 data , 否则回调 obj
                    if (!TextUtils.isEmpty(resultBean.code) && "000".equals(resultBean.code)) {
                        // With {"success":true,"code":"000","data":"abc"} the caller receives
                        // "abc". With code missing, optString gives "" and obj is sent instead,
                        // which is also "" if obj is absent.
                        callBack.onSuccess(i, resultBean.data);
                    } else {
                        callBack.onSuccess(i, resultBean.getObj());
                    }
                    return true;
                } else {


                    /**
                     * token相关的错误 , 单独处理
                     */
                    if (getTokenErrorCallback() != null ? !getTokenErrorCallback().dealTokenError(resultBean.getErrCode
                            (), resultBean.getMessage()) : true) {
                        // Reached when no token handler is set or its dealTokenError returns
                        // false; a true return means the handler took the error and the caller
                        // hears nothing.
                        callBack.onFailed(i, resultBean.getErrCode(), resultBean.getMessage());
                    }
                }
            } else {
                // A null body is reported to the caller as "-101" and then logged; the log still
                // runs when callBack is null.
                if (callBack != null) callBack.onFailed(i, ComBizErrorCode.ERROR_HTTP_RESULT_EMPTY,
                        ERROR_SERVER_RETURN_NULL);
                IDssLogUtils.e(RESPONSE_ERROR_CODE_S_MSG_S, ComBizErrorCode.ERROR_HTTP_RESULT_EMPTY,
                        ERROR_SERVER_RETURN_NULL);
            }
        } catch (JSONException e) {
            // A body that is not a JSON object is reported as "-100". callBack must be non-null
            // here, since this path does not check it.
            callBack.onFailed(i, ComBizErrorCode.ERROR_JSON_PARSE, ERROR_JSON_PARSE);
            IDssLogUtils.e(RESPONSE_ERROR_CODE_S_MSG_S, ComBizErrorCode.ERROR_JSON_PARSE,
                    ERROR_JSON_PARSE);
        }
        return false;
    }


    public static ITokenErrorCallback getTokenErrorCallback() {
        return mITokenErrorCallback;
    }

    /**
     * Logs a failure and leaves the params body out whenever the header map has a picType key;
     * header must be non-null.
     */
    private static void httpErrorLog(int i, int errorCode, String errorMsg, HashMap<String, String> header, String url,
                                     byte[] param) {
        if (header.containsKey("picType")) {
            IDssLogUtils.d("businessRequestId: %s\n  url:  %s\n  header: %s\n Response Error code: %d  errmsg: %s\n", i, url, header
                    .toString(), errorCode, errorMsg);
        } else {
            IDssLogUtils.d("businessRequestId: %s\n  url:  %s\n  header: %s\n  params:  %s\n  Response Error code: %d  errmsg: %s\n",
                    i, url, header.toString(), param == null ? "" : new String(param), errorCode, errorMsg);
        }
    }

    /**
     * Success counterpart of httpErrorLog, with the same picType rule for leaving out params.
     */
    private static void httpSuccessLog(int i, String result, HashMap<String, String> header, String url, byte[] param) {
        if (header.containsKey("picType")) {
            IDssLogUtils.d("businessRequestId: %s \n  url  %s\n  header: %s\n  Response Success result: %s\n", i,
                    url, header.toString(), result);
        } else {
            IDssLogUtils.d("businessRequestId: %s \n  url  %s\n header: %s\n  params:  %s\n  Response Success result: %s\n",
                    i, url, header.toString(), param == null ? "" : new String(param), result);
        }
    }


    /**
     * Returns the helper's default timeout for ordinary requests, 16, while the instance method
     * below returns the offlineTaskService default, 30.
     */
    public static int getSynchConnectTimeOut() {
        return HttpParamHelper.ONLINE_REQUEST_CONN_TIMEOUT;
    }

    public int getAsynchConnectTimeOut() {
        return HttpParamHelper.OFFLINE_REQUEST_CONN_TIMEOUT;
    }
}
