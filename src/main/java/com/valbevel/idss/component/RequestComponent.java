/*
 * Sets up the network layer once an Application is available. init stores the Application and then
 * runs initSdk. initSdk builds an HttpConfig from six built-in gateway domains and the relative
 * paths for fetching the domain list and the nearest domain. It then hands that config, with the
 * Application, to HttpTaskManager and after that to HttpRequestManager.
 */
package com.valbevel.idss.component;

import android.app.Application;

import com.sf.network.http.HttpConfig;
import com.sf.network.http.HttpTaskManager;
import com.valbevel.idss.comm.combusiness.net.HttpRequestManager;

import java.util.ArrayList;
import java.util.Arrays;

public class RequestComponent {

    /**
     * 获取域名地址
     */
    private static final String URL_GET_DOMAINS = "/push/joinup/domainNameList";
    /*** 最近邻域名接口 */
    private static final String URL_NEAREST_ACCESS = "/push/joinup/pushNearbyJoinup";

    private Application mApplication;

    public void init(Application application) {
        mApplication = application;
        initSdk();
    }

    private RequestComponent(){}
    /**
     * Builds a new object on every call rather than reusing one, so each caller must run init on
     * the instance it holds.
     */
    public static RequestComponent getInstance() {
        return new RequestComponent();
    }

    private void initSdk() {
        /*
         * 对HttpTask框架的域名等进行设置。
         */
        ArrayList<String> embeddedDomains = new ArrayList<>();
        String domainUrls = "https://gateway-alpha.example:443," +
                "https://gateway-alpha1.example:443,https://gateway-sh1.example:443,https://gateway-sh2.example:443," +
                "https://gateway-gz1.example:443,https://gateway-gz2.example:443";
        // Splitting on commas turns the joined string into six domain entries, kept in the listed
        // order.
        embeddedDomains.addAll(Arrays.asList(domainUrls.split(",")));

        HttpConfig config = new HttpConfig.Builder()
                .builderDebug(false)
                .builderIgnoreCert(false)
                .builderEngineType(2)
                .builderEmbeddedDomains(embeddedDomains) // 默认URL
                .builderGetDomainsUrl(URL_GET_DOMAINS) // 获取主机地址url
                .builderNearestUrl(URL_NEAREST_ACCESS) // 最近邻域名的获取url
                .build();

        HttpTaskManager.getInstance().init(mApplication, config);
        HttpRequestManager.init(mApplication);    // 网络层封装初始化
    }

}
