/*
 * Resolves host names for OkHttp by passing each lookup to OkHttp's system resolver, which throws
 * UnknownHostException when a name has no addresses. One shared instance is exposed.
 */
package com.sf.network.http.fallback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * OkHttp 的域名解析, 使用系统解析
 */
public class OKHttp3Dns implements Dns {

    private static final OKHttp3Dns INSTANCE = new OKHttp3Dns();

    public static OKHttp3Dns getInstance() {
        return INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
