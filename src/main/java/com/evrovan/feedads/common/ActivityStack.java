/*
 * Keeps one lazily created list of activities in insertion order. Callers add and remove
 * activities themselves, and the most recently added entry that is still present is reported as
 * the top.
 */
package com.evrovan.feedads.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity的管理栈
 */

public class ActivityStack {

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static ActivityStack instance = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.instance;
    }

    private ArrayList<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        // Needs at least one entry; on an empty list get(-1) throws IndexOutOfBoundsException.
        return activities.get(activities.size() - 1);
    }

}
