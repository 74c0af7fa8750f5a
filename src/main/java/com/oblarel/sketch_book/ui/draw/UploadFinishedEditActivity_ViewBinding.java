/*
 * Binds UploadFinishedEditActivity's three view fields and sends clicks on four views to its
 * onViewClick. The constructor looks the views up in the given source, which is the window's decor
 * view by default. It attaches a debouncing listener to the back, OK, add-colour and redraw views,
 * keeping those four views so unbind can detach them. unbind nulls the fields and listeners, and
 * throws if called again.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

public class UploadFinishedEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as cleared.
     */
    private UploadFinishedEditActivity target;

    /**
     * None of the four clickable views has a field on the target; these references exist only so
     * unbind can remove their listeners.
     */
    private View backImgView;

    private View okImgView;

    private View addColorView;

    private View redrawView;

    @UiThread
    public UploadFinishedEditActivity_ViewBinding(UploadFinishedEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UploadFinishedEditActivity_ViewBinding(final UploadFinishedEditActivity target, View source) {
        this.target = target;

        // Each lookup throws at bind time if the id is missing or the view has the wrong type,
        // naming the field in the message.
        target.mSketchpadView = Utils.findRequiredViewAsType(source, R.id.upload_finished_edit_sk_image, "field 'mSketchpadView'", SketchpadView.class);
        target.sizeTv = Utils.findRequiredViewAsType(source, R.id.upload_finished_edit_pen_size_tv, "field 'sizeTv'", TextView.class);
        target.sizeSb = Utils.findRequiredViewAsType(source, R.id.upload_finished_edit_pen_size_sb, "field 'sizeSb'", SeekBar.class);
        View view;
        // Clicked views are looked up without a cast, since only their listener is needed.
        view = Utils.findRequiredView(source, R.id.upload_finished_edit_back_img, "method 'onViewClick'");
        backImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_finished_edit_ok_img, "method 'onViewClick'");
        okImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_finished_edit_addcolor, "method 'onViewClick'");
        addColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_finished_edit_redraw_tv, "method 'onViewClick'");
        redrawView = view;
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
        UploadFinishedEditActivity target = this.target;
        // Guards against a second unbind, which would otherwise clear everything twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSketchpadView = null;
        target.sizeTv = null;
        target.sizeSb = null;

        // Detaching the listeners drops the references to the activity that the views hold through
        // the anonymous listeners.
        backImgView.setOnClickListener(null);
        backImgView = null;
        okImgView.setOnClickListener(null);
        okImgView = null;
        addColorView.setOnClickListener(null);
        addColorView = null;
        redrawView.setOnClickListener(null);
        redrawView = null;
    }
}
