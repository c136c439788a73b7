package com.valbevel.idss.queryidentity.result;

/**
 * One key/value row of a query result; header rows are bold.
 */
public class QueryItem {

    private String key;
    private String value;
    private boolean boldText;

    public QueryItem(String key, String value) {
        this(key, value, false);
    }

    public QueryItem(String key, String value, boolean boldText) {
        this.key = key;
        this.value = value;
        this.boldText = boldText;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isBoldText() {
        return boldText;
    }
}
