/*
 * Public mutable report HTTP settings: 15-second timeouts, one retry after 1000 ms, and
 * isHttpsSafe true by default.
 */
package com.sf.gather.http;

/**
 * 上报的HTTP策略，时间单位：秒（retrySleepTime 为毫秒）
 */
public class Strategy {
    public int connectTimeout = 15;
    public int readTimeout = 15;
    public int writeTimeout = 15;
    public int retryCount = 1;
    public long retrySleepTime = 1000;
    public boolean isHttpsSafe = true;
}
