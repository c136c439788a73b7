/*
 * Wraps the shared SfGather tracker behind a lazily created singleton. init configures the tracker
 * with app key, group key and token, then turns automatic tracking off; setUid and setLocation
 * forward to the same shared instance. Both trackEvent variants catch and drop any exception from
 * the tracker.
 */
package com.valbevel.idss.sfgather;

import android.content.Context;

import com.sf.gather.SfGather;

import java.util.Map;

/**
 * 数据埋点插件管理类
 *
 */

public class SfGatherManager {

    private static final String TAG = SfGatherManager.class.getSimpleName();

    private SfGatherManager() {
    }

    /**
     * Holder class: the JVM creates instance once, when getInstance first touches SingletonHolder.
     */
    private static class SingletonHolder {
        private final static SfGatherManager instance = new SfGatherManager();
    }

    public static SfGatherManager getInstance() {
        return SingletonHolder.instance;
    }

    public static void init(Context context, String appKey, String groupKey, String token,
                            boolean sandbox) {
        SfGather.sharedInstance().init(context, appKey, groupKey, token);
        SfGather.sharedInstance().setAutoTrack(false);
    }

    public static void setUid(String uid) {
        SfGather.sharedInstance().setUid(uid);
    }

    public static void setLocation(double longitude, double latitude) {
        SfGather.sharedInstance().setLocation(longitude, latitude);
    }

    /**
     * Uses clazz's simple name as the event name and its full name as the action id, e.g. a class
     * a.b.Foo gives "Foo" and "a.b.Foo". A null clazz only ends in the caught exception.
     */
    public void trackEvent(String eventId, Class clazz, Map<String, String> properties) {
        try {
            SfGather.sharedInstance().trackEvent(eventId, clazz.getSimpleName(), clazz.getName(),
                    properties);
        } catch (Exception e) {
        }
    }

    /**
     * Static variant for callers that supply the event name and action id themselves instead of a
     * class.
     */
    public static void trackEvent(String eventId, String eventNm, String actionLsId,
                                  Map<String, String> paramPack) {
        try {
            SfGather.sharedInstance().trackEvent(eventId, eventNm, actionLsId, paramPack);
        } catch (Exception e) {
        }
    }

}
