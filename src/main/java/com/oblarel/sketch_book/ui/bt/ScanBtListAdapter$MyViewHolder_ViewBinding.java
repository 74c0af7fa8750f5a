/*
 * Binds the scan-row holder's text view field to its view and clears that field when unbinding.
 */
package com.oblarel.sketch_book.ui.bt;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class ScanBtListAdapter$MyViewHolder_ViewBinding implements Unbinder {

    private ScanBtListAdapter.MyViewHolder target;

    @UiThread
    public ScanBtListAdapter$MyViewHolder_ViewBinding(ScanBtListAdapter.MyViewHolder target, View source) {
        this.target = target;
        // Throws if the row layout has no such id or the view is not a TextView.
        target.tvScanInfo = Utils.findRequiredViewAsType(source,
                R.id.tv_scan_into, "field 'tvScanInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanBtListAdapter.MyViewHolder target = this.target;
        if (target == null) {
            // Calling unbind twice throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvScanInfo = null;
    }
}
