/*
 * Binds three child views of a ScanPicAdapter.MyViewHolder by id when constructed, and clears them
 * in unbind. Each findRequired call fails when the id is missing or has the wrong type, and the
 * quoted field name is used in that error. unbind works once; a second call throws because target
 * is already null.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class ScanPicAdapter$MyViewHolder_ViewBinding implements Unbinder {

    private ScanPicAdapter.MyViewHolder target;

    @UiThread
    public ScanPicAdapter$MyViewHolder_ViewBinding(ScanPicAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.showPic = Utils.findRequiredViewAsType(source, R.id.iv_scan_pic, "field 'showPic'", ImageView.class);
        target.showPicState = Utils.findRequiredViewAsType(source, R.id.iv_scan_pic_state, "field 'showPicState'", TextView.class);
        target.showPicStateDisable = Utils.findRequiredView(source, R.id.view_scan_pic_state_disable, "field 'showPicStateDisable'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanPicAdapter.MyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks this binding as used, so a repeated unbind
        // reaches the exception above.
        this.target = null;

        target.showPic = null;
        target.showPicState = null;
        target.showPicStateDisable = null;
    }
}
