/*
 * Connects the views of FlipDrawActivity's layout to that activity and sends their clicks back to
 * it. The constructor looks up each id under the source view and writes the four view fields
 * straight into the activity. It gives eight views a debouncing listener that calls
 * target.onViewClick, and keeps each of those views in a field of its own. unbind later reverses
 * both steps, so it needs the constructor to have run, and it may run only once.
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

public class FlipDrawActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and held only until unbind, which uses null here to mark the binding
     * as cleared.
     */
    private FlipDrawActivity target;

    /**
     * Each of these eight View fields keeps a clicked view only so unbind can detach its listener;
     * the views themselves belong to the layout.
     */
    private View eraserView;

    private View undoView;

    private View dismissView;

    private View saveView;

    private View playView;

    private View addColorView;

    private View funOneView;

    private View funTwoView;

    @UiThread
    public FlipDrawActivity_ViewBinding(FlipDrawActivity target) {
        // Uses the window's decor view as the search root, so every id below must be somewhere in
        // the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlipDrawActivity_ViewBinding(final FlipDrawActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent or the view has another type, so a bad layout fails here at bind time rather
        // than later with a null field. The target fields are assigned directly, so they need at
        // least package access in the activity.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.draw_image, "field 'mImageView'", SketchpadView.class);
        target.mFunRgs = Utils.findRequiredViewAsType(source, R.id.draw_fun_rgs, "field 'mFunRgs'", RadioGroup.class);
        // The eraser view is both stored in the activity's field and wired to onViewClick; the
        // view is looked up once, cast, and reused for the listener.
        view = Utils.findRequiredView(source, R.id.draw_eraser_img, "field 'eraserImage' and method 'onViewClick'");
        target.eraserImage = Utils.castView(view, R.id.draw_eraser_img, "field 'eraserImage'", ImageView.class);
        eraserView = view;
        // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a
        // double tap reaches onViewClick once; the anonymous class captures target, which is why
        // unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.draw_undo_image, "field 'mUndoImage' and method 'onViewClick'");
        target.mUndoImage = Utils.castView(view, R.id.draw_undo_image, "field 'mUndoImage'", ImageView.class);
        undoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The dismiss, save, play, add-colour and two function views are bound for clicks only,
        // with no field on the activity.
        view = Utils.findRequiredView(source, R.id.draw_dismiss_image, "method 'onViewClick'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.draw_save_image, "method 'onViewClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.draw_play_image, "method 'onViewClick'");
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_draw_add_color_image, "method 'onViewClick'");
        addColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.draw_fun1, "method 'onViewClick'");
        funOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.draw_fun2, "method 'onViewClick'");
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
        // Copying to a local and nulling this.target first makes any second call hit the exception
        // instead of repeating the cleanup.
        FlipDrawActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields drops its references to views of the layout being
        // released.
        target.mImageView = null;
        target.mFunRgs = null;
        target.eraserImage = null;
        target.mUndoImage = null;

        // Removing each listener breaks the view-to-listener-to-activity chain; without it, a view
        // that outlives the activity would keep the activity reachable.
        eraserView.setOnClickListener(null);
        eraserView = null;
        undoView.setOnClickListener(null);
        undoView = null;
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
