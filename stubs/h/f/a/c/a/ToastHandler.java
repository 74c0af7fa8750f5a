// Stand-in for an obfuscated library interface implemented by BaseActivity.
package h.f.a.c.a;

public interface ToastHandler {
    void showLongToast(String string);

    void showShortToast(String string);
}
