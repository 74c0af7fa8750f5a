// Stand-in for an obfuscated library interface: the readable names that the screens call on
// BaseActivity.getMessageHandler(), each handed on to the g_2 method that does the work.
package h.f.a.c.a;

import android.os.Message;

public interface MessageHandler extends g_2<Message> {
    default void post(Runnable action) {
        b(action);
    }

    default void postDelayed(Runnable action, long delayMillis) {
        a(action, delayMillis);
    }

    default void runDelayed(Runnable action, long delayMillis) {
        a(action, delayMillis);
    }

    default void removeCallbacks(Runnable action) {
        a(action);
    }

    default void delaySend(int whatId, long delayMillis) {
        a(whatId, delayMillis);
    }

    default void destroy() {
        a();
    }
}
