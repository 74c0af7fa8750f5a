/*
 * Shows a pen's live pressure and lets the user pick a pressure level and a stroke size, saving
 * both to SketchPrefs and posting them on the default EventBus. Pressure readings arrive as
 * String[] events. A positive reading is shown at once, and a zero reading starts a timer that
 * steps the bar back down by one per 1 ms tick. initData restores the saved level and size, fills
 * the controls and attaches the listeners. Touches on the pressure bar are consumed, so only
 * events move it, and tapping the root layout closes the screen.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtDrawPressureSetActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener {
    /**
     * Key in slot 0 of a String[] event whose slot 1 holds a pressure reading as a decimal string.
     */
    public static final String GET_PRESSURE_EVENT="com.oblarel.sketch_book.activity.BtDrawPressureSetActivity.getPressure";
    /**
     * Key posted in slot 0 with the chosen level, 1 to 4, as text in slot 1.
     */
    public static final String DRAW_PRESSURE_CHANGED_EVENT="com.oblarel.sketch_book.activity.BtDrawPressureSetActivity.drawPressurechanged";
    @BindView(R.id.bt_pressure_rgs)
    RadioGroup rgs;
    @BindView(R.id.bt_pressure_current_tv)
    TextView currentPreTv;
    @BindView(R.id.bt_pressure_p_seekbar)
    SeekBar pressureSb;

    private int pressureValue=0;//当前的压力
    private Timer pressureTimer=new Timer();//控制当前压力显示的数值

//  压力等级
    private int  pressureLevel=3;
//  划笔锋
    @BindView(R.id.bt_pressure_size_title_top)
    TextView sizeTv;
    @BindView(R.id.bt_pressure_size_seekbar)
    SeekBar sizeSb;
    /**
     * Last known size, from prefs or from a size event, and sizeText is the label built from it.
     */
    private int sizeValue=2;
    private String sizeText="";


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the size bar does work here, since the pressure bar's progress changes fall through
        // to the label update below.
        switch (seekBar.getId()){
            case R.id.bt_pressure_size_seekbar:
                // Progress 0 is neither saved nor posted, so the label keeps the previous size
                // text. Dragging to 5 saves 5 and posts {EVENT_SIZE_CHANGED, 5}.
                if(progress>0){
                    sizeText=getString(R.string.bt_pressure_size_top_tv)+progress;
                    SketchPrefs.setDrawPenSize(context,progress);
                    EventBus.getDefault().post(new int[]{DrawPenSetActivity.EVENT_SIZE_CHANGED,progress});
                }

                break;
        }
        sizeTv.setText(sizeText);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // An id outside the four buttons, such as -1 when the group is cleared, leaves
        // pressureLevel unchanged, so the previous level is saved and posted again.
        switch (id){
            case R.id.bt_pressure_rb_1:
                pressureLevel=1;
                break;
            case R.id.bt_pressure_rb_2:
                pressureLevel=2;
                break;
            case R.id.bt_pressure_rb_3:
                pressureLevel=3;
                break;
            case R.id.bt_pressure_rb_4:
               pressureLevel=4;
                break;
        }
        SketchPrefs.setBtDrawPressureType(context,pressureLevel);
        // The level travels as text, for example "2" after the second button is picked.
        EventBus.getDefault().post(new String[]{DRAW_PRESSURE_CHANGED_EVENT,String.valueOf(pressureLevel)});
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String[] args) {
            // Both keys read slot 1, so args needs at least two entries, and a non-numeric value
            // there throws during parsing.
            if(GET_PRESSURE_EVENT.equals(args[0])){
                // The cast truncates toward zero, so "37.9" shows as 37 and any reading below 1
                // takes the count-down branch.
                pressureValue=(int)Float.parseFloat(args[1]);
                if(pressureValue>0){
                    // A positive reading cancels a running count-down and clears the field, so any
                    // step still queued sees a changed timer and returns.
                    if(pressureTimer!=null){
                        pressureTimer.cancel();
                        pressureTimer=null;
                    }
                    currentPreTv.setText(getResources().getString(R.string.bt_pressure_current_hint1_tv)+pressureValue);
//          此处先把压力值显示出来
                    pressureSb.setProgress(pressureValue);
                }else if(pressureSb.getProgress()>0){
                    pressureValue=pressureSb.getProgress();
                    // A new count-down replaces a running one, so only one task counts down.
                    if(pressureTimer!=null){
                        pressureTimer.cancel();
                    }
                    // The local copy lets each posted step check that it still owns pressureTimer.
                    // Starting from a bar at 40, it takes 40 steps to reach 0, and the next step
                    // cancels the timer and clears the field.
                    final Timer timer=pressureTimer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each step runs on the main thread, where readings change the timer and
                            // the value. A positive reading or a newer count-down has replaced this
                            // task's timer, and then the step does nothing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            if(pressureTimer!=timer){
                                return;
                            }
                            if(pressureValue>0){
                                pressureValue-=1;
                                pressureSb.setProgress(pressureValue);
                                        currentPreTv.setText(getString(R.string.bt_pressure_current_hint1_tv)+pressureValue);
                            }else {
                                pressureTimer.cancel();
                                pressureTimer=null;
                            }
                                }
                            });
                        }
                    },0,1);
                }
            }else if("com.oblarel.sketch_book.DRAW_PEN_SIZE_CHANGED".equals(args[0])){
                // Moving the bar fires onProgressChanged when the value differs, which saves and
                // reposts a positive size.
                sizeValue=Integer.parseInt(args[1]);
                sizeSb.setProgress(sizeValue);
            }
    }

    @OnClick(R.id.bt_draw_pressure_set_layout)
    protected void onViewClick(View view){
        // Only the root layout is wired to this handler, so a tap on the backdrop acts like the
        // back key.
        if(view.getId()==R.id.bt_draw_pressure_set_layout){
            onBackPressed();
        }
    }


    @Override
    public void initData() {
        // The saved level selects child pressureLevel - 1, so level 3 checks the third button. The
        // listener is attached first, so a changed selection saves and posts the level again.
        pressureLevel=SketchPrefs.getBtDrawPressureType(context);
        rgs.setOnCheckedChangeListener(this);
        ((RadioButton) rgs.getChildAt(pressureLevel - 1)).setChecked(true);
        Intent intent = getIntent();
        // Without an intent, the pressure bar keeps the max from its layout.
        if(intent!=null){
            // Falls back to AppConstants.DEFAULT_PRESSURE_MAX when the extra is missing.
            pressureSb.setMax(intent.getIntExtra("pressureMax", AppConstants.DEFAULT_PRESSURE_MAX));
        }

        // The size bar gets its value before its listener is attached, so this restore neither
        // saves nor posts.
        sizeValue= SketchPrefs.getDrawPenSize(context);
        sizeText =getString(R.string.bt_pressure_size_top_tv)+sizeValue;
        sizeTv.setText(sizeText);
        sizeSb.setProgress(sizeValue);
        sizeSb.setProgressDrawable(getResources().getDrawable(R.drawable.my_dialog_pen_set_sb_size_bg));
        sizeSb.setOnSeekBarChangeListener(this);
        pressureSb.setProgressDrawable(getResources().getDrawable(R.drawable.my_dialog_pen_set_sb_bg));
        pressureSb.setOnSeekBarChangeListener(this);

        // Returning true consumes every touch, so the user cannot drag the pressure bar and only
        // readings move it.
        pressureSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bt_draw_pressure_set ;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }
}
