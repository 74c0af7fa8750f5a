/*
 * Adjusts pen size and, for one pen type, opacity, previewing the result in MarkePenSiziChangeView
 * and reporting the final values through EventBus. initViews seeds the preview and both seek bars
 * from the intent extras, and onProgressChanged copies each bar's progress into the preview and
 * the label. onBackPressed posts the values, and onStop calls it when the screen is left without
 * finishing. A String[] event can push a new size in from outside.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.widget.drawpadview.MarkePenSiziChangeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 画笔设置
 */
public class DrawPenSetActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    public static final String ACTION_PEN_SIZE_CHANGED = "com.oblarel.sketch_book.DRAW_PEN_SIZE_CHANGED";
    /**
     * Event codes placed in slot 0 of the int[] payloads posted on exit; slot 1 carries the value.
     */
    public static final int EVENT_ALPHA_CHANGED = 2002;
    public static final int EVENT_SIZE_CHANGED = 2003;

    @BindView(R.id.draw_pen_set_seekBar_sizeview)
    MarkePenSiziChangeView markePenSiziChangeView;
    @BindView(R.id.draw_pen_set_tv)
    TextView setTv;
    @BindView(R.id.draw_pen_set_seekBar_size)
    SeekBar sizeSb;
    @BindView(R.id.draw_pen_set_seekBar_alpha)
    SeekBar alphaSb;
    /**
     * These stay 0 when there is no intent; otherwise initViews fills them from extras.
     */
    private int penSize;
    private int penAlpha;
    private int penColor;

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_draw_pen_set;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (null != intent) {
            //画笔设置
            penSize = intent.getIntExtra("penSize", 10);
            penColor = intent.getIntExtra("penColor", 0);
            // Defaults when extras are absent: size 10, color 0 and alpha 77.
            penAlpha = intent.getIntExtra("penAlpha", 77);
            // With penType false or missing, the alpha bar is hidden (INVISIBLE keeps its layout
            // space) and alpha is forced to 255 so the preview is opaque.
            if (!intent.getBooleanExtra("penType", false)) {
                //隐藏透明度调节, 使用不透明
                alphaSb.setVisibility(View.INVISIBLE);
                penAlpha = 255;
            }
        }
        //颜色值
        markePenSiziChangeView.penColor = penColor;
        //画笔大小
        markePenSiziChangeView.penSize = penSize;
        //透明度
        markePenSiziChangeView.penAlpha = penAlpha;
        //初始化进度条
        sizeSb.setProgress(penSize);
        alphaSb.setProgress(penAlpha);
        // Listeners are attached only after setProgress, so these initial values don't run
        // onProgressChanged, and the label starts with the size text.
        setTv.setText(getString(R.string.draw_pen_set_size_tv) + penSize);
        //添加滑动监听
        sizeSb.setOnSeekBarChangeListener(this);
        alphaSb.setOnSeekBarChangeListener(this);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stays empty if the id matches neither bar, which would blank the label.
        String label = "";
        switch (seekBar.getId()) {
            //大小
            case R.id.draw_pen_set_seekBar_size:
                markePenSiziChangeView.penSize = progress;
                label = getString(R.string.draw_pen_set_size_tv) + progress;
                break;
            //透明度
            case R.id.draw_pen_set_seekBar_alpha:
                markePenSiziChangeView.penAlpha = progress;
                // Rebuilds the preview color from penColor's RGB with the new alpha, so repeated
                // changes always start from the original channel values.
                markePenSiziChangeView.penColor = Color.argb(progress, Color.red(penColor), Color.green(penColor), Color.blue(penColor));
                // Shown as a percent with integer division, e.g. progress 128 gives 12800 / 255 =
                // 50%.
                label = getString(R.string.draw_pen_set_alpha_tv) + (progress * 100 / 255) + "%";
                break;
        }
        setTv.setText(label);
        //刷新视图
        markePenSiziChangeView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Alpha is posted only when its bar is visible, so a hidden bar never overrides the caller's
     * alpha; size is always posted, cast to int.
     */
    @Override
    public void onBackPressed() {
        //透明度
        if (alphaSb.getVisibility() == View.VISIBLE)
            EventBus.getDefault().post(new int[]{EVENT_ALPHA_CHANGED, markePenSiziChangeView.penAlpha});
        //画笔大小
        EventBus.getDefault().post(new int[]{EVENT_SIZE_CHANGED, (int) markePenSiziChangeView.penSize});
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Leaving the screen without finishing, such as when another activity covers it, runs
        // onBackPressed, which posts both values and finishes this screen.
        super.onStop();
        // After a back press the screen is already finishing and has posted its events.
        if (!isFinishing()) onBackPressed();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] str) {
        //画笔大小发生了变化
        if (ACTION_PEN_SIZE_CHANGED.equals(str[0])) {
            // str[1] must be a decimal integer, or parseInt throws NumberFormatException; a
            // one-element array throws ArrayIndexOutOfBoundsException here.
            penSize = Integer.parseInt(str[1]);
            markePenSiziChangeView.penSize = penSize;
            // When the value differs, setProgress triggers onProgressChanged, which also updates
            // the label and redraws the preview.
            sizeSb.setProgress(penSize);
        }
    }
}
