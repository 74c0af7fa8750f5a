/*
 * Binds the DrawAddColorHSVActivity fields and click handlers to views in its layout through
 * ButterKnife, and undoes that binding on unbind. The constructor looks up every annotated view by
 * id, casting where the field type needs it, and attaches debounced click listeners that forward
 * to onViewClick. unbind may run once after construction: it nulls the activity's view fields and
 * detaches the two click listeners, which are kept in fields for that purpose.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.colorpicker.BlueBar;
import com.oblarel.sketch_book.widget.colorpicker.ColorPicker;
import com.oblarel.sketch_book.widget.colorpicker.GreenBar;
import com.oblarel.sketch_book.widget.colorpicker.HueBar;
import com.oblarel.sketch_book.widget.colorpicker.RedBar;
import com.oblarel.sketch_book.widget.colorpicker.SaturationBar;
import com.oblarel.sketch_book.widget.colorpicker.ValueBar;

public class DrawAddColorHSVActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, and that null is how a second unbind is
     * detected.
     */
    private DrawAddColorHSVActivity target;

    /**
     * Click views are kept so unbind can remove their listeners.
     */
    private View allClickView;
    private View okClickView;

    @UiThread
    public DrawAddColorHSVActivity_ViewBinding(DrawAddColorHSVActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set or every required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DrawAddColorHSVActivity_ViewBinding(final DrawAddColorHSVActivity target, View source) {
        this.target = target;
        // findRequiredView throws an IllegalStateException naming the quoted field when the id is
        // absent, so a layout missing any of these views fails at bind time rather than later.
        target.oldColorView = Utils.findRequiredView(source, R.id.pick_color_old, "field 'oldColorView'");
        target.cuttentColorView = Utils.findRequiredView(source, R.id.pick_color_current, "field 'cuttentColorView'");
        // The AsType variant also casts the view and fails the same way if it has a different
        // class.
        target.colorPicker = Utils.findRequiredViewAsType(source, R.id.zhou_colorpalette, "field 'colorPicker'", ColorPicker.class);
        target.colorAddRGs = Utils.findRequiredViewAsType(source, R.id.color_add_rgs, "field 'colorAddRGs'", RadioGroup.class);
        target.colorRgbLayout = Utils.findRequiredViewAsType(source, R.id.color_add_rgb_layout, "field 'colorRgbLayout'", LinearLayout.class);
        target.colorHsbLayout = Utils.findRequiredViewAsType(source, R.id.color_add_hsb_layout, "field 'colorHsbLayout'", LinearLayout.class);
        target.colorNormalLayout = Utils.findRequiredViewAsType(source, R.id.color_add_normal_layout, "field 'colorNormalLayout'", CardView.class);
        target.colorNormalReview = Utils.findRequiredViewAsType(source, R.id.color_add_normal_recyclerView, "field 'colorNormalReview'", RecyclerView.class);
        target.redBar = Utils.findRequiredViewAsType(source, R.id.pick_color_sbr, "field 'redBar'", RedBar.class);
        target.greenBar = Utils.findRequiredViewAsType(source, R.id.pick_color_sbg, "field 'greenBar'", GreenBar.class);
        target.blueBar = Utils.findRequiredViewAsType(source, R.id.pick_color_sbb, "field 'blueBar'", BlueBar.class);
        target.mHueBar = Utils.findRequiredViewAsType(source, R.id.color_hu_bar, "field 'mHueBar'", HueBar.class);
        target.saturationBar = Utils.findRequiredViewAsType(source, R.id.color_st_bar, "field 'saturationBar'", SaturationBar.class);
        target.valueBar = Utils.findRequiredViewAsType(source, R.id.color_vl_bar, "field 'valueBar'", ValueBar.class);
        target.sbRTv = Utils.findRequiredViewAsType(source, R.id.pick_color_sbr_tv, "field 'sbRTv'", TextView.class);
        target.sbGTv = Utils.findRequiredViewAsType(source, R.id.pick_color_sbg_tv, "field 'sbGTv'", TextView.class);
        target.sbBTv = Utils.findRequiredViewAsType(source, R.id.pick_color_sbb_tv, "field 'sbBTv'", TextView.class);
        target.sbHTv = Utils.findRequiredViewAsType(source, R.id.pick_color_sbh_tv, "field 'sbHTv'", TextView.class);
        target.sbSTv = Utils.findRequiredViewAsType(source, R.id.pick_color_st_tv, "field 'sbSTv'", TextView.class);
        target.sbVTv = Utils.findRequiredViewAsType(source, R.id.pick_color_v_tv, "field 'sbVTv'", TextView.class);
        // The description names the handler method, so a missing button reports which handler it
        // would have served.
        allClickView = Utils.findRequiredView(source, R.id.draw_add_color_hsv_all, "method 'onViewClick'");
        // DebouncingOnClickListener ignores a click that arrives before the main thread re-enables
        // clicks after the previous one, so a fast double tap reaches onViewClick only once.
        allClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        okClickView = Utils.findRequiredView(source, R.id.draw_add_color_hsv_ok, "method 'onViewClick'");
        okClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawAddColorHSVActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the guard above rejects any repeat call.
        this.target = null;

        // Nulling the view fields drops the activity's references to the view tree; the activity
        // must not use these fields after unbind.
        target.oldColorView = null;
        target.cuttentColorView = null;
        target.colorPicker = null;
        target.colorAddRGs = null;
        target.colorRgbLayout = null;
        target.colorHsbLayout = null;
        target.colorNormalLayout = null;
        target.colorNormalReview = null;
        target.redBar = null;
        target.greenBar = null;
        target.blueBar = null;
        target.mHueBar = null;
        target.saturationBar = null;
        target.valueBar = null;
        target.sbRTv = null;
        target.sbGTv = null;
        target.sbBTv = null;
        target.sbHTv = null;
        target.sbSTv = null;
        target.sbVTv = null;

        // Listeners are removed before the references are dropped, because each listener holds the
        // activity through target.
        allClickView.setOnClickListener(null);
        allClickView = null;
        okClickView.setOnClickListener(null);
        okClickView = null;
    }
}
