package com.sf;

import java.util.ArrayList;

public final class SfInitConfig {
    public final boolean isDebug;
    public final boolean isLog2File;
    public final String releaseHosts;
    public final ArrayList<String> defaultDomainList;
    public final String getDomainUrl;

    /**
     * Values are read once from the builder. The domain list is the same instance the builder
     * received, so later changes to that list show through.
     */
    public SfInitConfig(Builder builder) {
        isDebug = builder.debug;
        isLog2File = builder.log2File;
        releaseHosts = builder.releaseHosts;
        defaultDomainList = builder.defaultDomainList;
        getDomainUrl = builder.getDomainUrl;
    }

    public static class Builder {
        /**
         * By default debug is off and file logging is on. Hosts, domain list and domain URL stay
         * null unless set.
         */
        private boolean debug = false;
        private boolean log2File = true;
        private String releaseHosts;
        private ArrayList<String> defaultDomainList;
        private String getDomainUrl;

        /**
         * 日志开关
         */
        public Builder builderDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 是否写日志文件
         */
        public Builder builderlog2File(boolean log2File) {
            this.log2File = log2File;
            return this;
        }

        /**
         * 正式环境请求域名
         */
        public Builder builderHosts(String releaseHosts) {
            this.releaseHosts = releaseHosts;
            return this;
        }

        /**
         * 本地默认域名列表
         */
        public Builder builderDefaultDomain(ArrayList<String> defaultDomainList) {
            this.defaultDomainList = defaultDomainList;
            return this;
        }

        /**
         * 获取域名的URL
         */
        public Builder builderGetDomainUrl(String getDomainUrl) {
            this.getDomainUrl = getDomainUrl;
            return this;
        }

        /**
         * Nothing is validated. Each call builds a new config from the builder's current values,
         * and the builder can be reused.
         */
        public SfInitConfig build() {
            return new SfInitConfig(this);
        }
    }
}
