/*
 * Wraps the Umeng analytics SDK in static calls. init configures UMConfigure with the application
 * context and turns SDK logging on only when ManifestUtils reports a debug build. The other
 * methods forward location, sign-in, sign-off and custom events to MobclickAgent. Each call
 * catches any Exception, logs it through IDssLogUtils and returns normally, so an analytics
 * failure does not reach the caller.
 */
package com.valbevel.idss.comm.businesssupport.umeng;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.ManifestUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public final class UMengUtils {

    /**
     * Private so that this class, which has only static methods, cannot be instantiated.
     */
    private UMengUtils() {
    }

    public static void init() {
        try {
            // Uses the phone device type and passes null as the last argument; logging is switched
            // on only after this call, so if init throws, setLogEnabled is skipped.
            UMConfigure.init(AppContext.getAppContext(),
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null);
            UMConfigure.setLogEnabled(ManifestUtils.getInstance().IsDebug(AppContext.getAppContext()));

        } catch (Exception e) {
            IDssLogUtils.e("Error when init umeng", e);
        }
    }

    /**
     * 经纬度位置
     *
     * @param longitude
     * @param latitude
     */
    public static void setLocation(double longitude, double latitude) {
        try {
            // MobclickAgent receives latitude first, so the two values go out in the reverse order
            // from this method's parameters.
            MobclickAgent.setLocation(latitude, longitude);
        } catch (Exception e) {
            IDssLogUtils.e("Error when set location to umeng", e);
        }
    }

    /**
     * 用户统计login
     *
     * @param userPhoneNum
     */
    public static void profileSignIn(String userPhoneNum) {
        try {
            MobclickAgent.onProfileSignIn(userPhoneNum);
        } catch (Exception e) {
            IDssLogUtils.e("Error when set user sign in to umeng", e);
        }
    }

    /**
     * 退出登录
     */
    public static void profileSignOff() {
        try {
            MobclickAgent.onProfileSignOff();
        } catch (Exception e) {
            IDssLogUtils.e("Error when set user sign off to umeng", e);
        }
    }

    /**
     * 自定事件
     *
     * @param event
     */
    public static void customEvent(String event) {
        try {
            MobclickAgent.onEvent(AppContext.getAppContext(), event);
        } catch (Exception e) {
            IDssLogUtils.e("Error when set custom event to umeng", e);
        }
    }
}
