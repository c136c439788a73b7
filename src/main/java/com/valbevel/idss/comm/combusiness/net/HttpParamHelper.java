/*
 * Collects the pieces of one HTTP request through chained setters that each return the same
 * instance, and HttpRequestManager.newCall reads them back through the getters. The constructor
 * fills a default header map holding version "1.0" and a form-urlencoded content type. setUrl also
 * picks a connect timeout when none has been set yet, so whether setConnTimeout is called before
 * or after setUrl decides which value wins.
 */
package com.valbevel.idss.comm.combusiness.net;

import com.sf.network.http.engine.HttpNet;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求参数辅助类 , 提供构建HttpTask的请求参数
 */

public class HttpParamHelper {

    /**
     * 同步的默认超时时间
     */
    public static final int ONLINE_REQUEST_CONN_TIMEOUT = 16;

    /**
     * 异步的默认超时时间
     */
    public static final int OFFLINE_REQUEST_CONN_TIMEOUT = 30;

    private String host;
    private String url;
    private HttpNet.HttpMethod method;
    private Map<String, String> headers;
    private String version;
    private byte[] params;
    /**
     * Zero means unset, and setDefaultConnTimeout fills in only a zero value.
     */
    private int connTimeout;
    private String path;

    public HttpParamHelper(HttpNet.HttpMethod method) {
        this(method, null);
    }

    public HttpParamHelper(HttpNet.HttpMethod method, byte[] params) {
        this.params = params;
        this.method = method;
        // The header map copies this version now, so a later setVersion changes only the version
        // field and not the version header.
        version = "1.0";
        headers = buildHeader(version);
    }

    public HttpParamHelper setHost(String host) {
        this.host = host;
        return this;
    }

    public HttpParamHelper setMethod(HttpNet.HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpParamHelper setUrl(String url) {
        this.url = url;
        setDefaultConnTimeout(url);
        return this;
    }

    /**
     * 设置异步任务 , 服务端默认超时时间长
     */
    private void setDefaultConnTimeout(String url) {
        // Only an unset timeout is filled, so a value already given to setConnTimeout survives.
        // For example, url "/offlineTaskService/run" gives 30, "/order/query" gives 16, and a null
        // or empty url gives 16.
        if (connTimeout == 0) {
            if (!StringUtils.isEmpty(url) && url.contains("offlineTaskService")) {
                connTimeout = connTimeout > 0 ? connTimeout : OFFLINE_REQUEST_CONN_TIMEOUT;
            } else {
                connTimeout = connTimeout > 0 ? connTimeout : ONLINE_REQUEST_CONN_TIMEOUT;
            }
        }
    }

    /**
     * 默认version 是 1.0
     */
    public HttpParamHelper setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Replaces the default map entirely, which drops the version and content-type entries unless
     * the caller includes them. HttpRequestManager casts this map to HashMap.
     */
    public HttpParamHelper setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpParamHelper setParams(byte[] params) {
        this.params = params;
        return this;
    }

    /**
     * 设置链接超时时间
     */
    public HttpParamHelper setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
        return this;
    }

    public HttpParamHelper setPath(String path) {
        this.path = path;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public HttpNet.HttpMethod getMethod() {
        return method;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getParams() {
        return params;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public String getPath() {
        return path;
    }

    private Map<String, String> buildHeader(String version) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("version", version);
        map.put("Content-Type", "application/x-www-form-urlencoded");
        return map;
    }
}
