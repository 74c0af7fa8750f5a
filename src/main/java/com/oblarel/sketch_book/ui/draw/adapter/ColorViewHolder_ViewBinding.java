/*
 * Fills ColorViewHolder.colorView by id lookup in the constructor, throwing if color_pic is
 * missing or isn't a TextView, and clears it in unbind.
 */
package com.oblarel.sketch_book.ui.draw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class ColorViewHolder_ViewBinding implements Unbinder {
    private ColorViewHolder target;

    @UiThread
    public ColorViewHolder_ViewBinding(ColorViewHolder target, View source) {
        this.target = target;

        target.colorView = Utils.findRequiredViewAsType(source, R.id.color_pic, "field 'colorView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ColorViewHolder target = this.target;
        // A second unbind throws, since the first set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.colorView = null;
    }
}
