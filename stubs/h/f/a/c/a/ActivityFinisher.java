// Stand-in for an obfuscated library interface implemented by BaseActivity.
package h.f.a.c.a;

public interface ActivityFinisher {
    void finishActivity();

    int getLayoutId();

    void initViews();
}
