package com.oblarel.sketch_book.commons.base;

import android.os.Handler;
import android.os.Message;

import h.f.a.c.a.MessageHandler;

import java.lang.ref.WeakReference;

/**
 * Like FragmentHandler, but for a BaseActivity on the activity's main looper. After a() the
 * guarded methods do nothing.
 */
public class ActivityHandler implements MessageHandler {
    private WeakActivityHandler handler;

    public ActivityHandler(BaseActivity activity) {
        handler = new WeakActivityHandler(activity);
    }

    public static class WeakActivityHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        WeakActivityHandler(BaseActivity activity) {
            super(activity.getMainLooper());
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Delivery also stops once the activity is finishing, not only after it has been
            // collected.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().handleMessage(msg);
            }
        }
    }

    /**
     * Unlike the guarded methods, this one, b(Message) and b(Runnable) need a() not to have run
     * yet.
     */
    @Override
    public void a(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    @Override
    public void b(Message msg) {
        handler.sendMessage(msg);
    }

    @Override
    public void a(int whatId) {
        if (handler == null) return;
        handler.sendEmptyMessage(whatId);
    }

    @Override
    public void b(Runnable action) {
        handler.post(action);
    }

    @Override
    public void b(Runnable action, long uptimeMillis) {
        if (handler == null) return;
        handler.postAtTime(action, uptimeMillis);
    }

    @Override
    public void a(Runnable action) {
        if (handler == null) return;
        handler.removeCallbacks(action);
    }

    @Override
    public void b(Message msg, long delayMillis) {
        if (handler == null) return;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void a(Message msg, long uptimeMillis) {
        if (handler == null) return;
        handler.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void a(int whatId, long delayMillis) {
        if (handler == null) return;
        handler.sendMessageDelayed(handler.obtainMessage(whatId), delayMillis);
    }

    @Override
    public void a(Message msg) {
        throw new RuntimeException("这个这里不能调用，要在本Activity里面实现回调");
    }

    @Override
    public void a() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.activityRef.clear();
            // With the handler gone, every guarded method returns without doing anything.
            handler = null;
        }
    }
}
