// Stand-in for an obfuscated library interface: the screen hooks BaseActivity runs in onCreate.
package h.f.a.c.a;

public interface ScreenHooks {
    void initData();

    void initListeners();

    boolean isFullScreen();

    int getTitleBarId();
}
