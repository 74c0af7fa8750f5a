// Stand-in for an obfuscated library interface: the message-handler contract that
// ActivityHandler and FragmentHandler implement and the screens call on
// BaseActivity.getMessageHandler().
package h.f.a.c.a;

public interface MessageHandler<T> {
    void postDelayed(Runnable action, long delayMillis);

    void sendMessage(T msg);

    void sendEmptyMessage(int whatId);

    void post(Runnable action);

    void postAtTime(Runnable action, long uptimeMillis);

    void removeCallbacks(Runnable action);

    void sendMessageDelayed(T msg, long delayMillis);

    void sendMessageAtTime(T msg, long uptimeMillis);

    void sendEmptyMessageDelayed(int whatId, long delayMillis);

    void handleMessage(T msg);

    void destroy();
}
