/*
 * Immutable key/value pair, one row of the SDK config table, as written by ConfigDataDao.
 */
package com.sf.db.config;

/**
 * 配置表的一行
 */
public class ConfigDataBean {

    private final String key;

    private final String value;

    public ConfigDataBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
