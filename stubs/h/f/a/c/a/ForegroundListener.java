// Stand-in for an obfuscated library interface: told when the app comes to or leaves the front.
package h.f.a.c.a;

public interface ForegroundListener {
    void onForeground();

    void onBackground();
}
