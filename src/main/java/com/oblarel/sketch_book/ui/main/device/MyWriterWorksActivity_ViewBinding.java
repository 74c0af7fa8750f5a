/*
 * Binds MyWriterWorksActivity's recycler view and empty-text fields and sends debounced clicks on
 * my_writer_works_pop to onViewClick. All three views are required, so a missing or mistyped view
 * fails at bind time. unbind nulls the fields and detaches the click listener, and any later
 * unbind throws.
 */
package com.oblarel.sketch_book.ui.main.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.AutoLoadRecyclerView;

public class MyWriterWorksActivity_ViewBinding implements Unbinder {
    private MyWriterWorksActivity target;

    private View popView;

    @UiThread
    public MyWriterWorksActivity_ViewBinding(MyWriterWorksActivity target) {
        // The search starts from the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyWriterWorksActivity_ViewBinding(final MyWriterWorksActivity target, View source) {
        this.target = target;

        // The layout must declare this view as an AutoLoadRecyclerView, or the typed lookup fails.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_writer_works_recycler_view, "field 'mRecyclerView'", AutoLoadRecyclerView.class);
        target.mNothintTv = Utils.findRequiredViewAsType(source, R.id.my_writer_works_nothing_tv, "field 'mNothintTv'", TextView.class);
        popView = Utils.findRequiredView(source, R.id.my_writer_works_pop, "method 'onViewClick'");
        popView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyWriterWorksActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mNothintTv = null;

        // Detaching the listener stops a late click from calling onViewClick on an unbound
        // activity.
        popView.setOnClickListener(null);
        popView = null;
    }
}
