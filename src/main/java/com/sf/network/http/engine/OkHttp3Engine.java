/*
 * Runs HTTP tasks on OkHttp. performHttpTask queues a PENDING task on one of two thread pools,
 * optionally after a delay on the UI handler, and runHttpTask runs it on the caller's thread; both
 * end in executeHttpTask. That method moves the task through setup, an optional GET response-cache
 * read, request building, the call and body streaming. It reports each stage to mListener and
 * checks between stages whether the engine stopped or the task was cancelled. Connection failures
 * ask FallbackManager to switch domain unless the task opts out.
 */
package com.sf.network.http.engine;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.sf.network.http.cache.ResponseCache;
import com.sf.network.http.fallback.FallbackManager;
import com.sf.network.http.fallback.OKHttp3Dns;
import com.sf.network.http.multipart.HttpTaskFilePart;
import com.sf.network.http.utils.CommonConfig;
import com.sf.network.http.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于OkHttp的HTTP任务处理中心
 * 
 */
public class OkHttp3Engine extends AbstractHttpTaskEngine {
	private static final String LOG_TAG = "HTTP_OkHttp3Engine";

	private static final boolean DEBUG = IS_DEBUG;

	/**
	 * Base client shared by every call; executeHttpTask derives a per-task client from it, and
	 * setDebugIgnoreHttps replaces it.
	 */
	private OkHttpClient mClient;
	/**
	 * Normal-priority tasks run here, at most four at a time, so extra tasks wait in the queue.
	 */
	private ExecutorService mDefaultThreadPool = null;
	/**
	 * Tasks with priority 1 run here; the cached pool starts a new thread whenever none is idle,
	 * so these never wait behind normal tasks.
	 */
	private ExecutorService mHighPriorityThreadPool = null;

	//记录当前client使用的超时时间,与新请求设置相同时无需重建client
	private int curConnectTimeOut = DEFAULT_HTTP_CONNECT_TIME_OUT;
	private int curReadTimeOut = DEFAULT_HTTP_READ_TIME_OUT;
	private int curWriteTimeOut = DEFAULT_HTTP_WRITE_TIME_OUT;


	public OkHttp3Engine() {
		super();
		mDefaultThreadPool = Executors.newFixedThreadPool(4, new NetworkThreadFactory("NetworkPool"));
		mHighPriorityThreadPool = Executors.newCachedThreadPool(new NetworkThreadFactory("NetworkPool-HP"));

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Host lookups for every client derived from this builder go through the OKHttp3Dns
		// singleton.
		builder.dns(OKHttp3Dns.getInstance());
		builder.writeTimeout(curWriteTimeOut, TimeUnit.SECONDS)
				.readTimeout(curReadTimeOut, TimeUnit.SECONDS)
				.connectTimeout(curConnectTimeOut, TimeUnit.SECONDS);
		//debug环境增加facebook的网络监听
		if(IS_DEBUG) {
			builder.addNetworkInterceptor(new StethoInterceptor());
			Log.d("Stetho","add NetworkInterceptor!");
		}
		mClient = builder.build();
	}

	@Override
	public String getName() {
		return "OkHttp3";
	}

	@Override
	public String getDisplayName() {
		return "OkHttp3";
	}

	@Override
	public void performHttpTask(AbstractHttpTask task) {
		if (task == null) {
			return;
		}

		if (task.isCancel()) {
			//此请求已取消,不执行
			return;
		}

		//立即将任务状态转为RUNNING，防止重复添加多次
		AbstractHttpTask.Status status = task.getStatus();
		if (task.getStatus() != AbstractHttpTask.Status.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
			}
		}

