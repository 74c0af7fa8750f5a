/*
 * Binds the four views of FlipCropImageActivity by id from a root view, by default the window's
 * decor view. findRequiredViewAsType fails when an id is absent or has the wrong type. unbind
 * clears the fields, and the binding can be unbound only once.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.PolygonView;

public class FlipCropImageActivity_ViewBinding implements Unbinder {
  private FlipCropImageActivity target;

  @UiThread
  public FlipCropImageActivity_ViewBinding(FlipCropImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlipCropImageActivity_ViewBinding(FlipCropImageActivity target, View source) {
    this.target = target;

    target.sourceImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_sourceImageView, "field 'sourceImageView'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.crop_image_frame, "field 'frameLayout'", FrameLayout.class);
    target.sourceFrame = Utils.findRequiredViewAsType(source, R.id.crop_image_sourceFrame, "field 'sourceFrame'", FrameLayout.class);
    target.polygonView = Utils.findRequiredViewAsType(source, R.id.crop_image_polygonView, "field 'polygonView'", PolygonView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlipCropImageActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sourceImageView = null;
    target.frameLayout = null;
    target.sourceFrame = null;
    target.polygonView = null;
  }
}
