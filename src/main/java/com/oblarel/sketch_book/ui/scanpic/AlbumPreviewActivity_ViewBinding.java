/*
 * Links the activity's annotated view fields and its click handler to views found under a root
 * view, and releases them in unbind. The one-argument constructor uses the window's decor view as
 * the root. Both clickable views call onViewClick through DebouncingOnClickListener. unbind clears
 * every field and listener it set, and a second call throws.
 */
package com.oblarel.sketch_book.ui.scanpic;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.ViewPagerFixed;

public class AlbumPreviewActivity_ViewBinding implements Unbinder {
  private AlbumPreviewActivity target;

  /**
   * Held only so unbind can remove its click listener.
   */
  private View backView;

  /**
   * The same view as mSelectedPicImg, kept so unbind can clear its listener.
   */
  private View selectedPicImgView;

  @UiThread
  public AlbumPreviewActivity_ViewBinding(AlbumPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumPreviewActivity_ViewBinding(final AlbumPreviewActivity target, View source) {
    this.target = target;

    View view;
    // The description strings name the field or method for the library's error when the id is
    // missing or has another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.album_pre_viewPager, "field 'mViewPager'", ViewPagerFixed.class);
    view = Utils.findRequiredView(source, R.id.album_pre_selecte_img, "field 'mSelectedPicImg' and method 'onViewClick'");
    target.mSelectedPicImg = Utils.castView(view, R.id.album_pre_selecte_img, "field 'mSelectedPicImg'", ImageView.class);
    selectedPicImgView = view;
    // A debouncing listener drops a tap that arrives while an earlier click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mOrigionaldPicCb = Utils.findRequiredViewAsType(source, R.id.album_pre_origion_cb, "field 'mOrigionaldPicCb'", CheckBox.class);
    target.mDoneTv = Utils.findRequiredViewAsType(source, R.id.album_pre_done_tv, "field 'mDoneTv'", TextView.class);
    target.doneNumTv = Utils.findRequiredViewAsType(source, R.id.album_pre_done_num_tv, "field 'doneNumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.album_pre_back, "method 'onViewClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumPreviewActivity target = this.target;
    // The target is nulled first, so this check makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSelectedPicImg = null;
    target.mOrigionaldPicCb = null;
    target.mDoneTv = null;
    target.doneNumTv = null;

    // Removing the listeners means the views no longer reference the activity through their
    // anonymous click handlers.
    selectedPicImgView.setOnClickListener(null);
    selectedPicImgView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
