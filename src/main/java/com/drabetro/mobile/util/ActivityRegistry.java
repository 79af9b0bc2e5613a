/*
 * Static calls add and remove an activity on one stack shared through DrabeTro; an activity not
 * unregistered stays referenced there.
 */
package com.drabetro.mobile.util;

import android.app.Activity;

import com.drabetro.mobile.activity.DrabeTro;

/**
 * Keeps the open activities in DrabeTro.activityStack.
 */
public class ActivityRegistry {

    public static void register(Activity activity) {
        DrabeTro.activityStack.add(activity);
    }

    public static void unregister(Activity activity) {
        DrabeTro.activityStack.remove(activity);
    }
}
