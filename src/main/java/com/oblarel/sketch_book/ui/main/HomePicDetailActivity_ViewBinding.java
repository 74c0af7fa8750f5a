/*
 * Wires HomePicDetailActivity to its layout: the pager and bottom bar fields are filled from a
 * root view, and clicks on the delete, share, play and edit buttons all go to onViewClick. unbind
 * undoes this and may be called only once per binding.
 */
package com.oblarel.sketch_book.ui.main;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.ViewPagerFixed;

public class HomePicDetailActivity_ViewBinding implements Unbinder {

    private HomePicDetailActivity target;

    private View deleteButton;
    private View shareButton;
    private View playButton;
    private View editButton;

    @UiThread
    public HomePicDetailActivity_ViewBinding(HomePicDetailActivity target) {
        // Uses the window's decor view as the root that every id is searched under.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomePicDetailActivity_ViewBinding(final HomePicDetailActivity target, View view) {
        this.target = target;
        // The required lookup fails with an error that names the given description if the id is
        // missing or the view is not of the expected type.
        target.viewPager = Utils.findRequiredViewAsType(view, R.id.home_showpics_detail_viewPager, "field 'viewPager'",
                ViewPagerFixed.class);
        target.bottomLayout = Utils.findRequiredViewAsType(view, R.id.show_bottom_layout, "field 'bottomLayout'",
                LinearLayout.class);

        deleteButton = Utils.findRequiredView(view, R.id.show_delete_image, "method 'onViewClick'");
        // The clicks are debounced before reaching onViewClick, which tells the four buttons apart
        // by view id.
        deleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        shareButton = Utils.findRequiredView(view, R.id.show_share_image, "method 'onViewClick'");
        shareButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        playButton = Utils.findRequiredView(view, R.id.show_draw_play_image, "method 'onViewClick'");
        playButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        editButton = Utils.findRequiredView(view, R.id.show_draw_edit_image, "method 'onViewClick'");
        editButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomePicDetailActivity target = this.target;
        // target is cleared first, so a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.bottomLayout = null;

        // Removing the listeners drops their references to the activity before the button fields
        // are cleared.
        deleteButton.setOnClickListener(null);
        deleteButton = null;
        shareButton.setOnClickListener(null);
        shareButton = null;
        playButton.setOnClickListener(null);
        playButton = null;
        editButton.setOnClickListener(null);
        editButton = null;
    }
}
