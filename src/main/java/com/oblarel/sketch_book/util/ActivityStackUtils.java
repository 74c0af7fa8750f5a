/*
 * Keeps a static list that activities are added to and removed from.
 */
package com.oblarel.sketch_book.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, in the order they were created.
 */
public class ActivityStackUtils {
    /**
     * Static, so entries stay until removed; remove drops only the first equal entry.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
