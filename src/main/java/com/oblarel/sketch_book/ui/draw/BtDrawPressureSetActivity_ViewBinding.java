/*
 * Binds the pressure screen's five views into the activity's fields and sends clicks on the root
 * layout to onViewClick. unbind clears those fields and the listener, and it throws if called a
 * second time.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class BtDrawPressureSetActivity_ViewBinding implements Unbinder {
  private BtDrawPressureSetActivity target;

  private View layoutView;

  @UiThread
  public BtDrawPressureSetActivity_ViewBinding(BtDrawPressureSetActivity target) {
    // Looks up views under the window's decor view, so the content layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BtDrawPressureSetActivity_ViewBinding(final BtDrawPressureSetActivity target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // is of another type.
    target.rgs = Utils.findRequiredViewAsType(source, R.id.bt_pressure_rgs, "field 'rgs'", RadioGroup.class);
    target.currentPreTv = Utils.findRequiredViewAsType(source, R.id.bt_pressure_current_tv, "field 'currentPreTv'", TextView.class);
    target.pressureSb = Utils.findRequiredViewAsType(source, R.id.bt_pressure_p_seekbar, "field 'pressureSb'", SeekBar.class);
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.bt_pressure_size_title_top, "field 'sizeTv'", TextView.class);
    target.sizeSb = Utils.findRequiredViewAsType(source, R.id.bt_pressure_size_seekbar, "field 'sizeSb'", SeekBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_draw_pressure_set_layout, "method 'onViewClick'");
    // Kept only so unbind can remove the listener, since the activity has no field for this
    // layout.
    layoutView = view;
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
    // Clearing target marks the bindings as cleared, so any later call reaches the throw.
    BtDrawPressureSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgs = null;
    target.currentPreTv = null;
    target.pressureSb = null;
    target.sizeTv = null;
    target.sizeSb = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
