/*
 * Connects PlayDrawActivity's fields to the views in its layout and routes clicks to its
 * onViewClick. The constructor looks up each required view in the source view, which is the
 * window's decor view by default, and assigns the typed fields on the target. It attaches a
 * debouncing click listener to six views and keeps its own reference to each, so unbind can detach
 * them later. unbind clears the target's fields and the listeners, and may be called only once.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

public class PlayDrawActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private PlayDrawActivity target;

    /**
     * Each clickable view is held here, apart from the target's fields, so unbind can remove its
     * listener; slow and quick have no field on the target at all.
     */
    private View backImgView;

    private View playPlayView;

    private View saveImgView;

    private View shareImgView;

    private View playSlowView;

    private View playQuickView;

    @UiThread
    public PlayDrawActivity_ViewBinding(PlayDrawActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayDrawActivity_ViewBinding(final PlayDrawActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // description string names the field in that error.
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.play_title_layout, "field 'titleLayout'", RelativeLayout.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.play_draw_title_txt, "field 'txtTitle'", TextView.class);
        View view;
        // One lookup serves both jobs: the view is stored in view, cast for the field, and then
        // given a listener.
        target.imgBack = Utils.castView(view = Utils.findRequiredView(source, R.id.play_draw_back_img, "field 'imgBack' and method 'onViewClick'"), R.id.play_draw_back_img, "field 'imgBack'", ImageView.class);
        backImgView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks and passes the clicked view on,
        // so onViewClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mSketchpadView = Utils.findRequiredViewAsType(source, R.id.play_draw_image, "field 'mSketchpadView'", SketchpadView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.play_draw_play_pb, "field 'mProgressBar'", ProgressBar.class);
        target.mPlayOrPauseImg = Utils.castView(view = Utils.findRequiredView(source, R.id.play_draw_play_play, "field 'mPlayOrPauseImg' and method 'onViewClick'"), R.id.play_draw_play_play, "field 'mPlayOrPauseImg'", ImageView.class);
        playPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.saveImageview = Utils.castView(view = Utils.findRequiredView(source, R.id.play_draw_title_save_img, "field 'saveImageview' and method 'onViewClick'"), R.id.play_draw_title_save_img, "field 'saveImageview'", ImageView.class);
        saveImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.shareImageview = Utils.castView(view = Utils.findRequiredView(source, R.id.play_draw_title_share_img, "field 'shareImageview' and method 'onViewClick'"), R.id.play_draw_title_share_img, "field 'shareImageview'", ImageView.class);
        shareImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Slow and quick need only a listener, so the lookup result is neither cast nor stored on
        // the target.
        view = Utils.findRequiredView(source, R.id.play_draw_play_slow, "method 'onViewClick'");
        playSlowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_draw_play_quick, "method 'onViewClick'");
        playQuickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayDrawActivity target = this.target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so the check above fails on any later call.
        this.target = null;

        target.titleLayout = null;
        target.txtTitle = null;
        target.imgBack = null;
        target.mSketchpadView = null;
        target.mProgressBar = null;
        target.mPlayOrPauseImg = null;
        target.saveImageview = null;
        target.shareImageview = null;

        // Removing the listeners stops the views from holding the activity through the anonymous
        // listener classes.
        backImgView.setOnClickListener(null);
        backImgView = null;
        playPlayView.setOnClickListener(null);
        playPlayView = null;
        saveImgView.setOnClickListener(null);
        saveImgView = null;
        shareImgView.setOnClickListener(null);
        shareImgView = null;
        playSlowView.setOnClickListener(null);
        playSlowView = null;
        playQuickView.setOnClickListener(null);
        playQuickView = null;
    }
}
