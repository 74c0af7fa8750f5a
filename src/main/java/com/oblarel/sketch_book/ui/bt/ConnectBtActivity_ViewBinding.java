/*
 * Connects ConnectBtActivity's image, progress bar and hint text fields and its bottom button to
 * views under a root view, and clears them again in unbind.
 */
package com.oblarel.sketch_book.ui.bt;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class ConnectBtActivity_ViewBinding implements Unbinder {

    private ConnectBtActivity target;
    private View connectBtBtnView;

    @UiThread
    public ConnectBtActivity_ViewBinding(ConnectBtActivity target) {
        // Binds against the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConnectBtActivity_ViewBinding(final ConnectBtActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has another type; the message names the field.
        target.btLogoImage = Utils.findRequiredViewAsType(source, R.id.connect_bt_img,
                "field 'btLogoImage'", ImageView.class);
        target.connectPro = Utils.findRequiredViewAsType(source,
                R.id.connect_bt_pb, "field 'connectPro'", ProgressBar.class);
        target.centerHintTv = Utils.findRequiredViewAsType(source,
                R.id.connect_bt_center_tv, "field 'centerHintTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.connect_bt_btn,
                "method 'onViewClick'");
        connectBtBtnView = view;
        // A debouncing listener drops repeat clicks that arrive in quick succession before passing
        // the click to onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectBtActivity target = this.target;
        if (target == null) {
            // A second unbind call throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.btLogoImage = null;
        target.connectPro = null;
        target.centerHintTv = null;

        // Removes the click listener so the button no longer holds the activity.
        connectBtBtnView.setOnClickListener(null);
        connectBtBtnView = null;
    }
}
