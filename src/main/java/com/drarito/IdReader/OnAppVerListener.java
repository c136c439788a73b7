/*
 * Callback that receives the result code and version string of a server version query.
 */
package com.drarito.IdReader;

/**
 * 服务器版本查询结果回调，失败时ver为null
 */
public interface OnAppVerListener {
    void onFinish(int result, String ver);
}
