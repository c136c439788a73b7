/*
 * Receives Application activity lifecycle callbacks and reports create, start, resume, pause, stop
 * and destroy to SfGather as life-info strings. An event is reported only when a gather is set,
 * auto tracking is on, and the activity's class is not in the filter set. Save-instance-state is
 * ignored. setGather replaces the target, and passing null stops all reporting.
 */
package com.sf.gather;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;

/**
 * 自动跟踪页面：把 Activity 的生命周期交给 SfGather（过滤名单里的除外）
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private SfGather gather;

    public LifecycleCallbacks(SfGather gather) {
        this.gather = gather;
    }

    public void setGather(SfGather gather) {
        this.gather = gather;
    }

    private void track(Activity activity, String lifeInfo) {
        // Read once into a local so a concurrent setGather(null) cannot change it between the null
        // check and use.
        SfGather g = gather;
        if (g == null || !g.isAutoTrack()) {
            return;
        }
        // A null filter set means no activity is excluded.
        Set<String> filter = g.getFilterActivities();
        // Matches the fully qualified class name, such as com.example.MainActivity, not the simple
        // name.
        if (filter != null && filter.contains(activity.getClass().getName())) {
            return;
        }
        g.onActivityLifeInfo(activity, lifeInfo);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        track(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        track(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        track(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        track(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        track(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        track(activity, "onDestroy");
    }
}
