/*
 * Static list of activities kept by add and remove; killAllActivity finishes them all together and
 * then empties the list.
 */
package com.lanrifen.ecpaysdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's open activities. */
public class AppManager {
    static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void killAllActivity() {
        // Loops over a copy so a removeActivity during finish cannot break the iteration.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        activities.clear();
    }
}
