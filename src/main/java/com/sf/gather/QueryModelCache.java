/*
 * Abstract base for caches that gather events into batched QueryModel objects, holding the batch
 * time window, the request headers and a batch size cap (default 50). Subclasses return a finished
 * batch from fit, or null while still filling, and closeOnce forces out whatever is pending.
 */
package com.sf.gather;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sf.gather.model.EventEntity;
import com.sf.gather.model.QueryModel;

import java.util.HashMap;

public abstract class QueryModelCache {

    protected static final String TAG = "QueryModelCache";

    protected long fromTime = -1;
    protected long toTime = -1;
    protected long createTime;
    protected HashMap<String, String> headers;
    protected String headerStr;
    protected int count = 0;
    protected int maxCount = 50;
    protected String appId;

    public QueryModelCache(String appId) {
        this.appId = appId;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setHeaderStr(String headerStr) {
        this.headerStr = headerStr;
    }

    public String getHeader() {
        // A non-empty preformatted header string wins; otherwise the header map is serialized to
        // JSON.
        if(TextUtils.isEmpty(headerStr)){
            return  JSON.toJSONString(headers);
        }
        return headerStr;
    }

    public abstract QueryModel fit(EventEntity event, boolean allFilled);

    public abstract QueryModel closeOnce();

}
