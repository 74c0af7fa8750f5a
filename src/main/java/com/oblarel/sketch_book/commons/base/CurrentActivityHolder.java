/*
 * Process-wide singleton holding a weak reference to one activity, so holding it never stops that
 * activity from being garbage-collected. setCurrentActivity replaces the reference; both getters
 * return null when nothing was set or the activity has been collected.
 */
package com.oblarel.sketch_book.commons.base;

import android.app.Activity;

import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {
    private static CurrentActivityHolder INSTANCE = new CurrentActivityHolder();
    private WeakReference<Activity> currentActivity;

    private CurrentActivityHolder() {
    }

    public static CurrentActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        if (this.currentActivity != null) {
            return this.currentActivity.get();
        }
        return null;
    }

    public String getCurrentActivityName() {
        String className = null;
        try {
            // Reads the name only after the null checks; any exception is logged and yields null.
            if (!(this.currentActivity == null || this.currentActivity.get() == null || this.currentActivity.get().getClass() == null)) {
                className = this.currentActivity.get().getClass().getSimpleName();
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        return className;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = new WeakReference<>(currentActivity);
    }
}
