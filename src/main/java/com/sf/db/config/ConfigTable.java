/*
 * Names the config table and its columns and builds its CREATE, DELETE and DROP statements from
 * DbConstans fragments.
 */
package com.sf.db.config;

import com.sf.db.DbConstans;

/**
 * SDK 配置表：键值对
 */
public class ConfigTable {

    public static final String CONFIG_TABLE_NAME = "sdk_config";

    public static final String ID = "id";
    public static final String KEY = "config_key";
    public static final String VALUE = "config_value";

    public static String getCreateSql() {
        // KEY is declared UNIQUE, and ConfigDataDao's replace-on-conflict insert depends on that
        // to update rather than duplicate.
        return DbConstans.CREATE_TABLE_SQL + CONFIG_TABLE_NAME + DbConstans.LEFT_BRACKET + ID + DbConstans.INTEGER_PRIMARY_SQL
                + DbConstans.COMMA + KEY + " text UNIQUE" + DbConstans.COMMA + VALUE + " text" + DbConstans.RIGHT_BRACKET;
    }

    public static String getDeleteSql() {
        return DbConstans.DELETE_TABLE_SQL + CONFIG_TABLE_NAME;
    }

    public static String getDropSql() {
        return DbConstans.DROP_TABLE_SQL + CONFIG_TABLE_NAME;
    }
}
