/*
 * Attaches NewCanvasDrawActivity to its layout, where every id carries the c_ prefix. The
 * sketchpad, function radio group, undo and eraser views are looked up under a source view and
 * written into the activity's fields. Eight views get debouncing listeners that forward to
 * target.onViewClick, and each is kept in a field so unbind can remove its listener. unbind also
 * clears the activity's four view fields, and it throws if called a second time.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

public class NewCanvasDrawActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which relies on null to detect a repeated call.
     */
    private NewCanvasDrawActivity target;

    /**
     * The eight View fields exist only for unbind, which needs these exact view instances to
     * detach their listeners.
     */
    private View undoView;

    private View eraserView;

    private View dismissView;

    private View saveView;

    private View playView;

    private View addColorView;

    private View funOneView;

    private View funTwoView;

    @UiThread
    public NewCanvasDrawActivity_ViewBinding(NewCanvasDrawActivity target) {
        // Searches from the window's decor view, so the layout must already be in the window or
        // the lookups below throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewCanvasDrawActivity_ViewBinding(final NewCanvasDrawActivity target, View source) {
        this.target = target;

        View view;
        // A missing c_draw_image, or a view that is not a SketchpadView, throws
        // IllegalStateException naming the quoted field, so the failure happens at bind time. The
        // activity fields are written directly, so they need at least package access.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.c_draw_image, "field 'mImageView'", SketchpadView.class);
        target.mFunRgs = Utils.findRequiredViewAsType(source, R.id.c_draw_fun_rgs, "field 'mFunRgs'", RadioGroup.class);
        // Undo and eraser are each found once, cast into the activity's field, and reused for
        // their listeners.
        view = Utils.findRequiredView(source, R.id.c_draw_undo_image, "field 'mUndoImage' and method 'onViewClick'");
        target.mUndoImage = Utils.castView(view, R.id.c_draw_undo_image, "field 'mUndoImage'", ImageView.class);
        undoView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into one call; the listener
        // holds target, so unbind must remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_eraser_img, "field 'eraserImage' and method 'onViewClick'");
        target.eraserImage = Utils.castView(view, R.id.c_draw_eraser_img, "field 'eraserImage'", ImageView.class);
        eraserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The remaining six views have no activity field and are bound for clicks only; all feed
        // the same onViewClick, with the clicked view as its argument.
        view = Utils.findRequiredView(source, R.id.c_draw_dismiss_image, "method 'onViewClick'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_save_image, "method 'onViewClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_play_image, "method 'onViewClick'");
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_add_color_image, "method 'onViewClick'");
        addColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_fun1, "method 'onViewClick'");
        funOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.c_draw_fun2, "method 'onViewClick'");
        funTwoView = view;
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
        // The local copy lets this.target be nulled first, so a second unbind throws instead of
        // repeating the cleanup.
        NewCanvasDrawActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields leaves the activity holding no views from this layout.
        target.mImageView = null;
        target.mFunRgs = null;
        target.mUndoImage = null;
        target.eraserImage = null;

        // Each listener is removed before its field is cleared; otherwise the views would keep the
        // activity reachable through the listener.
        undoView.setOnClickListener(null);
        undoView = null;
        eraserView.setOnClickListener(null);
        eraserView = null;
        dismissView.setOnClickListener(null);
        dismissView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        playView.setOnClickListener(null);
        playView = null;
        addColorView.setOnClickListener(null);
        addColorView = null;
        funOneView.setOnClickListener(null);
        funOneView = null;
        funTwoView.setOnClickListener(null);
        funTwoView = null;
    }
}
