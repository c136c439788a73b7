/*
 * Tracks the timeout and retry count for one request. Each retry grows the timeout by the backoff
 * factor, and the call after maxRetries retries throws the given error. State is mutable per
 * instance, so the factories build a fresh rule on each call, and init resets a rule for reuse.
 */
package com.sf.network.tcp.retry;

import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.util.TcpConstantUtil;

/**
 * 默认重试规则：每次重试超时时间按退避系数增长，超过最大次数后放弃
 */
public class CDefaultRetryRule implements IRetryRule {

    private final int initialTimeoutMs;
    private final int maxRetries;
    private final float backoffFactor;

    private int currentTimeoutMs;
    private int currentRetryCount;

    public CDefaultRetryRule(int initialTimeoutMs, int maxRetries, float backoffFactor) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffFactor = backoffFactor;
        init();
    }

    /** 普通请求 */
    public static CDefaultRetryRule getDefaultRetryRule() {
        return new CDefaultRetryRule(TcpConstantUtil.INSTANTCE.getTcpDefaultTimeout(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultMaxRetries(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultBackoffFactor());
    }

    /** 连接请求 */
    public static CDefaultRetryRule getDefaultConnRetryRule() {
        return new CDefaultRetryRule(TcpConstantUtil.INSTANTCE.getTcpDefaultConnTimeout(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultConnMaxRetries(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultBackoffFactor());
    }

    /** 心跳请求 */
    public static CDefaultRetryRule getDefaultHeartbeatRetryRule() {
        // The heartbeat rule reuses the normal retry count and backoff factor but has its own
        // timeout.
        return new CDefaultRetryRule(TcpConstantUtil.INSTANTCE.getTcpDefaultHeartBeatTimeout(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultMaxRetries(),
                TcpConstantUtil.INSTANTCE.getTcpDefaultBackoffFactor());
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void init() {
        currentTimeoutMs = initialTimeoutMs;
        currentRetryCount = 0;
    }

    @Override
    public void retry(NetworkError error) throws NetworkError {
        currentRetryCount++;
        // Growth is truncated to int: with 1000 ms and factor 0.5, timeouts run 1000, 1500, 2250.
        // A factor of 0 keeps the timeout fixed.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffFactor);
        // The count is raised before the check, so with maxRetries 1 the first retry passes and
        // the second throws. The timeout still grows on that throwing call.
        if (currentRetryCount > maxRetries) {
            throw error;
        }
    }
}
