/*
 * Helpers for switching requests to fallback hosts: changeDomain swaps the host of a URL for
 * another, isAvailableUrl accepts only http or https URLs with a dotted host and an explicit port,
 * and trimIllegalHost uses that check to strip unusable entries from a host list in place. All
 * methods are static and keep no state.
 */
package com.sf.network.http.utils;

import android.util.Log;

import com.sf.network.http.engine.AbstractHttpTaskEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 降级工具类
 *
 */
public class FallbackUtil {
    private static final String TAG = "FallbackUtil";

    protected static final boolean DEBUG = AbstractHttpTaskEngine.IS_DEBUG;

    /**
     * 替换域名
     */
    public static String changeDomain(String uri, String domain) {
        if (DEBUG) {
            Log.d(TAG, "begin change uri:" + uri + " ; domain:" + domain);
        }
        if (uri != null && !uri.trim().equals("")) {
            String http = "http://";
            int httpIndex = uri.indexOf(http);
            if (httpIndex != -1) {
                String host = uri.substring(httpIndex + http.length());
                int endIndex = host.indexOf("/");
                if (endIndex != -1) {
                    return uri.substring(0, httpIndex + http.length()) + domain + host.substring(endIndex);
                }
            } else {
                String https = "https://";
                int httpsIndex = uri.indexOf(https);
                if (httpsIndex != -1) {
                    String host = uri.substring(httpsIndex + https.length());
                    int endIndex = host.indexOf("/");
                    if (endIndex != -1) {
                        return uri.substring(0, httpsIndex + https.length()) + domain + host.substring(endIndex);
                    }
                } else {
                    String ftp = "ftp://";
                    int ftpIndex = uri.indexOf(ftp);
                    if (ftpIndex != -1) {
                        String host = uri.substring(ftpIndex + ftp.length());
                        int endIndex = host.indexOf("/");
                        if (endIndex != -1) {
                            return uri.substring(0, ftpIndex + ftp.length()) + domain + host.substring(endIndex);
                        }
                    }
                }
            }
            // This log is reached only when no replaced uri was returned.
            if (DEBUG) {
                Log.d(TAG, "finish change uri:" + uri + " ; domain:" + domain);
            }
        }
        return uri;
    }


    /**
     * 判断URL是否合法
     */
    public static boolean isAvailableUrl(String url) {
        // The whole string must match with ':' plus a port of digits or '-' after the host; the host needs
        // at least one dot, and any path follows the port.
        if (url == null || url.trim().equals("")) {
            return false;
        }
        return FallbackUtil.match("http(s)?://([\\w-]+\\.)+[\\w-]+:([\\d-]+)(/[\\w- ./?%&=]*)?", url);
    }

    private static boolean match(String regex, String source) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        return matcher.matches();
    }

    public static void main(String[] args) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("https://gw-one.example:5008/");
        list.add("https://gw-two.example:8943/");
        list.add("https://www.baidu.com:80/");
        list.add("https://www.qq.com:80/");
        list.add("https://gw-two.example:8941/");
        // Running this prints isUrl:true, per the match traced above.
        boolean url = isAvailableUrl("https://10.202.60.55:8963/");
        System.out.print("isUrl:" + url);
    }

    /**
     * 去除不合法的URL
     */
    public static List trimIllegalHost(ArrayList<String> frontHostList) {
        // Returns the rejected entries and removes them from the caller's list; a null list gives
        // an empty result.
        List frontRemoveHostList = new ArrayList();
        if (frontHostList == null) {
            return frontRemoveHostList;
        }
        for (String frontHost : frontHostList) {
            // A null entry fails the check too, so it is collected and removed.
            if (!FallbackUtil.isAvailableUrl(frontHost)) {
                frontRemoveHostList.add(frontHost);
            }
        }
        if (frontRemoveHostList.size() > 0) {
            // removeAll drops every equal occurrence, so a duplicated bad host disappears
            // entirely.
            frontHostList.removeAll(frontRemoveHostList);
        }
        return frontRemoveHostList;
    }
}
