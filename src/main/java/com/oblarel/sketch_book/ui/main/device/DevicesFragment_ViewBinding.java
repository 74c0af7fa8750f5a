/*
 * Attaches a debounced click listener to the required item_lexie_writer_layout view and forwards
 * clicks to DevicesFragment.onViewClick. unbind removes the listener, and any later unbind throws.
 */
package com.oblarel.sketch_book.ui.main.device;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class DevicesFragment_ViewBinding implements Unbinder {
    private DevicesFragment target;

    private View writerLayoutView;

    @UiThread
    public DevicesFragment_ViewBinding(final DevicesFragment target, View source) {
        this.target = target;

        writerLayoutView = Utils.findRequiredView(source, R.id.item_lexie_writer_layout, "method 'onViewClick'");
        // DebouncingOnClickListener ignores clicks that arrive right after one it has accepted, so
        // a quick double tap opens the activity only once.
        writerLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Removing the listener keeps the view from calling into the fragment after unbind.
        writerLayoutView.setOnClickListener(null);
        writerLayoutView = null;
    }
}
