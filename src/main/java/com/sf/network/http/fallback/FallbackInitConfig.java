/*
 * Plain holder for domain fallback settings, built by HttpTaskManager.init from HttpConfig's
 * embedded domains, domain-list path and nearest-access path. Its fields are public and kept by
 * reference.
 */
package com.sf.network.http.fallback;

import java.util.List;

/**
 * 域名降级的初始化配置
 */
public class FallbackInitConfig {

    /** 内置域名 */
    public List<String> defaultHosts;
    /** 获取域名列表的路径 */
    public String hostsUrl;
    /** 获取最近接入域名的路径 */
    public String nearestAccessUrl;

    public FallbackInitConfig(List<String> defaultHosts, String hostsUrl, String nearestAccessUrl) {
        this.defaultHosts = defaultHosts;
        this.hostsUrl = hostsUrl;
        this.nearestAccessUrl = nearestAccessUrl;
    }

    public List<String> getDefaultHosts() {
        return defaultHosts;
    }

    public String getHostsUrl() {
        return hostsUrl;
    }
}
