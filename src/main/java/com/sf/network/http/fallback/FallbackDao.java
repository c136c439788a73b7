/*
 * Storage contract for domain data: either a single value or a host list, each under a string key.
 */
package com.sf.network.http.fallback;

import java.util.List;

/**
 * 域名列表的本地存储
 */
public interface FallbackDao {

    void save(String key, List<String> hosts);

    void save(String key, String value);

    String getHost(String key);

    List<String> getHosts(String key);
}
