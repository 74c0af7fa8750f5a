// Stand-in for an obfuscated library interface: the message-handler contract that
// ActivityHandler and FragmentHandler implement (names as they are written there).
package h.f.a.c.a;

public interface g_2<T> {
    void a(Runnable action, long delayMillis);

    void b(T msg);

    void a(int whatId);

    void b(Runnable action);

    void b(Runnable action, long uptimeMillis);

    void a(Runnable action);

    void b(T msg, long delayMillis);

    void a(T msg, long uptimeMillis);

    void a(int whatId, long delayMillis);

    void a(T msg);

    void a();
}
