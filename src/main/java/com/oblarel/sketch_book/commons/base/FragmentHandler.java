/*
 * Posts and sends through a main-looper Handler that holds the BaseFragment weakly and passes each
 * delivered message to its handleMessage. destroy() removes every pending callback and message and
 * clears the reference. The final handler field stays set after destroy(), so later calls still
 * work, but their messages are dropped on delivery, while posted runnables still run.
 */
package com.oblarel.sketch_book.commons.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import h.f.a.c.a.MessageHandler;

import java.lang.ref.WeakReference;

public class FragmentHandler implements MessageHandler<Message> {
    public final WeakFragmentHandler handler;

    public FragmentHandler(BaseFragment activity) {
        handler = new WeakFragmentHandler(activity);
    }
    /**
     * Static nested class, so the only link to the fragment is the weak reference.
     */
    public static class WeakFragmentHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        WeakFragmentHandler(BaseFragment fragment) {
            super(Looper.getMainLooper());

            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            // Unlike the activity variant, there is no finishing check: a message is delivered
            // whenever the fragment is still reachable and destroy() has not cleared the
            // reference.
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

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
        handler.sendEmptyMessage(whatId);
    }

    @Override
    public void post(Runnable action) {
        handler.post(action);
    }

    @Override
    public void sendMessageAtTime(Message msg, long uptimeMillis) {
        handler.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void postAtTime(Runnable action, long uptimeMillis) {
        handler.postAtTime(action, uptimeMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int whatId, long delayMillis) {
        // obtainMessage(whatId) sets only what, so this sends an empty message after the delay.
        handler.sendMessageDelayed(handler.obtainMessage(whatId), delayMillis);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // Always throws. Messages go to the fragment through WeakFragmentHandler.handleMessage.
        throw new RuntimeException("这个不能调用，要在本Fragment里面实现回调");
    }

    @Override
    public void removeCallbacks(Runnable action) {
        if (handler != null) {
            handler.removeCallbacks(action);
        }
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // A null token removes every queued runnable and message of this handler.
            handler.removeCallbacksAndMessages(null);
            handler.fragmentRef.clear();
        }
    }
}
