/*
 * Base class for requests sent over the TCP channel: subclasses supply the encoded bytes, message
 * id, command and tag, and a retry rule that gives the timeout. Requests sort by priority, then by
 * sequence number, and compare equal when tag and message id match, the same pair used for the
 * cache key. finish marks the request done, tells its send queue, and closes the event log on the
 * main thread; rebuild reverses that state so the same object can be sent again. handleError
 * finishes the request before notifying the listener.
 */
package com.sf.network.tcp.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sf.network.tcp.QueueManager;
import com.sf.network.tcp.error.NAuthFailureError;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.network.tcp.retry.IRetryRule;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.CommonConstans;
import com.sf.utils.CommonUtil;
import com.sf.utils.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 基本的请求
 */
public abstract class ARequest<T> implements Comparable<ARequest<T>> {

  /**
   * DEPRECATED_GET_OR_POST is what the two-argument constructor passes; the value is only stored
   * and returned by getMethod.
   */
  public interface Method {
    int DEPRECATED_GET_OR_POST = -1;
    int GET = 0;
    int POST = 1;
  }

  /**
   * 请求方法
   */
  private final int method;

  /**
   * 地址.
   */
  private final String url;

  /**
   * Encoded bytes to put on the wire; subclasses fill this while they are being constructed.
   */
  private byte[] tcpData;

  /**
   * Together with reqTag, this identifies the request in equals, hashCode and getCacheKey.
   */
  private long messageId ;

  private int command;

  /**
   * 请求id
   */
  private Integer seq;

  /**
   * Queue told about completion in finish; when null, finish skips that step.
   */
  private QueueManager sendQueue;

  /**
   * 日志.
   */
  private Log.UtilEventLog eventLog = new Log.UtilEventLog();

  /**
   * false : 请求未被取消 , true : 请求已被取消.
   */
  private boolean canceled = false;

  /**
   * 请求结束
   */
  private boolean finished = false;

  /**
   * 请求已经成功回调或失败回调
   */
  private boolean respHandled = false;

  /**
   * May be null (the heartbeat requests pass null), so every use must check it first.
   */
  protected final CResponseListener responseListener;

  /**
   * Milliseconds from SystemClock.elapsedRealtime; 0 means unset, and addEvent fills it in that
   * case.
   */
  private long reqBirthTime = 0;
  /**
   * Must be set before getTimeoutMs or rebuild is called, since both dereference it without a
   * check.
   */
  private IRetryRule retryRule;
  /**
   * 请求的标志
   */
  private String reqTag = "";

  public ARequest(int method, String url, CResponseListener listener) {
    this.method = method;
    this.url = url;
    this.responseListener = listener;
    setReqBirthTime(SystemClock.elapsedRealtime());
  }

  public byte[] getTcpData() {
    return tcpData;
  }

