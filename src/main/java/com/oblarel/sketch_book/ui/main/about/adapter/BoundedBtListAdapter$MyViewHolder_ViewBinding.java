/*
 * Fills a MyViewHolder's name, address and delete views from its item view and nulls them on
 * unbind. The holder reaches this binding through the ButterKnife.bind call in its constructor.
 */
package com.oblarel.sketch_book.ui.main.about.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class BoundedBtListAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private BoundedBtListAdapter.MyViewHolder target;

    @UiThread
    public BoundedBtListAdapter$MyViewHolder_ViewBinding(BoundedBtListAdapter.MyViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the item view or the view has a different
        // type.
        target.btName = Utils.findRequiredViewAsType(source, R.id.tv_scan_into_name, "field 'btName'", TextView.class);
        target.btAddress = Utils.findRequiredViewAsType(source, R.id.tv_scan_into_address, "field 'btAddress'", TextView.class);
        target.btDelete = Utils.findRequiredViewAsType(source, R.id.tv_scan_into_delete, "field 'btDelete'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BoundedBtListAdapter.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled first, so a repeated unbind throws rather than clearing the fields
        // twice.
        this.target = null;

        target.btName = null;
        target.btAddress = null;
        target.btDelete = null;
    }
}
