/*
 * Singleton list of activities, guarded by the instance lock. add appends to the top, and remove
 * deletes the first matching entry and does nothing when the activity is absent.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.app.Activity;

import java.util.Stack;

/**
 * 说明：activity 栈管理，BaseActivity 在 onCreate 中加入、在 onDestroy 中移除
 */
public class ActivityManager {

    private static final ActivityManager sInstance = new ActivityManager();

    private final Stack<Activity> mActivityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }
}
