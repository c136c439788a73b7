package com.valbevel.idss.update;

/**
 * 检查更新的请求体
 */
public class QueryUpdateBean {
    private int versionCode;

    public QueryUpdateBean(int versionCode) {
        this.versionCode = versionCode;
    }
}
