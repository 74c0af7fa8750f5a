/*
 * Wires the drawing screen's views into an activity and routes every bound click to the activity's
 * single onViewClick method. The constructor finds each view by id under the given root and stores
 * ten of them in the activity's fields. It keeps each clickable view in its own field so unbind
 * can detach that view's listener. Build it on the main thread after the activity's layout is set.
 * Call unbind once when the screen goes away, because a second call throws.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

/**
 * Holds the activity only between construction and unbind, and a null target marks the bindings as
 * already cleared.
 */
public class BtDrawActivity_ViewBinding implements Unbinder {
  private BtDrawActivity target;

  /**
   * Clickable views are kept here rather than on the activity so that unbind can clear their
   * listeners. This includes views the activity has no field for, such as the back, mode and fun
   * buttons.
   */
  private View lockImgView;

  private View btImgView;

  private View eraserImageView;

  private View undoImageView;

  private View showDrawModeView;

  private View backImgView;

  private View modeLeftView;

  private View modeTopView;

  private View modeRightView;

  private View modeBottomView;

  private View startPlayImgView;

  private View saveBtImgView;

  private View addColorImgView;

  private View settingImgView;

  private View fun1View;

  private View fun2View;

  @UiThread
  public BtDrawActivity_ViewBinding(BtDrawActivity target) {
    // The one-argument form searches the whole window's decor view, so the content layout must
    // already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BtDrawActivity_ViewBinding(final BtDrawActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this field and method when the id is
    // absent from the layout, so a layout without this id fails here instead of later.
    view = Utils.findRequiredView(source, R.id.bt_draw_lock_img, "field 'lockImg' and method 'onViewClick'");
    // castView checks that the view is an ImageView and throws naming the field when it is another
    // class.
    target.lockImg = Utils.castView(view, R.id.bt_draw_lock_img, "field 'lockImg'", ImageView.class);
    lockImgView = view;
    // Every listener in this constructor forwards to the same onViewClick, which tells the buttons
    // apart by the view passed in. The debouncing base ignores repeat clicks that arrive before it
    // re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_bt_img, "field 'btImg' and method 'onViewClick'");
    target.btImg = Utils.castView(view, R.id.bt_draw_bt_img, "field 'btImg'", ImageView.class);
    btImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // These views are bound by type only and get no click handler, so this object keeps no
    // reference to them.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.bt_draw_image, "field 'mImageView'", SketchpadView.class);
    target.pressureTv = Utils.findRequiredViewAsType(source, R.id.bt_draw_p_tv, "field 'pressureTv'", TextView.class);
    target.batteryImg = Utils.findRequiredViewAsType(source, R.id.bt_draw_battery_img, "field 'batteryImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_draw_eraser_img, "field 'eraserImage' and method 'onViewClick'");
    target.eraserImage = Utils.castView(view, R.id.bt_draw_eraser_img, "field 'eraserImage'", ImageView.class);
    eraserImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mFunRgs = Utils.findRequiredViewAsType(source, R.id.bt_draw_fun_rgs, "field 'mFunRgs'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.bt_draw_undo_image, "field 'mUndoImage' and method 'onViewClick'");
    target.mUndoImage = Utils.castView(view, R.id.bt_draw_undo_image, "field 'mUndoImage'", ImageView.class);
    undoImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_show_mode, "field 'showDrawMode' and method 'onViewClick'");
    target.showDrawMode = Utils.castView(view, R.id.bt_draw_show_mode, "field 'showDrawMode'", ImageView.class);
    showDrawModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.showModeLayout = Utils.findRequiredViewAsType(source, R.id.bt_draw_mode_layout, "field 'showModeLayout'", LinearLayout.class);
    // From here on, each view only takes clicks and has no field on the activity, so just the view
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.bt_draw_back_img, "method 'onViewClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_mode_left, "method 'onViewClick'");
    modeLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_mode_top, "method 'onViewClick'");
    modeTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_mode_right, "method 'onViewClick'");
    modeRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_mode_bottom, "method 'onViewClick'");
    modeBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_start_play_img, "method 'onViewClick'");
    startPlayImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_save_bt_img, "method 'onViewClick'");
    saveBtImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_add_color_image, "method 'onViewClick'");
    addColorImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_setting_image, "method 'onViewClick'");
    settingImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_fun1, "method 'onViewClick'");
    fun1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_draw_fun2, "method 'onViewClick'");
    fun2View = view;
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
    // Reads the target into a local before clearing the field so the activity's fields can still
    // be nulled below, and the null check makes a repeated unbind throw.
    BtDrawActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to views of the discarded layout.
    target.lockImg = null;
    target.btImg = null;
    target.mImageView = null;
    target.pressureTv = null;
    target.batteryImg = null;
    target.eraserImage = null;
    target.mFunRgs = null;
    target.mUndoImage = null;
    target.showDrawMode = null;
    target.showModeLayout = null;

    // Each listener is removed before its view is dropped, because the anonymous listeners hold
    // the activity and would otherwise keep it reachable through the views.
    lockImgView.setOnClickListener(null);
    lockImgView = null;
    btImgView.setOnClickListener(null);
    btImgView = null;
    eraserImageView.setOnClickListener(null);
    eraserImageView = null;
    undoImageView.setOnClickListener(null);
    undoImageView = null;
    showDrawModeView.setOnClickListener(null);
    showDrawModeView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
    modeLeftView.setOnClickListener(null);
    modeLeftView = null;
    modeTopView.setOnClickListener(null);
    modeTopView = null;
    modeRightView.setOnClickListener(null);
    modeRightView = null;
    modeBottomView.setOnClickListener(null);
    modeBottomView = null;
    startPlayImgView.setOnClickListener(null);
    startPlayImgView = null;
    saveBtImgView.setOnClickListener(null);
    saveBtImgView = null;
    addColorImgView.setOnClickListener(null);
    addColorImgView = null;
    settingImgView.setOnClickListener(null);
    settingImgView = null;
    fun1View.setOnClickListener(null);
    fun1View = null;
    fun2View.setOnClickListener(null);
    fun2View = null;
  }
}
