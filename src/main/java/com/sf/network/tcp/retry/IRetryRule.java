package com.sf.network.tcp.retry;

import com.sf.network.tcp.error.NetworkError;

/**
 * 请求的超时与重试规则
 */
public interface IRetryRule {

    /** 当前超时时间，毫秒 */
    int getCurrentTimeout();

    /** 已重试次数 */
    int getCurrentRetryCount();

    /** 重置为初始状态 */
    void init();

    /** 准备下一次重试，次数用完时抛出 error */
    void retry(NetworkError error) throws NetworkError;
}
