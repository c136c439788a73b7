/*
 * Contract for choosing the base URI that requests use, with refresh and switching when a domain
 * fails.
 */
package com.sf.network.http.fallback;

import android.content.Context;

/**
 * 域名降级管理
 */
public interface IFallBackManager {

    void init(Context context, FallbackInitConfig initConfig);

    /** 重新检测可用域名 */
    void update();

    /** 当前域名不可用时切换域名 */
    void switchDomain();

    /** 当前使用的域名, 如 https://a.domain.com:443 */
    String getBaseUri();

    void reset();
}