		task.setStatus(AbstractHttpTask.Status.RUNNING);
		Runnable r = new TaskRunnable(this, task);
		// Only priority 1 selects the high-priority pool; any other value, such as 0 or 2, goes to
		// the fixed pool.
		if (task.getPriority() == 1) {
			if (DEBUG) {
				Log.d(LOG_TAG, "execute task in mHighPriorityThreadPool, task=" + task.getClass());
			}
			mHighPriorityThreadPool.execute(r);
		} else {
			if (DEBUG) {
				Log.d(LOG_TAG, "execute task in mDefaultThreadPool, task=" + task.getClass());
			}
			mDefaultThreadPool.execute(r);
		}
	}


	@Override
	public void performHttpTask(final AbstractHttpTask httpTask, long delay) {
		// A positive delay posts to the UI handler, so the status check and pool dispatch happen
		// on that thread later. A delay of zero or less dispatches at once on the calling thread.
		if (delay > 0) {
			Utils.getUiHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					performHttpTask(httpTask);
				}
			}, delay);
		} else {
			performHttpTask(httpTask);
		}
	}

	/**
	 * Same checks as performHttpTask, but the task executes synchronously on the calling thread,
	 * which blocks until the response body is fully read.
	 */
	@Override
	public void runHttpTask(AbstractHttpTask task) {
		if (task == null) {
			return;
		}

		if (task.isCancel()) {
			//此请求已取消,不执行
			return;
		}

		//立即将任务状态转为RUNNING，防止重复添加多次
		AbstractHttpTask.Status status = task.getStatus();
		if (task.getStatus() != AbstractHttpTask.Status.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
			}
		}

		task.setStatus(AbstractHttpTask.Status.RUNNING);
		if (DEBUG) {
			Log.d(LOG_TAG, "execute task in UI, task=" + task.getClass());
		}
		Runnable r = new TaskRunnable(this, task);
		r.run();
	}

	/**
	 * Holds the engine and task so that a pool thread can call executeHttpTask. A null engine or
	 * task makes run do nothing.
	 */
	protected static class TaskRunnable implements Runnable {
		private final OkHttp3Engine mEngine;
		private final AbstractHttpTask mHttpTask;

		public TaskRunnable(OkHttp3Engine runnable, AbstractHttpTask httpTask) {
			mEngine = runnable;
			mHttpTask = httpTask;
		}

		@Override
		public void run() {
			if (mEngine != null && mHttpTask != null) {
				mEngine.executeHttpTask(mHttpTask);
			}
		}
	}

	/**
	 * 执行任务
	 * @return 1: 成功(含命中缓存), 2: 失败, 3: 取消
	 */
	public int executeHttpTask(AbstractHttpTask task) {
		// Kept outside the try so that the finally block can close it. It stays null on a cache
		// hit or when failure comes before the call.
		Response response = null;
		try {
			if (mListener != null) {
				mListener.onTaskStart(this, task);
			}

			checkTaskContinuous(task, "TaskStarted");

			setupHttpTask(task);

			checkTaskContinuous(task, "TaskSetup");

			// A cache hit returns 1 straight away, and the finally block still marks the task
			// FINISHED and calls onTaskFinished.
			if(tryHitResponseCache(task)){
				return 1;
			}

			final Request request = getRequest(task);

			checkTaskContinuous(task, "ConnectionSetup");

			if (DEBUG) {
				Log.d(LOG_TAG, "request:" + request.toString());
			}
			// newBuilder keeps mClient's DNS, interceptors and connection pool but applies this
			// task's timeouts, in seconds, to this call only.
			OkHttpClient client = mClient.newBuilder()
					.connectTimeout(task.getConnectionTimeOut(), TimeUnit.SECONDS)
					.readTimeout(task.getReadTimeOut(), TimeUnit.SECONDS)
					.writeTimeout(task.getWriteTimeOut(), TimeUnit.SECONDS)
					.build();
			response = client.newCall(request).execute();
			checkTaskContinuous(task, "Connected|Uploaded|Responded");
			if (DEBUG) {
				Log.d(LOG_TAG, "response:" + response.toString());
			}

			//此时连接已经建立,状态已经确定, 只需要处理好数据下载即可
			final int code = response.code();
			task.setHttpCode(code);
			if (mListener != null) {
				mListener.onConnectResponse(this, task, code);
			}

			processResponse(code, response, task);

		} catch (EngineException e) {
			e.printStackTrace();
			// Cancellation is not reported through onError and never triggers a domain switch.
			if (e.engineError == EngineError.ERROR_CANCEL) {
				if (mListener != null) {
					mListener.onCancel(this, task);
				}
				return 3;
			} else {
				if (DEBUG) {
					Log.w(LOG_TAG, "executeHttpTask EngineException", e);
				}
				if (mListener != null) {
					//如果引擎没有处理,那么交给用户
					mListener.onError(this, task, e.engineError, e);
				}

				// Only ERROR_CONNECT switches domain here. Server errors such as a 404 leave the
				// current domain in place.
				if (e.engineError == EngineError.ERROR_CONNECT && !task.getIgnoreFallback()) {
					FallbackManager.getInstance().switchDomain();
				}
				return 2;
			}
		} catch (Throwable e) {
			if (DEBUG) {
				Log.w(LOG_TAG, "executeHttpTask Exception", e);
			}
			if (mListener != null) {
				mListener.onError(this, task, EngineError.ERROR_UNKNOWN, e);
			}

			// For example, a DNS failure on a task whose getIgnoreFallback is false switches
			// domain, while an SSL error reaches onError as ERROR_UNKNOWN without a switch.
			if ((e instanceof UnknownHostException
					|| e instanceof SocketTimeoutException
					|| e instanceof ConnectException)
					&& !task.getIgnoreFallback()) {
				FallbackManager.getInstance().switchDomain();
			}

			return 2;
		} finally {
			// Closing the response releases its connection; the disconnect callback fires only
			// when a call actually produced a response.
			if (response != null) {
				response.close();
				if (mListener != null) {
					mListener.onConnectionStateChanged(this, task, HttpNet.NetState.STATE_DISCONNECT);
				}
			}
			// Runs on every exit path, so a task can never be executed again, even after
			// cancellation or a cache hit.
			task.setStatus(AbstractHttpTask.Status.FINISHED);
			if (mListener != null) {
				mListener.onTaskFinished(this, task);
			}
		}

		return 1;
	}

	/**
	 * Builds the OkHttp request. A bad URL becomes ERROR_MALFORMEDURL, which executeHttpTask
	 * reports through onError without a domain switch.
	 */
	private Request getRequest(AbstractHttpTask task) throws EngineException {
		URL realUrl;
		try {
			realUrl = new URL(task.getUrl());
		} catch (MalformedURLException e) {
			throw new EngineException(EngineError.ERROR_MALFORMEDURL, "url err:" + e.getMessage(), e);
		}

		// setDebugIgnoreHttps rebuilds mClient, so only calls made after this point use the
		// replaced socket factory and verifier.
		if (IS_IGNORE_CERT) {
			if (realUrl.getProtocol().equals("https")) {
				setDebugIgnoreHttps();
			}
		}

		final Request.Builder builder = new Request.Builder();
		builder.url(realUrl);
		final Map<String, String> headers = task.getHeaders();
		// header replaces any value already set for that name, so each key ends with one value.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}

		// Any method other than POST leaves the builder at its default GET with no body.
		if (task.getMethod() == HttpNet.HttpMethod.METHOD_POST) {
			HashMap<String, Object> params = task.getFormParams();
			if (params != null && params.size() > 0) {
				//form表单提交
				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
				multipartBuilder.setType(MultipartBody.FORM);
				for (String key : params.keySet()) {
					Object value = params.get(key);
					// File parts whose isAble is false are skipped. Every other value is sent as a
					// text field using its toString.
					if (value instanceof HttpTaskFilePart) {
						HttpTaskFilePart filePart = (HttpTaskFilePart) value;
						if (!filePart.isAble()) {
							continue;
						}

						String paramName = key;
						String fileName = filePart.getParamValue();

						multipartBuilder.addFormDataPart(paramName, fileName, filePart.createRequestBody());
					} else {
						multipartBuilder.addFormDataPart(key, value.toString());
					}
				}

				builder.header("Content-Type", "multipart/form-data");
				builder.post(multipartBuilder.build());
			} else {
				//非表单提交
				String mimeTypeStr = null;
				if (headers != null) {
					mimeTypeStr = task.getHeaders().get("Content-Type");
				}
				if (TextUtils.isEmpty(mimeTypeStr)) {
					mimeTypeStr = "application/json; charset=utf-8";
				}

				MediaType mediaType = MediaType.parse(mimeTypeStr);
				builder.post(RequestBody.create(mediaType, task.getContent()));
			}
		}
		return builder.build();
	}


	/**
	 * Accepts any server certificate chain and any host name, then replaces mClient. It is
	 * synchronized because pool threads may reach it at the same time.
	 */
	private synchronized void setDebugIgnoreHttps() {
		X509TrustManager xtm = new X509TrustManager() {

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { xtm }, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		SSLSocketFactory ssf = sslContext.getSocketFactory();

		HostnameVerifier hnv = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {

				return true;
			}
		};

		OkHttpClient.Builder builder = mClient.newBuilder();
		builder.sslSocketFactory(ssf, xtm);
		builder.hostnameVerifier(hnv);
		mClient = builder.build();
	}

	private void setupHttpTask(AbstractHttpTask task) {
		task.onSetup();
		if (mListener != null) {
			mListener.onTaskSetup(this, task);
		}
	}

	/**
	 * Throws ERROR_CANCEL when the engine has stopped or the task is cancelled. info names the
	 * stage that just finished and goes into the message.
	 */
	private void checkTaskContinuous(AbstractHttpTask task, String info)
			throws EngineException {
		if (!mIsRunning || task.isCancel()) {
			//引擎已停止或任务已经取消
			throw new EngineException(EngineError.ERROR_CANCEL, "cancel execute after: " + info);
		}
	}

	/**
	 * On a hit, onDownloadComplete is sent with the cache flag true; the network path sends the
	 * same callback with false.
	 */
	private boolean tryHitResponseCache(AbstractHttpTask task) {
		if(readFromResponseCache(task)){
			if (mListener != null) {
				mListener.onDownloadComplete(this, task, true);
			}
			return true;
		}

		return false;
	}


	/**
	 * Only GET tasks with caching enabled both globally and on the task can read. The cached bytes
	 * reach the listener through the same onDownloadData callback as network data, flagged true.
	 */
	public boolean readFromResponseCache(AbstractHttpTask task) {
		if (!CommonConfig.CacheConfig.enable) {
			return false;
		}

		if (!task.isResponseCacheEnabled()) {
			return false;
		}

		if(task.getMethod() != HttpNet.HttpMethod.METHOD_GET){
			return false;
		}

		ResponseCache cache = ResponseCache.defaultCache();
		if (cache == null) {
			return false;
		}

		// A null reader counts as a miss; beginReadCache receives the task's TTL.
		ResponseCache.CacheReader cacheReader = cache.beginReadCache(task.getUrl(), task.getCacheTtl());
		if (cacheReader == null) {
			++cache.missCount;
			return false;
		} else {
			if (mListener != null) {
				mListener.onDownloadStart(this, task, true);
			}

			try {
				byte[] buffer = new byte[16 * 1024];
				int len;
				// Reads in 16 KB chunks until read returns zero or less.
				while ((len = cacheReader.read(buffer)) > 0) {
					mListener.onDownloadData(this, task, buffer, len, true);
				}
				++cache.hitCount;
				task.setHitResponseCache(true);
				return true;
			} catch (Throwable e) {
				// A failed read drops the entry and returns false, so executeHttpTask falls back
				// to the network.
				cache.removeCache(task.getUrl());
				e.printStackTrace();
				return false;
			} finally {
				cache.endReadCache(cacheReader);
			}
		}
	}


	/**
	 * Every status code has its body streamed to the listener, including error codes. Only 200 and
	 * 206 get onDownloadStart and onDownloadComplete; any other code throws after the body is
	 * read.
	 */
	private void processResponse(int code, Response resp, AbstractHttpTask task) throws EngineException {
		switch (code) {
			case 200:
			case 206:
				if (mListener != null) {
					mListener.onDownloadStart(this, task, false);
				}
				downloadData(task, resp);
				if (mListener != null) {
					mListener.onDownloadComplete(this, task, false);
				}
				break;

			case 401:
				downloadData(task, resp);
				throw new EngineException(EngineError.ERROR_SERVER, "svr err:" + code);

			case 404:
				downloadData(task, resp);
				throw new EngineException(EngineError.ERROR_SERVER, "svr err:" + code);

			case 500:
			case 501:
			case 502:
			case 503:
			case 504:
				downloadData(task, resp);
				throw new EngineException(EngineError.ERROR_SERVER, "svr err:" + code);
			// Codes not listed, for example 302 or 403, become ERROR_UNKNOWN_RESPONSE instead of
			// ERROR_SERVER.
			default:
				downloadData(task, resp);
				throw new EngineException(EngineError.ERROR_UNKNOWN_RESPONSE, "unknown code:" + code);
		}
	}

	/**
	 * Streams the body to the listener and, for cacheable tasks, to the response cache. The cancel
	 * check runs after every chunk, so a cancel stops the download at the next chunk.
	 */
	private void downloadData(AbstractHttpTask task, Response resp) throws EngineException {
		InputStream is = null;
		ResponseCache.CacheWriter cacheWriter = null;
		ResponseCache responseCache = needWriteCache(task);
		try {
			is = resp.body().byteStream();
			if (is != null) {
				checkTaskContinuous(task, "Pre-Download");
				byte[] buffer = new byte[16 * 1024];
				int len;

				String encoding = resp.header("Content-Encoding");
				// The stream is unzipped here only when the response still carries a gzip
				// Content-Encoding header.
				if (encoding != null && encoding.contains("gzip")) {
					is = new GZIPInputStream(is);
				}

				// Only a full 200 response is cached; a 206 partial body, or an error body, is
				// streamed but never written to the cache.
				if(responseCache != null && resp.code() == 200){
					cacheWriter = responseCache.beginWriteCache(task.getUrl(), task.getCacheTtl());
				}
				// Each chunk counts toward the task's data length before the cancel check, so the
				// count includes the chunk read just before a cancel.
				while ((len = is.read(buffer)) != -1) {
					task.increaseDataLength(len);
					checkTaskContinuous(task, "Downloading");
					if (mListener != null) {
						mListener.onDownloadData(this, task, buffer, len, false);
					}

					if(cacheWriter != null){
						cacheWriter.write(buffer,0,len);
					}
				}

				if(cacheWriter != null){
					cacheWriter.commit();
				}
			}
		} catch (IOException e) {
			if (DEBUG) {
				Log.w(LOG_TAG, "download IOException", e);
			}
			// An I/O failure drops the URL's cache entry and surfaces as ERROR_DOWNLOAD.
			if(responseCache != null){
				responseCache.removeCache(task.getUrl());
			}
			throw new EngineException(EngineError.ERROR_DOWNLOAD, "dld_ioe:" + e.getMessage(), e);
		} finally {
			// endWriteCache runs on every exit, even when no writer was opened, which passes null
			// to it.
			if(responseCache != null){
				responseCache.endWriteCache(cacheWriter);
			}
			if (is != null) {
				Utils.closeQuietly(is);
			}
		}
	}


	/**
	 * 判断是否需要存缓存
	 */
	public ResponseCache needWriteCache(AbstractHttpTask task){
		// Uses the same three conditions as readFromResponseCache and returns the default cache,
		// or null when the task must not be cached.
		if (!CommonConfig.CacheConfig.enable) {
			return null;
		}

		if(task.getMethod() != HttpNet.HttpMethod.METHOD_GET){
			return null;
		}

		if (!task.isResponseCacheEnabled()) {
			return null;
		}

		ResponseCache cache = ResponseCache.defaultCache();
		if (cache == null) {
			return null;
		}

		return cache;
	}

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}

}
