/*
 * Settings for HttpTaskManager.init, assembled through the chained Builder; the fields are
 * package-private, so only this package reads them. HttpTaskManager copies the debug, certificate
 * and timeout values into engine statics. It passes the three domain values to domain fallback
 * only when embeddedDomains is non-empty.
 */
package com.sf.network.http;

import java.util.ArrayList;

/**
 * HttpTaskManager 的初始化配置
 */
public class HttpConfig {

    boolean debug;
    boolean ignoreCert;
    int engineType;
    ArrayList<String> embeddedDomains;
    String getDomainsUrl;
    String nearestUrl;
    /** 默认超时时间(秒), 0 表示保持引擎默认值 */
    int defaultConnectTimeOut;
    int defaultReadTimeOut;
    int defaultWriteTimeOut;

    /**
     * Private, so the Builder is the only way to get an instance.
     */
    private HttpConfig() {
    }

    public static class Builder {
        /**
         * build returns this same instance rather than a copy, so setters called after build still
         * change the config that was returned.
         */
        private final HttpConfig mConfig = new HttpConfig();

        public Builder builderDebug(boolean debug) {
            mConfig.debug = debug;
            return this;
        }

        public Builder builderIgnoreCert(boolean ignoreCert) {
            mConfig.ignoreCert = ignoreCert;
            return this;
        }

        public Builder builderEngineType(int engineType) {
            mConfig.engineType = engineType;
            return this;
        }

        /** 内置域名, 如 https://a.domain.com:443 */
        public Builder builderEmbeddedDomains(ArrayList<String> embeddedDomains) {
            // The list is kept by reference, not copied.
            mConfig.embeddedDomains = embeddedDomains;
            return this;
        }

        /** 获取域名列表的路径 */
        public Builder builderGetDomainsUrl(String getDomainsUrl) {
            mConfig.getDomainsUrl = getDomainsUrl;
            return this;
        }

        /** 获取最近接入域名的路径 */
        public Builder builderNearestUrl(String nearestUrl) {
            mConfig.nearestUrl = nearestUrl;
            return this;
        }

        public Builder builderDefaultConnectTimeOut(int seconds) {
            mConfig.defaultConnectTimeOut = seconds;
            return this;
        }

        public Builder builderDefaultReadTimeOut(int seconds) {
            mConfig.defaultReadTimeOut = seconds;
            return this;
        }

        public Builder builderDefaultWriteTimeOut(int seconds) {
            mConfig.defaultWriteTimeOut = seconds;
            return this;
        }

        public HttpConfig build() {
            return mConfig;
        }
    }
}
