/*
 * Callback for the nearest-access lookup: either a host, or an error message and code.
 */
package com.sf.network.http.fallback;

/**
 * 最近接入域名的查询结果
 */
public interface NearestAccessListener {

    void onSuccess(String host);

    void onFail(String errorMsg, int errorCode);
}
