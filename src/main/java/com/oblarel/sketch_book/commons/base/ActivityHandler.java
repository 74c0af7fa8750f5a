/*
 * Forwards post and send calls to an Android Handler on the activity's main looper, and hands each
 * delivered message to BaseActivity.handleMessage through a weak reference. Delivery happens only
 * while the activity is still reachable and not finishing. destroy() removes every pending
 * callback and message, clears the reference and drops the inner handler, so the null-checked
 * methods then return without effect.
 */
package com.oblarel.sketch_book.commons.base;

import android.os.Handler;
import android.os.Message;

import h.f.a.c.a.MessageHandler;

import java.lang.ref.WeakReference;

/**
 * Like FragmentHandler, but for a BaseActivity on the activity's main looper. After destroy() the
 * guarded methods do nothing.
 */
public class ActivityHandler implements MessageHandler<Message> {
    /**
     * Set in the constructor and set to null by destroy(). The early returns in the guarded
     * methods test this field.
     */
    private WeakActivityHandler handler;

    public ActivityHandler(BaseActivity activity) {
        handler = new WeakActivityHandler(activity);
    }

    /**
     * A static nested class holds no implicit reference to ActivityHandler, and the activity is
     * held only weakly, so queued messages do not keep the activity from being collected.
     */
    public static class WeakActivityHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        WeakActivityHandler(BaseActivity activity) {
            // Messages and runnables are dispatched on the thread of the activity's main looper.
            super(activity.getMainLooper());
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is dropped if the activity has been collected, if destroy() cleared the
            // reference, or if isFinishing() is true.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().handleMessage(msg);
            }
        }
    }

    /**
     * Unlike the guarded methods, this one, sendMessage(Message) and post(Runnable) need destroy()
     * not to have run yet.
     */
    @Override
    public void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    @Override
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    @Override
    public void sendEmptyMessage(int whatId) {
        if (handler == null) return;
        handler.sendEmptyMessage(whatId);
    }

    @Override
    public void post(Runnable action) {
        handler.post(action);
    }

    @Override
    public void postAtTime(Runnable action, long uptimeMillis) {
        if (handler == null) return;
        handler.postAtTime(action, uptimeMillis);
    }

    @Override
    public void removeCallbacks(Runnable action) {
        if (handler == null) return;
        handler.removeCallbacks(action);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        if (handler == null) return;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void sendMessageAtTime(Message msg, long uptimeMillis) {
        if (handler == null) return;
        handler.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int whatId, long delayMillis) {
        if (handler == null) return;
        // obtainMessage(whatId) gives a Message with only what set, so this sends an empty message
        // after the delay.
        handler.sendMessageDelayed(handler.obtainMessage(whatId), delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // Always throws. Messages reach the activity through WeakActivityHandler.handleMessage,
        // which calls BaseActivity.handleMessage.
        throw new RuntimeException("这个这里不能调用，要在本Activity里面实现回调");
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // A null token removes every pending runnable and message of this handler.
            handler.removeCallbacksAndMessages(null);
            handler.activityRef.clear();
            // A second destroy() call is a no-op because of the check above.
            handler = null;
        }
    }
}
