/*
 * Fills FeedBackActivity's feedback EditText from the layout and clears it on unbind. The
 * one-argument constructor searches the window's decor view.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
    private FeedBackActivity target;

    @UiThread
    public FeedBackActivity_ViewBinding(FeedBackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedBackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the field, so a second unbind throws instead of running again.
        this.target = null;

        target.contentEt = null;
    }

    @UiThread
    public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
        this.target = target;

        target.contentEt = Utils.findRequiredViewAsType(source, R.id.question_feedback_et, "field 'contentEt'", EditText.class);
    }
}
