// Stand-in for an obfuscated library interface: the fragment hooks BaseFragment runs
// (layout id, initView, initListeners, initData, title-bar id, full screen).
package h.f.a.c.a;

public interface FragmentHooks {
    int getLayoutId();

    void initView();

    void initListeners();

    void initData();

    int getTitleBarId();

    boolean isFullScreen();
}
