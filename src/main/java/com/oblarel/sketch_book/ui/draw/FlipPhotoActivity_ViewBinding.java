/*
 * Binds FlipPhotoActivity's flip button and EraserImage view to its fields, and sends the flip,
 * share, edit and crop buttons to onViewClick through debouncing listeners. The constructor finds
 * each id under the source view and keeps each clicked view. unbind uses those views to detach
 * their listeners and also clears the two activity fields; it may run only once.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.EraserImage;

/**
 * 二次编辑翻转图、分享、跳转画板、跳转切边
 */
public class FlipPhotoActivity_ViewBinding implements Unbinder {
    private FlipPhotoActivity target;

    private View flipView;

    private View shareView;

    private View editView;

    private View cropView;

    @UiThread
    public FlipPhotoActivity_ViewBinding(FlipPhotoActivity target) {
        // The decor view is the search root, so all four button ids and the image id must exist in
        // the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlipPhotoActivity_ViewBinding(final FlipPhotoActivity target, View source) {
        this.target = target;

        View view;
        // The flip button is the only view here that is both stored in a field and given a
        // listener; a missing id or a wrong type throws IllegalStateException at bind time.
        view = Utils.findRequiredView(source, R.id.crop_flip_image, "field 'flipImageView' and method 'onViewClick'");
        target.flipImageView = Utils.castView(view, R.id.crop_flip_image, "field 'flipImageView'", ImageView.class);
        flipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // cropedImage is bound only as a field and gets no listener, which is why unbind keeps no
        // stored view for it.
        target.cropedImage = Utils.findRequiredViewAsType(source, R.id.crop_croped_image, "field 'cropedImage'", EraserImage.class);
        view = Utils.findRequiredView(source, R.id.crop_share_image, "method 'onViewClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_edit_image, "method 'onViewClick'");
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_crop_image, "method 'onViewClick'");
        cropView = view;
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
        // Nulling this.target before the cleanup makes a repeated unbind throw.
        FlipPhotoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flipImageView = null;
        target.cropedImage = null;

        // Detaching the listeners drops the captured activity reference that each view holds
        // through its listener.
        flipView.setOnClickListener(null);
        flipView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        editView.setOnClickListener(null);
        editView = null;
        cropView.setOnClickListener(null);
        cropView = null;
    }
}
