/*
 * Sets BoundedDeviceActivity's device list RecyclerView and empty hint TextView from the layout,
 * and clears both on unbind. The one-argument constructor searches the window's decor view, and a
 * second unbind throws because target is already null.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class BoundedDeviceActivity_ViewBinding implements Unbinder {
    private BoundedDeviceActivity target;

    @UiThread
    public BoundedDeviceActivity_ViewBinding(BoundedDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        BoundedDeviceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.emptyTv = null;
    }

    @UiThread
    public BoundedDeviceActivity_ViewBinding(BoundedDeviceActivity target, View source) {
        this.target = target;

        // Both lookups are required, so a missing id or a wrong view type fails while the binding
        // is being built.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_device_recyview, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyTv = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'emptyTv'", TextView.class);
    }
}
