/*
 * Binds and unbinds the picture field of a ViewHolder. The constructor looks up R.id.picture under
 * the given view and casts it to ImageView, failing if it is absent, and unbind clears the field,
 * throwing if it is called a second time.
 */
package com.oblarel.sketch_book.ui.main.device.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class ViewHolder_ViewBinding implements Unbinder {
    private ViewHolder target;

    @UiThread
    public ViewHolder_ViewBinding(ViewHolder target, View source) {
        this.target = target;

        target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already" +
                " cleared.");
        this.target = null;


        target.picture = null;



    }
}
