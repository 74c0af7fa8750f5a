/*
 * Finds the title TextView and the back and right icons under the given root view. Both icons are
 * wired to onTitleIconClick through debouncing listeners, and the icon views are kept only so
 * unbind can detach those listeners. The one-argument constructor uses the window's decor view as
 * the root.
 */
package com.oblarel.sketch_book.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

/**
 * Binds the title text and the two title-bar icons. Both icons call onTitleIconClick.
 */
public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;
    private View viewBack;
    private View viewRight;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before anything else, so a second unbind finds null and throws instead
        // of touching views again.
        this.target = null;

        target.titleViewTitle = null;

        // Removing the listeners drops their reference to the activity.
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewRight.setOnClickListener(null);
        this.viewRight = null;
    }

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;
        View view;

        target.titleViewTitle = Utils.findRequiredViewAsType(source, R.id.wev_view_title_tv_title, "field 'titleViewTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.wev_view_title_iv_back, "method 'onTitleIconClick'");
        this.viewBack = view;
        // The debouncing listener ignores further clicks until its posted reset runs, so a quick
        // double tap on back triggers only one step.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTitleIconClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wev_view_title_iv_right, "method 'onTitleIconClick'");
        this.viewRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTitleIconClick(v);
            }
        });
    }
}
