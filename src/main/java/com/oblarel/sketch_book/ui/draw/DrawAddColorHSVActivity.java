/*
 * Lets the user pick a drawing color from a preset palette, RGB bars or HSB bars, and reports the
 * result through EventBus on exit. initViews reads the incoming color, shows it in both the old
 * and current swatches, wires the bars into the ColorPicker, and registers this activity as
 * listener for the picker, the mode radio group and the palette. Picker callbacks and palette
 * clicks all overwrite currentColor and the current swatch, while onCheckedChanged only switches
 * which panel is visible. Both buttons funnel into onBackPressed, which posts currentColor before
 * the activity finishes.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.draw.adapter.ColorPaletteAdapter;
import com.oblarel.sketch_book.widget.CustomGridLayoutManager;
import com.oblarel.sketch_book.widget.OnItemEventListener;
import com.oblarel.sketch_book.widget.colorpicker.BlueBar;
import com.oblarel.sketch_book.widget.colorpicker.ColorPicker;
import com.oblarel.sketch_book.widget.colorpicker.GreenBar;
import com.oblarel.sketch_book.widget.colorpicker.HueBar;
import com.oblarel.sketch_book.widget.colorpicker.RedBar;
import com.oblarel.sketch_book.widget.colorpicker.SaturationBar;
import com.oblarel.sketch_book.widget.colorpicker.ValueBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 绘图添加颜色-HSV
 */
public class DrawAddColorHSVActivity extends BaseActivity implements ColorPicker.OnColorChangedListener, ColorPicker.OnColorSelectedListener, RadioGroup.OnCheckedChangeListener, OnItemEventListener {
    public final String TAG = DrawAddColorHSVActivity.class.getSimpleName();
    /**
     * Event code placed in slot 0 of the int[] posted on exit; slot 1 carries the chosen color.
     */
    public static final int EVENT_COLOR_CHANGED = 2001;
    /**
     * Mode keys recorded in currentMode when the radio group switches panels.
     */
    public static final String MODE_RGB = "com.oblarel.sketch_book.activity.DrawAddColorHSVActivity.MODE.RGB";
    public static final String MODE_HSB = "com.oblarel.sketch_book.activity.DrawAddColorHSVActivity.MODE.HSB";
    public static final String MODE_NORMAL = "com.oblarel.sketch_book.activity.DrawAddColorHSVActivity.MODE.NORMAL";
    @BindView(R.id.color_add_rgs)
    RadioGroup colorAddRGs;
    @BindView(R.id.color_add_rgb_layout)
    LinearLayout colorRgbLayout;
    @BindView(R.id.color_add_hsb_layout)
    LinearLayout colorHsbLayout;
    @BindView(R.id.color_add_normal_layout)
    CardView colorNormalLayout;
    @BindView(R.id.color_add_normal_recyclerView)
    RecyclerView colorNormalReview;
    @BindView(R.id.pick_color_old)
    View oldColorView;
    @BindView(R.id.pick_color_current)
    View cuttentColorView;
    @BindView(R.id.zhou_colorpalette)
    ColorPicker colorPicker;
    @BindView(R.id.pick_color_sbr)
    RedBar redBar;
    @BindView(R.id.pick_color_sbg)
    GreenBar greenBar;
    @BindView(R.id.pick_color_sbb)
    BlueBar blueBar;
    @BindView(R.id.color_hu_bar)
    HueBar mHueBar;
    @BindView(R.id.color_st_bar)
    SaturationBar saturationBar;
    @BindView(R.id.color_vl_bar)
    ValueBar valueBar;
    //显示数值
    @BindView(R.id.pick_color_sbr_tv)
    TextView sbRTv;
    @BindView(R.id.pick_color_sbg_tv)
    TextView sbGTv;
    @BindView(R.id.pick_color_sbb_tv)
    TextView sbBTv;
    @BindView(R.id.pick_color_sbh_tv)
    TextView sbHTv;
    @BindView(R.id.pick_color_st_tv)
    TextView sbSTv;
    @BindView(R.id.pick_color_v_tv)
    TextView sbVTv;
    /**
     * Color shown as the new choice and posted on exit; palette clicks and picker callbacks
     * overwrite it.
     */
    private int currentColor = Color.BLACK;
    /**
     * Color passed in by the caller and kept for the old-color swatch; it stays black when no
     * usable color extra arrives.
     */
    private int oldColor = Color.BLACK;
    private String currentMode = MODE_RGB;
    private ColorPaletteAdapter colorAdapter;

