/*
 * Fills the six view fields of BtUploadImgsReviewAdapter.ViewHolderUpload from a row view and
 * clears them again. ButterKnife.bind in the holder's constructor finds this class by name and
 * runs its constructor. unbind sets every field back to null.
 */
package com.oblarel.sketch_book.ui.draw.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.TextProgressBar;

public class BtUploadImgsReviewAdapter$ViewHolderUpload_ViewBinding implements Unbinder {
    private BtUploadImgsReviewAdapter.ViewHolderUpload target;

    @UiThread
    public BtUploadImgsReviewAdapter$ViewHolderUpload_ViewBinding(BtUploadImgsReviewAdapter.ViewHolderUpload target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the quoted field if the id is
        // absent from the row or the view has another class.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.item_upload_pb, "field 'progressBar'", TextProgressBar.class);
        target.statueTv = Utils.findRequiredViewAsType(source, R.id.item_upload_statue_tv, "field 'statueTv'", TextView.class);
        target.statueCb = Utils.findRequiredViewAsType(source, R.id.item_upload_statue_cb, "field 'statueCb'", CheckBox.class);
        target.showOKImg = Utils.findRequiredViewAsType(source, R.id.item_upload_show_img, "field 'showOKImg'", ImageView.class);
        target.numTv = Utils.findRequiredViewAsType(source, R.id.item_upload_num_tv, "field 'numTv'", TextView.class);
        target.showOKImgSet = Utils.findRequiredViewAsType(source, R.id.item_upload_show_img_set, "field 'showOKImgSet'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BtUploadImgsReviewAdapter.ViewHolderUpload target = this.target;
        // unbind works once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the holder from keeping references to the row's views after
        // unbind.
        target.progressBar = null;
        target.statueTv = null;
        target.statueCb = null;
        target.showOKImg = null;
        target.numTv = null;
        target.showOKImgSet = null;
    }
}
