/*
 * Holds process-wide mutable switches; response caching stays off until code sets
 * CacheConfig.enable.
 */
package com.sf.network.http.utils;

/**
 * 公共配置
 */
public class CommonConfig {

    public static class CacheConfig {
        /** GET 请求的响应缓存开关 */
        public static boolean enable = false;
    }
}
