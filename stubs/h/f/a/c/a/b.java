// Stand-in for an obfuscated library interface: the fragment hooks BaseFragment runs
// (layout id, initView, initListeners g, initData h, title-bar id l, full screen q).
package h.f.a.c.a;

public interface b {
    int getLayoutId();

    void initView();

    void g();

    void h();

    int l();

    boolean q();
}