    @OnClick({R.id.draw_add_color_hsv_all, R.id.draw_add_color_hsv_ok})
    protected void onViewClick(View v) {
        // Both buttons route to onBackPressed, so each of them posts the current color before
        // closing.
        switch (v.getId()) {
            case R.id.draw_add_color_hsv_all:
                onBackPressed();
                break;
            case R.id.draw_add_color_hsv_ok:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_draw_add_color_hsv;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing extra and an explicit 0 both fail this test, so a fully transparent 0 can't be
        // passed in and oldColor stays Color.BLACK.
        if (null != intent && intent.getIntExtra("currentDrawColor", 0) != 0) {
            oldColor = intent.getIntExtra("currentDrawColor", 0);
        }
        oldColorView.setBackgroundColor(oldColor);
        // Both swatches start equal, and currentColor matches them, so backing out at once posts
        // the incoming color unchanged.
        cuttentColorView.setBackgroundColor(oldColor);
        currentColor = oldColor;
        //颜色选择器
        colorPicker.setHueBar(mHueBar);
        colorPicker.setSaturationBar(saturationBar);
        colorPicker.setValueBar(valueBar);
        //RGB的设置
        colorPicker.setRedBar(redBar);
        colorPicker.setGreenBar(greenBar);
        colorPicker.setBlueBar(blueBar);
        //监听变化
        colorPicker.setOnColorChangedListener(this);
        colorPicker.setOnColorSelectedListener(this);
        //选择器的model切换
        colorAddRGs.setOnCheckedChangeListener(this);
        //常用颜色列表
        colorAdapter = new ColorPaletteAdapter();
        // Six swatches per row in a vertically scrolling grid.
        colorNormalReview.setLayoutManager(new CustomGridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false));
        colorNormalReview.setAdapter(colorAdapter);
        // Palette clicks come back to onItemClick, which reads the color from this same adapter by
        // position.
        colorAdapter.setListener(this);
        //初始化model
        currentMode = MODE_NORMAL;
        // Starts on the palette panel; only panel visibility is set here, and the radio group's
        // checked item is not changed.
        colorRgbLayout.setVisibility(View.GONE);
        colorHsbLayout.setVisibility(View.GONE);
        colorNormalLayout.setVisibility(View.VISIBLE);
        colorPicker.setmShowNewColor(oldColor);
    }

    /**
     * 刷新RGB与HSV数值的显示
     */
    private void refreshColorValues() {
        sbRTv.setText(String.valueOf(colorPicker.getmRValue()));
        sbGTv.setText(String.valueOf(colorPicker.getmGValue()));
        sbBTv.setText(String.valueOf(colorPicker.getmBValue()));
        // Hue is truncated to a whole number, while saturation and value are scaled to percent
        // before truncation, e.g. a saturation of 0.456 becomes 45.6 and shows as 45.
        sbHTv.setText(String.valueOf((int) colorPicker.getmHValue()));
        sbSTv.setText(String.valueOf((int) (colorPicker.getmSValue() * 100)));
        sbVTv.setText(String.valueOf((int) (colorPicker.getmVValue() * 100)));

        onLogMessage("--R->" + colorPicker.getmRValue()
                + "--G->" + colorPicker.getmGValue()
                + "--B->" + colorPicker.getmBValue()
                + "--H->" + colorPicker.getmHValue()
                + "--S->" + colorPicker.getmSValue()
                + "--V->" + colorPicker.getmVValue());
    }

    @Override
    public void onItemClick(View v, int position) {
        // A palette pick updates the picker and the current swatch, but this method does not call
        // refreshColorValues itself.
        currentColor = colorAdapter.getColor(position);
        colorPicker.setmShowNewColor(currentColor);
        cuttentColorView.setBackgroundColor(currentColor);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    public void onColorSelected(int color) {
        // Selection only updates the color and swatch; the numeric labels are refreshed in
        // onColorChanged.
        currentColor = color;
        cuttentColorView.setBackgroundColor(color);
    }

    @Override
    public void onColorChanged(int color) {
        // This is the only handler here that refreshes the six value labels, so they track changes
        // reported by the picker.
        currentColor = color;
        cuttentColorView.setBackgroundColor(color);
        refreshColorValues();
    }

    @Override
    public void onBackPressed() {
        // Posting happens before super.onBackPressed finishes the activity; subscribers read slot
        // 0 as the event code and slot 1 as the color, e.g. {2001, 0xFFFF0000} for opaque red.
        EventBus.getDefault().post(new int[]{EVENT_COLOR_CHANGED, currentColor});
        super.onBackPressed();
    }

    /**
     * RGB切换选择颜色的类型
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case shows exactly one panel and hides the other two; an id not listed leaves
        // visibility and currentMode unchanged.
        switch (checkedId) {
            case R.id.color_add_showRGB:
                currentMode = MODE_RGB;
                colorRgbLayout.setVisibility(View.VISIBLE);
                colorHsbLayout.setVisibility(View.GONE);
                colorNormalLayout.setVisibility(View.GONE);
                break;
            case R.id.color_add_showHSB:
                currentMode = MODE_HSB;
                colorRgbLayout.setVisibility(View.GONE);
                colorHsbLayout.setVisibility(View.VISIBLE);
                colorNormalLayout.setVisibility(View.GONE);
                break;
            case R.id.color_add_showNormal:
                currentMode = MODE_NORMAL;
                colorRgbLayout.setVisibility(View.GONE);
                colorHsbLayout.setVisibility(View.GONE);
                colorNormalLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