  public void setTcpData(byte[] tcpData) {
    this.tcpData = tcpData;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public int getCommand() {
    return command;
  }

  public void setCommand(int command) {
    this.command = command;
  }

  public Log.UtilEventLog getEventLog() {
    return eventLog;
  }

  public void setEventLog(Log.UtilEventLog eventLog) {
    this.eventLog = eventLog;
  }

  /**
   * Prepares this same object to be sent again. The birth time is reset, a finished event log is
   * replaced, and the handled and finished flags are cleared. The retry rule must already be set,
   * or init fails.
   */
  public void rebuild() {
    this.setReqBirthTime(SystemClock.elapsedRealtime());
    if (this.getEventLog().isFinished()) {
      this.setEventLog(new Log.UtilEventLog());
    }
    unRespHandled();
    finished = false;
    getRetryRule().init();
  }

  public ARequest(String url, CResponseListener listener) {
    this(Method.DEPRECATED_GET_OR_POST, url, listener);
  }

  public int getMethod() {
    return method;
  }

  /**
   * 获取请求cachekey.
   */
  public String getCacheKey() {
    // Concatenates tag and id, e.g. tag "bind" with messageId 7 gives "bind7".
    return getReqTag() + getMessageId();
  }

  public void setReqTag(String reqTag) {
    this.reqTag = reqTag;
  }

  /**
   * request tag
   *
   * @return reqTag
   */
  public String getReqTag() {
    return reqTag;
  }

  public long getReqBirthTime() {
    return reqBirthTime;
  }

  public void setReqBirthTime(long birthTime) {
    this.reqBirthTime = birthTime;
  }

  /**
   * 添加log
   */
  public void addEvent(String tag) {
    // Events are recorded only when default logging is open, but the birth-time fallback below
    // runs either way.
    if (CommonUtil.getLogDefaultOpen(TcpUtil.sContext)) {
      eventLog.add(tag, Thread.currentThread().getId());
    }
    if (reqBirthTime == 0) {
      reqBirthTime = SystemClock.elapsedRealtime();
    }
  }

  /**
   * 结束，释放资源
   */
  public void finish(final String tag) {
    // The flag is set before the queue is told, so isFinished is already true during
    // sendQueue.finish.
    finished = true;
    if (sendQueue != null) {
      sendQueue.finish(ARequest.this);
    }
    if (CommonUtil.getLogDefaultOpen(TcpUtil.sContext)) {
      // The thread id is captured here so the log names the calling thread even when the write is
      // posted to the main looper.
      final long threadId = Thread.currentThread().getId();
      if (Looper.myLooper() != Looper.getMainLooper()) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            eventLog.add(tag, threadId);
            eventLog.finish(ARequest.this.toString());
          }
        });
      } else {
        eventLog.add(tag, threadId);
        eventLog.finish(this.toString());
      }
    }
  }

  public void setSendQueue(QueueManager queue) {
    this.sendQueue = queue;
  }
  public final void setSeq(int seq) {
    this.seq = seq;
  }

  public String getUrl() {
    return url;
  }

  /**
   * 请求取消
   */
  public void cancel() {
    canceled = true;
  }

  /**
   * 判断请求是否取消
   *
   */
  public boolean isCanceled() {
    return canceled;
  }

  /**
   * 判断请求是否完成
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * 请求头，默认返回一个空的Map
   *
   * @return headers{@link Collections#emptyMap()}
   */
  public Map<String, String> getHeaders() throws NAuthFailureError {
    return Collections.emptyMap();
  }

  /**
   * Default null makes getBody return null unless a subclass overrides this.
   */
  protected Map<String, String> getParams() throws NAuthFailureError {
    return null;
  }

  /**
   * 字符编码
   */
  protected String getParamsEncoding() {
    return CommonConstans.CODE_DEFAULT_FORMAT;
  }

  public byte[] getBody() throws NAuthFailureError {
    Map<String, String> params = getParams();
    // An empty or null map yields a null body rather than an empty array.
    if (params != null && params.size() > 0) {
      return encodeParameters(params, getParamsEncoding());
    }
    return null;
  }

  /**
   * 按指定编码解析参数为byte[]
   */
  private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
    // Pairs follow the map's iteration order and each one ends with '&', e.g. {a=1, b="x y"}
    // encodes as "a=1&b=x+y&", then gets converted to bytes in the same charset.
    StringBuilder encodedParams = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
        encodedParams.append('=');
        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        encodedParams.append('&');
      }
      return encodedParams.toString().getBytes(paramsEncoding);
    } catch (UnsupportedEncodingException uee) {
      uee.printStackTrace();
      throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
    }
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * The timeout comes entirely from the retry rule, so it can change as that rule advances.
   */
  public final int getTimeoutMs() {
    return retryRule.getCurrentTimeout();
  }

  public void setRetryRule(IRetryRule rule) {
    retryRule = rule;
  }

  public IRetryRule getRetryRule() {
    return retryRule;
  }

  /**
   * Set by respHandled and cleared by unRespHandled and rebuild; nothing in this class reads it.
   */
  public boolean isRespHandled() {
    return respHandled;
  }

  public void unRespHandled() {
    respHandled = false;
  }

  public void respHandled() {
    this.respHandled = true;
  }

  public abstract void handleResponse(T response);

  public void handleWriteComplete() {
  }

  /**
   * finish runs first, so the request is already marked finished and handed back to its queue when
   * onFail fires.
   */
  public void handleError(NetworkError error) {
    finish("tcp-handle-error");
    if (responseListener != null) {
      responseListener.onFail(error);
    }
  }

  /**
   * Declaration order matters: compareTo ranks by ordinal, so IMMEDIATE (3) sorts ahead of LOW
   * (0).
   */
  public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
  }

  @Override
  public int compareTo(ARequest<T> other) {
    Priority left = this.getPriority();
    Priority right = other.getPriority();

    return left == right ? this.seq - other.seq : right.ordinal() - left.ordinal();
  }

  @Override
  public String toString() {
    return (canceled ? "[X] " : "[ ] ")
        + getUrl() + " priority:" + getPriority() + " seq:" + seq;
  }

  @Override
  public boolean equals(Object o) {
    // Anything that is not an ARequest, including null, falls back to identity comparison. Two
    // requests of different subclasses or URLs are still equal when tag and message id match.
    if (o == null || !(o instanceof ARequest)) {
      return super.equals(o);
    }
    ARequest<T> other = (ARequest<T>) o;
    String otherReqTag = other.getReqTag();
    long otherMessageId = other.getMessageId();
    return reqTag.equals(otherReqTag) && messageId == otherMessageId;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so it stays consistent
    // with equals.
    return 31 * reqTag.hashCode() + (int) (messageId ^ (messageId >>> 32));
  }
}
