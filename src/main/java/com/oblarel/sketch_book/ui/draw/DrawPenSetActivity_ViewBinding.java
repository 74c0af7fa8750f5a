/*
 * Binds DrawPenSetActivity's preview view, label and two seek bars by id through ButterKnife,
 * searching the window's decor view when built from the activity alone. Each lookup throws if its
 * view is missing or has the wrong class, and unbind, allowed once, nulls the four fields and
 * throws if called again.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.MarkePenSiziChangeView;

public class DrawPenSetActivity_ViewBinding implements Unbinder {
    private DrawPenSetActivity target;

    @UiThread
    public DrawPenSetActivity_ViewBinding(DrawPenSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DrawPenSetActivity_ViewBinding(DrawPenSetActivity target, View source) {
        this.target = target;
        target.markePenSiziChangeView = Utils.findRequiredViewAsType(source, R.id.draw_pen_set_seekBar_sizeview, "field 'markePenSiziChangeView'", MarkePenSiziChangeView.class);
        target.setTv = Utils.findRequiredViewAsType(source, R.id.draw_pen_set_tv, "field 'setTv'", TextView.class);
        target.sizeSb = Utils.findRequiredViewAsType(source, R.id.draw_pen_set_seekBar_size, "field 'sizeSb'", SeekBar.class);
        target.alphaSb = Utils.findRequiredViewAsType(source, R.id.draw_pen_set_seekBar_alpha, "field 'alphaSb'", SeekBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawPenSetActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the check above rejects a repeat call; the activity must not use its
        // view fields afterwards.
        this.target = null;

        target.markePenSiziChangeView = null;
        target.setTv = null;
        target.sizeSb = null;
        target.alphaSb = null;
    }
}
