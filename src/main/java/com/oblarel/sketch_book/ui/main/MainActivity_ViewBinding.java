/*
 * Connects MainActivity's radio group field to the view with id main_rbs and clears that field
 * again on unbind. The one-argument constructor searches the window's decor view, and unbind
 * throws if it is called a second time.
 */
package com.oblarel.sketch_book.ui.main;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rgs = null;
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // A missing view or a view that is not a RadioGroup makes this lookup throw during
        // binding.
        target.rgs = Utils.findRequiredViewAsType(source, R.id.main_rbs, "field 'rgs'", RadioGroup.class);
    }
}
