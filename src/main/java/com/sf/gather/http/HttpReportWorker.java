/*
 * Uploads stored event rows over HTTP POST, one row per scheduled report tick. Each tick checks
 * the work-hour window and connectivity, then reads a row from the DBHelper. It builds a request
 * from the row's body and optional header JSON and sends it synchronously. The outcome changes
 * failCount, which judgeTime turns into an exponential extra delay that the base-class scheduler
 * adds to the next tick. A connectivity receiver clears pending ticks and restarts reporting when
 * the network returns, and the OkHttp client is built once from the Strategy's timeouts, retry
 * settings and TLS option.
 */
package com.sf.gather.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.sf.gather.EventMaker;
import com.sf.gather.db.DBHelper;
import com.sf.gather.log.DebugLoger;
import com.sf.gather.model.QueryModel;
import com.sf.gather.model.json.JsonEventMaker;
import com.sf.gather.model.prob.MessageOuterClass;
import com.sf.gather.model.prob.ProbEventMaker;
import com.sf.gather.utils.NetworkUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpReportWorker extends ReportWorker {
    private static final String TAG = "HttpReportWorker";
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient httpClient;
    private String url;
    /**
     * Counts consecutive ticks that uploaded nothing. It goes back to 0 only when a response
     * arrives with a status from 200 to 499.
     */
    private int failCount;
    private EventMaker eventMaker;

    public HttpReportWorker(Context context, String appId, DBHelper dbHelper, boolean reportAble,
                            Strategy strategy, String url, EventMaker eventMaker) {
        super(context.getApplicationContext(), appId, dbHelper, reportAble);
        this.url = url;
        this.eventMaker = eventMaker;
        buildHttp(strategy);

        // Every connectivity change drops all queued ticks. Reporting restarts only if the network
        // is up, and reportIntervalUp is set to 1 so that tryStartReport reschedules even when
        // isStart is already true, since its second branch needs reportIntervalUp > 0.
        NetworkUtils.registe(context.getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                threadHandler.removeCallbacksAndMessages(null);
                if (NetworkUtils.isNetworkAvailable(context1)) {
                    DebugLoger.d(TAG, "network listener tryStartReport");
                    reportIntervalUp = 1;
                    tryStartReport();
                }
            }
        });
    }

    private void buildHttp(Strategy strategy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(strategy.connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(strategy.readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(strategy.writeTimeout, TimeUnit.SECONDS);
        // Non-2xx responses are retried inside this one execute() call, before doReportHttp sees
        // any status.
        builder.addInterceptor(new RetryInterceptor(strategy.retryCount, strategy.retrySleepTime));
        //isHttpsSafe为false时信任所有证书
        isHttpsSafe(builder, strategy.isHttpsSafe);
        httpClient = builder.build();
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Stops the dispatcher from taking new asynchronous calls, then cancels any calls still
        // running.
        httpClient.dispatcher().executorService().shutdown();
        httpClient.dispatcher().cancelAll();
    }

    private void isHttpsSafe(OkHttpClient.Builder builder, boolean isHttpsSafe) {
        if (!isHttpsSafe) {
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                final X509TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                sc.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(sc.getSocketFactory(), trustManager);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return true;
                    }
                });
            } catch (Exception e) {
                // If the TLS setup throws here, the builder keeps its default socket factory and
                // hostname verifier.
                DebugLoger.e(TAG, "isHttpsSafe", e);
            }
        }
    }

    @Override
    public void tryStartReport() {
        // The first call queues a tick after reportInterval and stores whether it was queued.
        // Later calls reschedule only when the network is up and a backoff is active, which brings
        // the next tick forward to plain reportInterval. With no backoff the loop already runs at
        // the base interval and is left alone.
        if (!isStart) {
            threadHandler.removeMessages(WHAT_REPORT);
            isStart = threadHandler.sendEmptyMessageDelayed(WHAT_REPORT, reportInterval);

        } else if (NetworkUtils.isNetworkAvailable(context) && reportIntervalUp > 0) {
            threadHandler.removeMessages(WHAT_REPORT);
            threadHandler.sendEmptyMessageDelayed(WHAT_REPORT, reportInterval);
        }
    }

    @Override
    protected void doReportInner() {
        // Being outside the window, being offline and having an empty table all count as failures,
        // so an idle queue backs off too. For example, three empty ticks give failCount 3 and an
        // extra 40 s.
        boolean needNotReport = !isIdleTime();
        boolean networkAble = NetworkUtils.isNetworkAvailable(context);

        QueryModel queryModel;

        if (needNotReport || !networkAble) {
            DebugLoger.d(TAG, "http report: can't report, isForbidTime=" + needNotReport
                    + ", networkAble=" + networkAble);
            failCount++;

        } else if ((queryModel = dbHelper.query(appId)) == null) {
            DebugLoger.d(TAG, "http report: no more data");
            failCount++;

        } else {
            doReportHttp(queryModel);
        }

        // This runs after every tick, so the delay that handleMessage uses next reflects this
        // tick's outcome.
        judgeTime();
    }

    private void doReportHttp(QueryModel queryModel) {
        Response response = null;
        try {
            Request request = buildRequest(queryModel);
            response = httpClient.newCall(request).execute();
            // Only statuses of 500 and up, or below 200, count as failure. A 404 therefore still
            // deletes a type 0 row, but it is reported through onEventReportAbnormal, while a 2xx
            // response goes through onEventReportNormal.
            boolean isSuccess = response.code() >= 500 || response.code() < 200 ? false : true;
            if (isSuccess) {
                failCount = 0;
            } else {
                failCount++;
            }

            // Type 0 rows are deleted only on success. Type 1 rows are deleted after any response,
            // whatever its status. If execute() throws, neither type is deleted, so the same row
            // is queried again on a later tick.
            if (queryModel.type == 0) {
                if (isSuccess) {
                    dbHelper.delete(queryModel.id);
                    if (response.isSuccessful()) {
                        if (onReportListener != null) {
                            onReportListener.onEventReportNormal(queryModel.count, queryModel.toTime);
                        }
                    } else {
                        if (onReportListener != null) {
                            onReportListener.onEventReportAbnormal(queryModel.count, queryModel.toTime);
                        }
                    }
                }
                String uploadResult = response.body().string();
                DebugLoger.e(TAG, "http report: appId=" + queryModel.appId + "; id=" + queryModel.id + "; code=" + response.code() + "; upload=" + (isSuccess ? "success" : "failure") + "; response=" + uploadResult + ", size=" + queryModel.body.length());

            } else if (queryModel.type == 1) {
                dbHelper.delete(queryModel.id);
                String uploadResult = response.body().string();
                DebugLoger.e(TAG, "http report: selfCount appId=" + queryModel.appId + "; id=" + queryModel.id + "; code=" + response.code() + "; response=" + uploadResult + ", size=" + queryModel.body.length());
            }

        } catch (Exception e) {
            // Timeouts, I/O errors left after the interceptor's retries, and header JSON that
            // cannot be parsed all end here and add one failure.
            DebugLoger.e(TAG, "http report: fail id=" + queryModel.id + ", dataType=" + queryModel.type + ", size=" + queryModel.body.length());
            failCount++;
            DebugLoger.e(TAG, "", e);

        } finally {
            // Closing the body releases the connection whether the call succeeded, failed or
            // threw.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    private void judgeTime() {
        if (failCount == 0) {
            reportIntervalUp = 0;

        } else {
            // The delay is 5 s times 2 to the power of failCount. For example, failCount 1 gives
            // 10,000 ms, 3 gives 40,000 ms and 9 gives 2,560,000 ms, which is then capped at
            // maxReportIntervalUp.
            long time = ((Double) (5 * 1000 * Math.pow(2, failCount))).longValue();
            reportIntervalUp = Math.min(maxReportIntervalUp, Math.max(0, time));

            // Capping the count stops it growing without bound. At 24 the delay is already far
            // above any realistic maximum, and 5000·2^24 still fits in a long.
            failCount = Math.min(failCount, 24);
        }

        DebugLoger.d(TAG, "appid=" + appId + "; failCount=" + failCount + "; interval=" + (reportInterval + reportIntervalUp));
    }

    @Override
    protected boolean needNextDo() {
        // With the default 30-minute maximum, this turns false once failCount reaches 9, because
        // the capped delay then equals the maximum. After that handleMessage queues nothing more
        // until the network receiver or tryStartReport schedules a tick again.
        return reportIntervalUp < maxReportIntervalUp;
    }

    public Request buildRequest(QueryModel model) {
        RequestBody body;
        // JSON bodies are sent as their text. Other bodies are decoded from the stored string into
        // protobuf bytes. Both kinds are posted with the JSON media type.
        if (eventMaker instanceof JsonEventMaker) {
            body = RequestBody.create(MEDIA_JSON, model.body);
            if (DebugLoger.isOpen()) {
                DebugLoger.d(TAG, "upload size=" + model.body.length() + "; json=" + model.body);
            } else {
                DebugLoger.d(TAG, "upload size=" + model.body.length());
            }
        } else {
            byte[] bytes = ProbEventMaker.decodeToBytes(model.body);

            if (DebugLoger.isOpen()) {
                try {
                    // The bytes are parsed only to print them in debug logs. A parse failure is
                    // logged, and the raw bytes are still sent.
                    MessageOuterClass.Messages messages = MessageOuterClass.Messages.parseFrom(bytes);
                    DebugLoger.d(TAG, "upload size=" + bytes.length + "; pb=" + JsonFormat.printer().print(messages));
                } catch (InvalidProtocolBufferException e) {
                    DebugLoger.e(TAG, "", e);
                }
            }

            body = RequestBody.create(MEDIA_JSON, bytes);
        }

        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(model.header)) {
            // The header column holds a JSON object of string pairs, which replaces the request
            // headers. A null result leaves the defaults, and malformed JSON throws into
            // doReportHttp's catch.
            HashMap<String, String> headMap = JSON.parseObject(model.header, new TypeReference<HashMap<String, String>>() {
            });
            if (headMap != null) {
                builder.headers(Headers.of(headMap));
            }
        }
        builder.url(url).post(body);

        return builder.build();
    }

}
