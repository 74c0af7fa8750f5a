/*
 * Turns packets from a Bluetooth pen tablet, delivered through the VsonBlue listener callbacks,
 * into strokes on a SketchpadView, and saves them as pictures plus stroke records. onDataReceived
 * dispatches each packet by its leading hex entries: battery status, command replies (tablet size
 * and pressure range, live-mode start, clear), tablet button events, and point frames. parseFrame
 * decodes those frames, and handlePenPoint maps each point by drawMode and scale into tool touch
 * calls. deviceWidth, deviceHeight, scale and pressureMax are set by the 01 01 size reply and read
 * by every later point, so points are placed with whatever the last size reply set. Saving takes a
 * bitmap snapshot, writes the file, then a chain of static Runnable classes stores the strokes in
 * the database and preferences and either finishes or starts a fresh page. A 30-second timer keeps
 * a cache record that the next live session offers to restore.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.bt.ConnectBtActivity;
import com.oblarel.sketch_book.ui.bt.VsonBlue;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.util.DisplayUtil;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.util.ScreenUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView.DRAW_MODE;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bluetooth drawing activity
 */

public class BtDrawActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, VsonBlue.BleListener,
        View.OnLongClickListener {

    /**
     * Connection object for the tablet, with this activity as its listener. It is null until a
     * connect path creates it and again after releaseResources, so most uses check for null first.
     */
    private VsonBlue vsonBlue;
    @BindView(R.id.bt_draw_eraser_img)
    ImageView eraserImage;
    @BindView(R.id.bt_draw_fun_rgs)
    RadioGroup mFunRgs;
    @BindView(R.id.bt_draw_image)
    SketchpadView mImageView;
    @BindView(R.id.bt_draw_undo_image)
    ImageView mUndoImage;
    @BindView(R.id.bt_draw_mode_layout)
    LinearLayout showModeLayout;
    @BindView(R.id.bt_draw_show_mode)
    ImageView showDrawMode;
    @BindView(R.id.bt_draw_lock_img)
    ImageView lockImg;
    @BindView(R.id.bt_draw_bt_img)
    ImageView btImg;
    @BindView(R.id.bt_draw_battery_img)
    ImageView batteryImg;
    @BindView(R.id.bt_draw_p_tv)
    TextView pressureTv;
    /**
     * Previous packet, compared in onDataReceived so that an identical repeat is dropped when the
     * previous packet had more than two entries.
     */
    private String[] lastFrame;
    /**
     * penX, penY and penPressure are scratch values for the point parseFrame is decoding; each is
     * overwritten per point before handlePenPoint receives it.
     */
    private float penX;
    private float penY;
    private float penPressure;

    /**
     * Pen-down flag of the current point, read from one character of statusBits.
     */
    private boolean penDown;
    /**
     * Binary text of the first hex digit of a frame's first entry; characters 0, 1 and 2 are the
     * pen-down flags of points one, two and three.
     */
    private String statusBits;
    /**
     * Tablet size in device units from the 01 01 reply, already swapped for LEFT and RIGHT modes
     * so width runs along the canvas x axis. Zero until that reply arrives.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    /**
     * viewWidth and availableHeight are the room the canvas may fill, measured when the size reply
     * comes in; availableHeight is the content height less 120 dp.
     */
    private int viewWidth = 0;
    private int availableHeight = 0;
    /** 绘图区域比例 */
    private float scale = 1.0f;
    /**
     * True until the first pen-down point of a stroke; handlePenPoint then starts the stroke with
     * touchDown and later points use touchMove. Set back to true on pen up, on an 0e frame and
     * after a NullPointerException.
     */
    private boolean firstTouch = true;
    private int frameCount = 0;
    /**
     * Pressure curve level passed to SketchpadView.adjustPressure; read from preferences in
     * initViews and replaced by the pressure-changed event.
     */
    private int pressureLevel = 3;
    /**
     * Address from the last scan result; every reconnect uses it, and onDisconnected skips its
     * rescan while it is empty.
     */
    private String btAddress = null;
    /**
     * Set by onCheckedChanged so the click that follows a radio selection only switches tool
     * instead of also opening the pen settings screen; the click handler clears it again.
     */
    private boolean skipPenSet = false;
    private PopupWindow helpPopup;
    /**
     * Highest raw pressure the tablet reports; set from the 01 01 reply and stored with every
     * saved or cached drawing.
     */
    int pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;
    /**
     * Picture name for new drawings, first a timestamp from initViews. Saves without fileUri write
     * to it, and auto-save uses it as the cache record name.
     */
    String drawFileName = null;
    /**
     * Which tablet orientation is in use; selects the axis swap in the size reply and the point
     * mapping in handlePenPoint.
     */
    DRAW_MODE drawMode = DRAW_MODE.BOTTOM;
    /**
     * Picture opened from the intent stream extra. While non-empty, auto-save does not start and
     * the 01 02 reply skips the refresh start and recovery check. Set to empty once its strokes
     * are restored or after a save.
     */
    String fileUri = null;
    /**
     * Runs the 30-second auto-save; null when stopped.
     */
    private Timer autoSaveTimer = null;
    /**
     * wasRestarted and wasPaused let onRestart and the delayed work in onResume agree on which one
     * rebuilds the canvases after returning to the screen.
     */
    private boolean wasRestarted = false;
    /**
     * lastPacketTime and receivingData drive a stall check in onDataReceived: a packet arriving
     * more than 2700 ms after an ac ac status packet triggers resetConnection.
     */
    private long lastPacketTime = 0;
    private boolean receivingData = true;
    /**
     * True while the pressure setting screen opened from here is up; each point then posts its
     * adjusted pressure to that screen. Cleared in onRestart.
     */
    private boolean pressureSetOpen = false;
    private boolean wasPaused = false;
    /**
     * Header values compared against data[0] and data[1] as lower-case hex text; the two char
     * constants are matched against the second digit of data[0] for point frames.
     */
    public static final String CMD_FF = "ff";
    public static final String CMD_01 = "01";
    public static final String CMD_00 = "00";
    public static final String CMD_02 = "02";
    public static final String CMD_06 = "06";
    public static final char SUBCMD_2 = '2';
    public static final String CMD_0E = "0e";
    public static final char SUBCMD_6 = '6';

    /**
     * 停止自动保存定时器
     */
    private void cancelAutoSave() {
        // A cancelled Timer cannot take new tasks, so the field is cleared and autoSaveDrawWork
        // creates a new one.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }

    /**
     * 释放绘图相关资源，停止蓝牙，释放内存，取消定时器
     */
    final void releaseResources() {
        if (vsonBlue != null) {
            if (vsonBlue.isConnected()) {
                EventBus.getDefault().post("com.oblarel.sketch_book.ui.fragment.MainActivity.BT_DIS_CONN");
            }
            vsonBlue.release();
            vsonBlue = null;
        }
        if (mImageView != null) {
            mImageView.reset();
            mImageView.stopRefreshThread();
        }
        cancelAutoSave();
    }

    /**
     * 初始化自动保存定时器
     */
    public void autoSaveDrawWork() {
        if (!TextUtils.isEmpty(fileUri)) {
            return;
        }
        if (autoSaveTimer == null) {
            autoSaveTimer = new Timer();
        }
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Covers a tick that fires after cancelAutoSave or onDestroy.
                if (autoSaveTimer == null || mImageView == null) {
                    return;
                }
                // The strokes and fields are read on the UI thread, where pen frames add strokes
                // and onDestroy clears mImageView; the worker only serializes that copy.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageView == null) {
                            return;
                        }
                        final List<DrawPerPen> list = new ArrayList<>(mImageView.getmUndoRedoStack().getStrokes());
                        final int width = mImageView.getCanvasWith();
                        final int height = mImageView.getCanvasHeight();
                        // A non-empty fileUri overwrites drawFileName here.
                        if (!TextUtils.isEmpty(fileUri)) {
                            drawFileName = fileUri;
                        }
                        final String name = drawFileName;
                        final int max = pressureMax;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page writes nothing, leaving the previous cache record as it
                        // was.
                        if (list.size() > 0) {
                            // totalSize is the sum of getS() over all strokes. The full list is
                            // written as JSON without fastjson $ref entries.
                            long totalSize = 0;
                            for (int i = 0; i < list.size(); i++) {
                                totalSize += list.get(i).getS();
                            }
                            // This SketchInfo is built only to obtain a uuid for the cache record;
                            // it is not written to the database here.
                            SketchInfo sketchInfo = new SketchInfo(width, height, totalSize, name, name, max);
                            SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_BT_FILE", sketchInfo.getUuid(), width, height, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), name, max);
                        }
                    }
                }).start();
                    }
                });
            }
        }, 0, 30000);
    }

    @Override
    public void onBackPressed() {
        if (mImageView.getmUndoRedoStack().getStrokes().size() > 0) {
            saveDrawing(true, false);
        } else {
            if (!TextUtils.isEmpty(drawFileName)) {
                SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_BT_FILE", "", mImageView.getCanvasWith(), mImageView.getCanvasHeight(), "", drawFileName, mImageView.getPressureMax());
            }
            releaseResources();
            super.onBackPressed();
        }
        System.gc();
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bt_draw;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.bt_draw_fun1:
                skipPenSet = true;
                if (5 == mImageView.getmStrokeType()) {
                    mImageView.setStrokeType(6, false);
                } else {
                    mImageView.setStrokeType(4, false);
                }
                break;
            case R.id.bt_draw_fun2:
                skipPenSet = true;
                if (6 == mImageView.getmStrokeType()) {
                    mImageView.setStrokeType(5, false);
                } else {
                    mImageView.setStrokeType(1, false);
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
        mImageView = null;
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(int[] value) {
        if (value[0] == DrawAddColorHSVActivity.EVENT_COLOR_CHANGED) {
            applyStrokeColor(value[1]);
        } else if (value[0] == DrawPenSetActivity.EVENT_ALPHA_CHANGED) {
            mImageView.setMarkePenAplha(value[1]);
        } else if (value[0] == DrawPenSetActivity.EVENT_SIZE_CHANGED) {
            mImageView.setStrokeSize(value[1], mImageView.getmStrokeType());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long-press on the eraser clears after confirmation. It also calls clearPage and
        // empties the cache record of an open picture.
        if (view.getId() == R.id.bt_draw_eraser_img) {
            final DialogController dialogHelper = new DialogController(activity);
            dialogHelper.showBuilderDialog("", getString(R.string.bt_draw_clear_tv), getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vsonBlue != null) {
                        vsonBlue.clearPage();
                    }
                    if (mImageView != null) {
                        mImageView.clearAll();
                    }
                    if (!TextUtils.isEmpty(fileUri)) {
                        SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_BT_FILE", "", mImageView.getCanvasWith(), mImageView.getCanvasHeight(), "", fileUri, pressureMax);
                    }
                    dialogHelper.dismissAll();
                }
            }, getString(R.string.string_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogHelper.dismissAll();
                }
            }, false);
            return true;
        }else if (view.getId() == R.id.bt_draw_lock_img){
            if(showDrawMode.getVisibility()==View.VISIBLE){
                showDrawMode.setVisibility(View.GONE);
            }else{
                showDrawMode.setVisibility(View.VISIBLE);
            }

        }
        // Returning true consumes the long-press, so no click follows it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        dismissDialogs();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wasRestarted = true;
        pressureSetOpen = false;
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mImageView.rebuildCanvases(true);
                mImageView.startRefreshThread();
            }
        });
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wasPaused == true && wasRestarted == false) {
                        mImageView.rebuildCanvases(true);
                        mImageView.startRefreshThread();
                    }
                    wasPaused = false;
                    wasRestarted = false;
                }
            }, 60);
        } catch (Exception e) {
            onLogMessage("---onResume--->" + e.toString());
        }
    }

    @OnClick({R.id.bt_draw_back_img, R.id.bt_draw_save_bt_img, R.id.bt_draw_bt_img, R.id.bt_draw_setting_image, R.id.bt_draw_eraser_img,
            R.id.bt_draw_lock_img, R.id.bt_draw_show_mode, R.id.bt_draw_add_color_image, R.id.bt_draw_fun1,
            R.id.bt_draw_fun2, R.id.bt_draw_undo_image, R.id.bt_draw_mode_bottom, R.id.bt_draw_mode_left, R.id.bt_draw_mode_right,
            R.id.bt_draw_mode_top, R.id.bt_draw_start_play_img})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.bt_draw_back_img: {
                if (lastPressTime == 0) {
                   lastPressTime = System.currentTimeMillis();
                    onBackPressed();
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }

            }
            break;
            case R.id.bt_draw_save_bt_img:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    saveDrawing(false, false);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }

                break;
            case R.id.bt_draw_bt_img:
                // Not connected: reconnect to the last address. Connected: requestDeviceInfo is
                // sent, as at every mode change.
                if (vsonBlue != null) {
                    if (!vsonBlue.isConnected()) {
                        vsonBlue.connect(true,btAddress);
                    } else {
                        onLogMessage("getDeviceW_H-->" + btAddress);
                        vsonBlue.requestDeviceInfo();
                    }
                } else {
                    //设备未连接
                    mImageView.stopRefreshThread();
                    // No connection object yet: refresh stops and a new VsonBlue connects to
                    // btAddress; the size reply later restarts refresh.
                    vsonBlue = new VsonBlue(activity);
                    vsonBlue.setListener(this);
                    vsonBlue.connect(true, btAddress);
                }
                break;
            case R.id.bt_draw_add_color_image:
                // The current color is handed over; the chosen color comes back through the int[]
                // event.
                Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
                intent.putExtra("currentDrawColor", mImageView.getmStrokeColor());
                context.startActivity(intent);
                break;
            case R.id.bt_draw_setting_image:
                // While this flag is set, handlePenPoint posts each adjusted pressure for the
                // setting screen.
                pressureSetOpen = true;
                Intent pressureIntent = new Intent(context, BtDrawPressureSetActivity.class);
                pressureIntent.putExtra("pressureMax", pressureMax);
                context.startActivity(pressureIntent);
                break;
            case R.id.bt_draw_eraser_img: {
                // Toggles the eraser for the active tool, 4 with 6 and 1 with 5, the icon showing
                // on for 6 and 5. Any other stroke type is left unchanged.
                switch (mImageView.getmStrokeType()) {
                    case 6:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                        mImageView.setStrokeType(4, false);
                        break;
                    case 4:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                        mImageView.setStrokeType(6, false);
                        break;
                    case 5:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                        mImageView.setStrokeType(1, false);
                        break;
                    case 1:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                        mImageView.setStrokeType(5, false);
                        break;
                }
            }
            break;
            case R.id.bt_draw_undo_image:
                // Disabled for 500 ms so taps within that half second reach undo only once; the
                // null check covers a destroy in between.
                mUndoImage.setEnabled(false);
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUndoImage != null) {
                            mUndoImage.setEnabled(true);
                        }
                    }
                }, 500);
                mImageView.undo();
                break;
            case R.id.bt_draw_lock_img:
                // Unlocking also ends the drawing state; the icon shows the new state, then the
                // lock flag flips.
                if (mImageView.isLocked()) {
                    mImageView.setDoDrawIng(false);
                    lockImg.setImageResource(R.mipmap.lock_off);
                } else {
                    lockImg.setImageResource(R.mipmap.lock_on);
                }
                mImageView.setLocked(!mImageView.isLocked());
                break;
            case R.id.bt_draw_mode_bottom:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    // drawMode is set before the device is queried, because the 01 01 size reply
                    // and every pen point are mapped by it. The canvas is cleared and clearPage
                    // sent, as in the long-press clear.
                    drawMode = DRAW_MODE.BOTTOM;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mImageView.clearAll();
                    if (vsonBlue != null) {
                        if (!vsonBlue.isConnected()) {
                            vsonBlue.connect(true,btAddress);
                        } else {
                            vsonBlue.requestDeviceInfo();
                        }
                    } else {
                        vsonBlue = new VsonBlue(activity);
                        vsonBlue.setListener(this);
                        vsonBlue.connect(true, btAddress);
                    }
                    // clearPage comes after the connection step, which has just made sure vsonBlue
                    // is not null.
                    vsonBlue.clearPage();
                    showModeLayout.setVisibility(View.GONE);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }

                break;
            case R.id.bt_draw_mode_left:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();

                    // Same sequence as the bottom mode but in landscape; the size reply then takes
                    // width from entries 2-3 and height from entries 4-5.
                    drawMode = DRAW_MODE.LEFT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mImageView.clearAll();
                    if (vsonBlue != null) {
                        if (!vsonBlue.isConnected()) {
                            vsonBlue.connect(true,btAddress);
                        } else {
                            vsonBlue.requestDeviceInfo();
                        }
                    } else {
                        vsonBlue = new VsonBlue(activity);
                        vsonBlue.setListener(this);
                        vsonBlue.connect(true, btAddress);
                    }
                    vsonBlue.clearPage();
                    showModeLayout.setVisibility(View.GONE);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }
                break;
            case R.id.bt_draw_mode_right:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    // Reverse landscape for this side; handlePenPoint maps a point as x' = width -
                    // y, y' = x.
                    drawMode = DRAW_MODE.RIGHT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    mImageView.clearAll();
                    if (vsonBlue != null) {
                        if (!vsonBlue.isConnected()) {
                            vsonBlue.connect(true,btAddress);
                        } else {
                            vsonBlue.requestDeviceInfo();
                        }
                    } else {
                        vsonBlue = new VsonBlue(activity);
                        vsonBlue.setListener(this);
                        vsonBlue.connect(true, btAddress);
                    }
                    vsonBlue.clearPage();
                    showModeLayout.setVisibility(View.GONE);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }
                break;
            case R.id.bt_draw_mode_top:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    // Here the canvas is cleared before drawMode changes; in TOP mode
                    // handlePenPoint leaves device coordinates unmapped.
                    mImageView.clearAll();
                    drawMode = DRAW_MODE.TOP;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (vsonBlue != null) {
                        if (!vsonBlue.isConnected()) {
                            vsonBlue.connect(true,btAddress);
                        } else {
                            vsonBlue.requestDeviceInfo();
                        }
                    } else {
                        vsonBlue = new VsonBlue(activity);
                        vsonBlue.setListener(this);
                        vsonBlue.connect(true, btAddress);
                    }
                    vsonBlue.clearPage();
                    showModeLayout.setVisibility(View.GONE);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }
                break;
            case R.id.bt_draw_show_mode:
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    showModeLayout.setVisibility(View.VISIBLE);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }
                break;
            case R.id.bt_draw_fun1:
                // A tap on an already selected marker opens its settings with color, size and
                // alpha; a tap that just changed the selection only switched tool.
                if (!skipPenSet) {
                    Intent markerIntent = new Intent(context, DrawPenSetActivity.class);
                    markerIntent.putExtra("penType", true);
                    markerIntent.putExtra("penColor", mImageView.getmStrokeColor());
                    markerIntent.putExtra("penSize", mImageView.getmMarkeDrawPenSize());
                    markerIntent.putExtra("penAlpha", mImageView.getMarkePenAplha());
                    context.startActivity(markerIntent);
                }
                skipPenSet = false;
                break;
            case R.id.bt_draw_fun2:
                if (!skipPenSet) {
                    Intent penIntent = new Intent(context, DrawPenSetActivity.class);
                    penIntent.putExtra("penColor", mImageView.getmStrokeColor());
                    penIntent.putExtra("penSize", mImageView.getmDrawPenSize());
                    context.startActivity(penIntent);
                }
                skipPenSet = false;
                break;
            case R.id.bt_draw_start_play_img:
                if (mImageView.getmUndoRedoStack().getStrokes().isEmpty()) {
                    showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);
                } else {
                    // Strokes are copied on the UI thread, then each is rebuilt as a new
                    // DrawPerPen with the current pressureMax on a worker before PlayDrawActivity
                    // starts.
                    final List<DrawPerPen> list = new ArrayList<>(mImageView.getmUndoRedoStack().getStrokes());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<DrawPerPen> penList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                DrawPerPen pen = new DrawPerPen(1, list.get(i).getW(), list.get(i).getS(),
                                        list.get(i).getC(), list.get(i).getI(), pressureMax);
                                penList.add(pen);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, PlayDrawActivity.class);
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", mImageView.getCanvasWith());
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", mImageView.getPressureMax());
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", mImageView.getCanvasHeight());
                                    context.startActivity(intent);
                                    // The snapshot and stroke list go out on EventBus 500 ms after
                                    // the start; these posts are not sticky, so only subscribers
                                    // registered by then receive them.
                                    getMessageHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(mImageView.getFinalCanvasSnapshot());
                                            EventBus.getDefault().post(penList);
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    private void applyStrokeColor(int color) {
        mImageView.setStrokeColor(color);
    }

    @Override
    public void onDisconnected() {
        btImg.setImageResource(R.mipmap.bt_off_b);
        batteryImg.setImageResource(R.mipmap.battery_1_default_b);
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showProgress(activity, getString(R.string.bt_draw_disconn_device_hint));
        }
        receivingData = true;
        lastPacketTime=0;
        if (vsonBlue != null && !TextUtils.isEmpty(btAddress) && !vsonBlue.isConnected()) {
            onLogMessage("reconnect-->");
            vsonBlue.scanForDevices();
        }
    }

    @Override
    public void initViews() {
        pressureLevel = SketchPrefs.getBtDrawPressureType(context);
        applyStrokeColor(Color.BLACK);
        mFunRgs.setOnCheckedChangeListener(this);
        eraserImage.setOnLongClickListener(this);
        lockImg.setOnLongClickListener(this);
        // Starts locked; the lock button toggles it.
        mImageView.setLocked(true);
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mImageView.setBtDrawCanvasWh(mImageView.getWidth(), mImageView.getHeight());
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            drawMode = (DRAW_MODE) intent.getSerializableExtra("com.oblarel.sketch_book.activity.btDraw.drawpadview.SketchpadView.DRAW_MODE_TYPE");
            if (drawMode == null) {
                drawMode = DRAW_MODE.BOTTOM;
            }
            // fileUri is the text of the EXTRA_STREAM parcelable; the progress dialog stays until
            // strokes are restored, and dismissDialogs only runs when strokes were found.
            fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            showProgressCancelable(activity, "", true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SketchInfo sketchInfo = DrawDbUtils.findByPicName(fileUri);
                    if (sketchInfo != null) {
                        // A record whose name equals its path keeps its strokes in preferences, so
                        // the full info is read from there instead; SaveDrawingTask writes large
                        // drawings that way.
                        if (!TextUtils.isEmpty(sketchInfo.getName()) && sketchInfo.getName().equals(sketchInfo.getPath())) {
                            sketchInfo = SketchPrefs.getPicInfo(context, sketchInfo.getPath());
                        }
                        mImageView.setMyDefaultPressure(sketchInfo.getCategory());
                        mImageView.setPressureMax(sketchInfo.getCategory());
                    }
                    DrawDbUtils.loadPerPenData(sketchInfo, new DrawDbUtils.DrawLoadCallback() {
                        @Override
                        public void onPerPenLoaded(final SketchInfo sketchInfo, final List<DrawPerPen> perPenList) {
                            if (mImageView == null) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Restoring clears fileUri, so later saves go to drawFileName
                                    // as a new picture and a later autoSaveDrawWork is not
                                    // skipped. restoreStrokes receives both the saved canvas size
                                    // and the current view size.
                                    if (!perPenList.isEmpty() && perPenList.size() > 0) {
                                        fileUri = "";
                                        // The saved canvas width and height are read back from
                                        // getType and getPageCount.
                                        int canvasWidth = sketchInfo.getType();
                                        int canvasHeight = sketchInfo.getPageCount();
                                        mImageView.setBtDrawCanvasWh(canvasWidth, canvasHeight);
                                        mImageView.setDrawMode(1001);
                                        mImageView.getmUndoRedoStack().restoreStrokes(mImageView.getPressureMax(), canvasWidth, canvasHeight, mImageView.getmViewWith(), mImageView.getmViewHeight(), perPenList);
                                        dismissDialogs();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                if (SketchPrefs.isShowBtConnectCanvasHint(context)) {
                    showHelpPopup(mImageView);
                }
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(context, ConnectBtActivity.class));
                    }
                }, 500);
            }
        });
        if (drawMode == null) {
            drawMode = DRAW_MODE.BOTTOM;
        }
        // The side modes need landscape; the request is made only while the screen is currently
        // portrait.
        if ((drawMode.equals(DRAW_MODE.LEFT) || drawMode.equals(DRAW_MODE.RIGHT)) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Formatted with the pattern yyyyMMdd_HH:mm:ss, used for new saves and the auto-save
        // record.
        drawFileName = AppInfoUtils.formatCurrentDate("yyyyMMdd_HH:mm:ss");
    }

    @Override
    public void onConnected() {
        onLogMessage("bleDevConnected-->" + btAddress);
        receivingData = true;
        lastPacketTime=0;
        EventBus.getDefault().post("com.oblarel.sketch_book.activity.ConnectBtActivity.BLE_CONNECTED");
    }

    /**
     * Full-screen overlay with a help image above a dimmed window. The image is decoded from
     * assets on a worker, chosen by locale and scaled to the real screen width with its aspect
     * ratio kept; the popup shows only after that, on the UI thread.
     */
    private void showHelpPopup(View anchorView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_bt_canvas_img_layout, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final ImageView canvasImage = contentView.findViewById(R.id.bt_canvas_img);
        // The close button asks first: OK just closes, the other choice also turns the hint off
        // for later starts.
        contentView.findViewById(R.id.bt_canvas_dismiss_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogController dialog = new DialogController(activity);
                dialog.showBuilderDialog("", getString(R.string.bt_draw_pop_hint_msg), activity.getString(R.string.string_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissAll();
                        helpPopup.dismiss();
                    }
                }, getString(R.string.bt_draw_pop_hint_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SketchPrefs.setShowBtConnectCanvasHint(context, false);
                        dialog.dismissAll();
                        helpPopup.dismiss();
                    }
                }, false);
            }
        });

        helpPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        // Dimmed here and restored in the dismiss listener, so every way of closing undoes it.
        BaseActivity.setWindowAlpha(activity, 0.5f);
        helpPopup.setBackgroundDrawable(new BitmapDrawable());
        helpPopup.setOutsideTouchable(true);
        helpPopup.setFocusable(true);
        helpPopup.setTouchable(true);
        helpPopup.update();
        helpPopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    helpPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                BaseActivity.setWindowAlpha(activity, 1f);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = getAssets().open(AppInfoUtils.isChineseLocale(context) ? "sketch_book_canvas_help_cn.jpg" : "sketch_book_canvas_help_en.jpg")) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // Example: a 750x1334 image on a 1080-wide screen becomes 1080 by
                    // 1334*1080/750 = 1920, integer division dropping the .96.
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.getRealScreenWidth(context), (bitmap.getHeight() * ScreenUtils.getRealScreenWidth(context)) / bitmap.getWidth(), true);
                    // createScaledBitmap can return the source itself when the size already
                    // matches, so only a distinct source is recycled.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            canvasImage.setImageBitmap(scaledBitmap);
                            helpPopup.showAtLocation(anchorView, Gravity.TOP, 0, 0);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 保存绘图
     */
    private void saveDrawing(final boolean exit, final boolean isReceive) {
        final Bitmap bitmap = mImageView.getFinalCanvasSnapshot();
        final String path;
        // Pictures opened from edit or share paths get a new file name instead of overwriting
        // their source.
        if (!TextUtils.isEmpty(fileUri) && (fileUri.contains("sketch_bookedit") || fileUri.contains("sketch_bookshare"))) {
            fileUri = ImageUtils.createImageFileName();
        }
        // An opened picture is refreshed in place; otherwise the drawing is added under
        // drawFileName, created here if still empty.
        if (!TextUtils.isEmpty(fileUri)) {
            path = ImageUtils.saveBitmapToPictures(context, fileUri, bitmap);
            EventBus.getDefault().post(new String[]{"PIC_main.refresh", path});
        } else {
            if (TextUtils.isEmpty(drawFileName)) {
                drawFileName = ImageUtils.createImageFileName();
            }
            path = ImageUtils.saveBitmapToPictures(context, drawFileName, bitmap);
            EventBus.getDefault().post(new String[]{"PIC_main.add", path});
        }
        cancelAutoSave();
        new Thread(new SaveDrawingTask(this, path, bitmap, exit, isReceive)).start();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] values) {
        if ("com.oblarel.sketch_book.activity.ConnectBtActivity.scan_result".equals(values[0])) {
            connectDevice(false, values[2]);
        } else if ("com.oblarel.sketch_book.activity.BtDrawPressureSetActivity.drawPressurechanged".equals(values[0])) {
            pressureLevel = Integer.parseInt(values[1]);
        }
    }

    /**
     * autoConnect is passed through unchanged; with an empty address the object is only replaced,
     * without a connect call.
     */
    private void connectDevice(boolean autoConnect, String address) {
        // Remembers the address for later reconnects, releases any previous vsonBlue and replaces it
        // with a new instance.
        btAddress = address;
        if (vsonBlue != null) {
            vsonBlue.release();
        }
        vsonBlue = new VsonBlue(activity);
        vsonBlue.setListener(this);
        if (!vsonBlue.isConnected() && !TextUtils.isEmpty(address)) {
            vsonBlue.connect(autoConnect, address);
        }
    }

    /**
     * Parse per-pen sensor frame (X/Y/pressure) and replay strokes.
     * 解析逐笔传图的三个/两个/一个点帧，并更新笔迹
     */
    private void parseFrame(String[] frame) {
        statusBits = AppInfoUtils.toPaddedBinary(Integer.parseInt(String.valueOf(frame[0].charAt(0)), 16), 4);
        if (frame.length == 20) {
            // The later entry is the high byte: entries 2 and 3 of 34 and 12 join as 1234 hex, so
            // penX = 4660.
            penX = Integer.parseInt(frame[3].concat(frame[2]), 16);
            penY = Integer.parseInt(frame[5].concat(frame[4]), 16);
            penPressure = Integer.parseInt(frame[7].concat(frame[6]), 16);
            penDown = ('1' == statusBits.charAt(0));
            handlePenPoint(penX, penY, penPressure, penDown);
            // Second point: entries 8 to 13, pen flag at character 1.
            penX = Integer.parseInt(frame[9].concat(frame[8]), 16);
            penY = Integer.parseInt(frame[11].concat(frame[10]), 16);
            penPressure = Integer.parseInt(frame[13].concat(frame[12]), 16);
            penDown = ('1' == statusBits.charAt(1));
            handlePenPoint(penX, penY, penPressure, penDown);
            // Third point: entries 14 to 19, pen flag at character 2.
            penX = Integer.parseInt(frame[15].concat(frame[14]), 16);
            penY = Integer.parseInt(frame[17].concat(frame[16]), 16);
            penPressure = Integer.parseInt(frame[19].concat(frame[18]), 16);
            penDown = ('1' == statusBits.charAt(2));
            handlePenPoint(penX, penY, penPressure, penDown);
        } else if (frame.length == 14) {
            penX = Integer.parseInt(frame[3].concat(frame[2]), 16);
            penY = Integer.parseInt(frame[5].concat(frame[4]), 16);
            penPressure = Integer.parseInt(frame[7].concat(frame[6]), 16);
            penDown = ('1' == statusBits.charAt(0));
            handlePenPoint(penX, penY, penPressure, penDown);
            penX = Integer.parseInt(frame[9].concat(frame[8]), 16);
            penY = Integer.parseInt(frame[11].concat(frame[10]), 16);
            penPressure = Integer.parseInt(frame[13].concat(frame[12]), 16);
            penDown = ('1' == statusBits.charAt(1));
            handlePenPoint(penX, penY, penPressure, penDown);
        } else if (frame.length == 8) {
            penX = Integer.parseInt(frame[3].concat(frame[2]), 16);
            penY = Integer.parseInt(frame[5].concat(frame[4]), 16);
            penPressure = Integer.parseInt(frame[7].concat(frame[6]), 16);
            penDown = ('1' == statusBits.charAt(0));
            handlePenPoint(penX, penY, penPressure, penDown);
        }
        System.gc();
    }

    @Override
    public void onDataReceived(String[] data) {
        // A packet equal to the previous one is logged and ignored.
        if (lastFrame != null && lastFrame.length > 2) {
            if (Arrays.equals(lastFrame, data)) {
                onLogMessage(Arrays.toString(lastFrame)+"\n"+ Arrays.toString(data));
                return;
            }
        }
        // The check is armed only when the previous packet was ac ac, because every other packet
        // clears receivingData and connect or disconnect zero the time. Example: ac ac at t = 0
        // and the next packet at 3000 ms exceeds 2700, so the connection is reset on the UI
        // thread; this packet is still processed.
        if (receivingData && lastPacketTime != 0 && System.currentTimeMillis() - lastPacketTime > 2700) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(vsonBlue!=null){
                        vsonBlue.resetConnection();
                    }
                }
            });
        }
        receivingData = false;
        lastPacketTime = System.currentTimeMillis();
        if ("ac".equals(data[0]) && "ac".equals(data[1])) {
            receivingData = true;
            // Three-entry status packets map data[2] to a battery icon; 08 keeps the full icon,
            // and any other unlisted code (-1) leaves the icon unchanged.
            if (data.length == 3) {
                int batteryIcon = 2;
                switch (data[2]) {
                    case "00":
                        batteryIcon = 0;
                        break;
                    case "09":
                        batteryIcon = 1;
                        break;
                    case "01":
                        batteryIcon = 3;
                        break;
                    case "02":
                        batteryIcon = 4;
                        break;
                    case "03":
                        batteryIcon = 5;
                        break;
                    case "04":
                        batteryIcon = 6;
                        break;
                    case "05":
                        batteryIcon = 7;
                        break;
                    case "08":
                        break;
                    default:
                        batteryIcon = -1;
                        break;
                }
                switch (batteryIcon) {
                    case 0:
                        batteryImg.setImageResource(R.mipmap.battery_low_power_b);
                        break;
                    case 1:
                        batteryImg.setImageResource(R.mipmap.battery_5_charging_b);
                        break;
                    case 2:
                        batteryImg.setImageResource(R.mipmap.battery_5_b);
                        break;
                    case 3:
                        batteryImg.setImageResource(R.mipmap.battery_1_b);
                        break;
                    case 4:
                        batteryImg.setImageResource(R.mipmap.battery_2_b);
                        break;
                    case 5:
                        batteryImg.setImageResource(R.mipmap.battery_3_b);
                        break;
                    case 6:
                        batteryImg.setImageResource(R.mipmap.battery_4_b);
                        break;
                    case 7:
                        batteryImg.setImageResource(R.mipmap.battery_5_b);
                        break;
                }
            }
        } else if (CMD_01.equals(data[0])) {
            switch (data[1]) {
                case CMD_06:
                    onLogMessage("app 清除同步成功---->");
                    // After the tablet confirms a clear, the cache record for drawFileName is
                    // emptied.
                    SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_BT_FILE", "", mImageView.getCanvasWith(), mImageView.getCanvasHeight(), "", drawFileName, pressureMax);
                    break;
                case CMD_00:
                    onLogMessage("硬件立即终止传数据---->");
                    showProgress(activity, getString(R.string.bt_draw_leave_ok));
                    break;
                case CMD_02:
                    btImg.setImageResource(R.mipmap.bt_on_b);
                    batteryImg.setImageResource(R.mipmap.battery_5_b);
                    onLogMessage("启动实时模式---->");
                    showProgress(activity, getString(R.string.bt_draw_connect_device_success));
                    // An opened picture skips the refresh start and the recovery check; returning
                    // here also skips the lastFrame update at the end.
                    if (!TextUtils.isEmpty(fileUri)) {
                        return;
                    }
                    mImageView.startRefreshThread();
                    // 延迟检查是否有可恢复的缓存笔迹
                    mImageView.postDelayed(new RecoverCheckTask(this), 2000);
                    break;
                // In this reply entries 2-3 and 4-5 join with the first entry as the high byte,
                // unlike point frames; entries 6-7 give pressureMax.
                case CMD_01: {
                    if (drawMode.equals(DRAW_MODE.TOP)) {
                        deviceWidth = Integer.parseInt(data[4].concat(data[5]), 16);
                        deviceHeight = Integer.parseInt(data[2].concat(data[3]), 16);
                    } else if (drawMode.equals(DRAW_MODE.BOTTOM)) {
                        deviceWidth = Integer.parseInt(data[4].concat(data[5]), 16);
                        deviceHeight = Integer.parseInt(data[2].concat(data[3]), 16);
                    } else if (drawMode.equals(DRAW_MODE.LEFT)) {
                        deviceHeight = Integer.parseInt(data[4].concat(data[5]), 16);
                        deviceWidth = Integer.parseInt(data[2].concat(data[3]), 16);
                    } else if (drawMode.equals(DRAW_MODE.RIGHT)) {
                        deviceHeight = Integer.parseInt(data[4].concat(data[5]), 16);
                        deviceWidth = Integer.parseInt(data[2].concat(data[3]), 16);
                    }
                    SketchPrefs.saveBtSize(context, deviceWidth, deviceHeight);
                    pressureMax = Integer.parseInt(data[6].concat(data[7]), 16);
                    mImageView.setPressureMax(pressureMax);
                    mImageView.setMyDefaultPressure(pressureMax);
                    scale = 1.0f;
                    // 处理宽高超过容纳区域缩放
                    if (deviceHeight > deviceWidth) {
                        // 竖屏画图
                        viewWidth = mImageView.getWidth();
                        availableHeight = ScreenUtils.getContentHeight(activity) - DisplayUtil.dpToPx(context, 120.0f);
                        // Example: tablet 1000x2000, view 1080 wide, available height 1810: scale
                        // = 1800/2000 = 0.9; 1000*0.9 + 10 = 910 fits, so the canvas is 910x1800.
                        // A tablet too wide for the view is fitted by width instead.
                        scale = (availableHeight * 1.0f - 10f) / deviceHeight;
                        if ((deviceWidth * scale) + 10 > viewWidth) {
                            scale = (viewWidth * 1.0f - 10f) / deviceWidth;
                            mImageView.setBtDrawCanvasWh((int) (deviceWidth * scale), (int) (deviceHeight * scale));
                        } else {
                            mImageView.setBtDrawCanvasWh((int) (deviceWidth * scale + 10), (int) (deviceHeight * scale));
                        }
                    } else {
                        // 横屏画图
                        viewWidth = mImageView.getWidth();
                        availableHeight = ScreenUtils.getContentHeight(activity) - DisplayUtil.dpToPx(context, 120.0f);
                        // Example: tablet 2000x1000, view 1080 wide, available height 1810: scale
                        // = 1070/2000 = 0.535; 1000*0.535 + 10 = 545 fits, so the canvas is
                        // 1070x545. A tablet too tall is fitted by height instead.
                        scale = (viewWidth * 1.0f - 10f) / deviceWidth;
                        if (deviceHeight * scale + 10f > availableHeight) {
                            scale = (availableHeight * 1.0f - 10f) / deviceHeight;
                            mImageView.setBtDrawCanvasWh((int) (deviceWidth * scale), (int) (deviceHeight * scale));
                        } else {
                            mImageView.setBtDrawCanvasWh((int) (deviceWidth * scale), (int) (deviceHeight * scale + 10f));
                        }
                    }
                    if (vsonBlue != null) {
                        vsonBlue.setHighPriority(true);
                    }
                    mImageView.startRefreshThread();
                    // startLiveMode goes out 200 ms after refresh starts, and only if the
                    // connection object still exists.
                    mImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vsonBlue != null) {
                                vsonBlue.startLiveMode();
                            }
                        }
                    }, 200);
                }
                break;
            }
        } else if (CMD_0E.equals(data[0])) {
            // The first live frame forces a new stroke and starts auto-save, unless a picture is
            // open; the frame is then decoded like any other.
            firstTouch = true;
            showProgress(activity, getString(R.string.bt_draw_start_bt_draw));
            onLogMessage("实时模式开始传图---->");
            if (vsonBlue != null) {
                vsonBlue.setHighPriority(true);
            }
            autoSaveDrawWork();
            frameCount = 0;
            parseFrame(data);
        } else if (CMD_FF.equals(data[0]) && data.length == 3) {
            if (CMD_FF.equals(data[2])) {
                // ff with ff in data[2] clears the page on the tablet and the canvas and empties
                // the cache record.
                vsonBlue.clearPage();
                showProgress(activity, getString(R.string.bt_draw_clear_ok));
                onLogMessage("结束并清除图片---->");
                mImageView.clearAll();
                SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_BT_FILE", "", mImageView.getCanvasWith(), mImageView.getCanvasHeight(), "", drawFileName, pressureMax);
                mImageView.setDoDrawIng(false);
                frameCount = 0;
            } else if ("dd".equals(data[2])) {
                onLogMessage("笔触----");
                // dd and ee step the active tool's size by one within 1 to 50; the marker size is
                // used for types 6 and 4, the pen size otherwise. Example: size 1 stays 1 on dd,
                // size 50 stays 50 on ee.
                int penSize = mImageView.getmStrokeType() == 6
                        || mImageView.getmStrokeType() == 4 ?
                        mImageView.getmMarkeDrawPenSize() : mImageView.getmDrawPenSize();
                penSize = penSize - 1;
                if (penSize < 1) {
                    penSize = 1;
                }
                showProgress(activity, getString(R.string.bt_draw_change_size_hint) + penSize);
                mImageView.setStrokeSize(penSize, mImageView.getmStrokeType());
            } else if ("ee".equals(data[2])) {
                onLogMessage("笔触++++");
                int penSize = mImageView.getmStrokeType() == 6
                        || mImageView.getmStrokeType() == 4 ?
                        mImageView.getmMarkeDrawPenSize() : mImageView.getmDrawPenSize();
                penSize = penSize + 1;
                if (penSize > 50) {
                    penSize = 50;
                }
                showProgress(activity, getString(R.string.bt_draw_change_size_hint) + penSize);
                mImageView.setStrokeSize(penSize, mImageView.getmStrokeType());
            } else if ("aa".equals(data[2])) { // 9623加个蓝牙关闭信号---
                onLogMessage("9623加个蓝牙关闭信号--->");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsonBlue.resetConnection();
                    }
                });
            }
        } else {
            // Remaining packets are point frames. A second digit of 6 ends the transfer: decode,
            // save and start a fresh page, stop the drawing state 1 s later and lower the
            // connection priority.
            switch (data[0].charAt(1)) {
                case SUBCMD_2:
                    parseFrame(data);
                    break;
                case SUBCMD_6:
                    parseFrame(data);
                    saveDrawing(false, false);
                    if (mImageView != null) {
                        getMessageHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mImageView != null) {
                                    mImageView.setDoDrawIng(false);
                                }
                            }
                        }, 1000);
                    }
                    frameCount = 0;
                    if (vsonBlue != null) {
                        vsonBlue.setHighPriority(false);
                    }
                    break;
            }
        }
        lastFrame = data;
    }

    /**
     * 处理一次笔点，更新压力显示、落笔状态并调用绘图工具。
     */
    private void handlePenPoint(float x, float y, float pressure, boolean down) {
        float mappedX = x;
        float mappedY = y;
        // Example in BOTTOM mode with a 1000x2000 tablet and scale 0.9: raw (100, 300) becomes
        // (900, 1700), drawn at (810, 1530). TOP leaves the point unchanged.
        if (drawMode.equals(DRAW_MODE.BOTTOM)) {
            mappedX = (deviceWidth - x);
            mappedY = (deviceHeight - y);
        } else if (drawMode.equals(DRAW_MODE.LEFT)) {
            mappedX = y;
            mappedY = deviceHeight - x;
        } else if (drawMode.equals(DRAW_MODE.RIGHT)) {
            mappedX = (deviceWidth - y);
            mappedY = x;
        }
        //压力值被改变了。
        float adjustedPressure = SketchpadView.adjustPressure(pressureLevel, pressureMax, pressure);
        if (pressureSetOpen) {
            EventBus.getDefault().post(new String[]{"com.oblarel.sketch_book.activity.BtDrawPressureSetActivity.getPressure", String.valueOf(adjustedPressure)});
        }
        // A negative adjusted value skips the display and the drawing-state update.
        if (adjustedPressure >= 0) {
            pressureTv.setText("P:" + String.valueOf((int) adjustedPressure));
            mImageView.setDoDrawIng(true);
            mImageView.setDrawMode(1001);
        }

        try {
            if (down && adjustedPressure > 0.0f) {
                if (vsonBlue != null) {
                    vsonBlue.setHighPriority(true);
                }
                // Starting a stroke: a tool that has not drawn yet is finished and committed
                // first, and an active eraser type switches back to its drawing type with its
                // radio button checked before touchDown.
                if (firstTouch) {
                    firstTouch = false;
                    if (mImageView.getmCurTool() != null && !mImageView.getmCurTool().g_hasDrawed()) {
                        mImageView.getmCurTool().s_TouchUp(true);
                        mImageView.getmCurTool().draw(null, null, mImageView.getmMarkeCanvas(), mImageView.getmCanvasFront());
                        mImageView.commitStroke();
                    }
                    if (5 == mImageView.getmStrokeType()
                            || 6 == mImageView.getmStrokeType()) {
                        switch (mImageView.getmStrokeType()) {
                            case 6:
                                eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                                mImageView.setStrokeType(4, false);
                                ((RadioButton) mFunRgs.getChildAt(0)).setChecked(true);
                                break;
                            case 5:
                                eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                                mImageView.setStrokeType(1, false);
                                ((RadioButton) mFunRgs.getChildAt(1)).setChecked(true);
                                break;
                        }
                    }
                    mImageView.setStrokeType(mImageView.getmStrokeType(), true);
                    mImageView.getmCurTool().touchDown(mappedX * scale, mappedY * scale, adjustedPressure);
                } else {
                    if (mImageView.getmCurTool() != null) {
                        mImageView.getmCurTool().touchMove(mappedX * scale, mappedY * scale, adjustedPressure);
                    } else {
                        // No tool to extend, so the next pen-down point starts a new stroke
                        // instead.
                        firstTouch = true;
                    }
                }
            } else {
                if (mImageView.getmCurTool() != null) {
                    // touchUp and commitStroke run once per stroke, guarded by the tool's own up
                    // state.
                    if (!mImageView.getmCurTool().g_TouchUp()) {
                        mImageView.getmCurTool().touchUp(mappedX * scale, mappedY * scale, adjustedPressure);
                        mImageView.commitStroke();
                    }
                }
                if (adjustedPressure == 0f) {
                    mImageView.setDoDrawIng(true);
                    mImageView.setCursorPosition(mappedX * scale, mappedY * scale);
                } else {
                    mImageView.setDoDrawIng(false);
                }
                firstTouch = true;
                pressureTv.setText("P:" + 0);
            }
        } catch (NullPointerException ex) {
            // A NullPointerException from the view or tool resets the stroke state, so the next
            // pen-down starts over.
            firstTouch = true;
            onLogMessage(ex.toString());
        }
    }

    /**
     * Posted 2000 ms after live mode starts. When the cache key holds a picture name it asks
     * whether to restore those strokes; with none it only restarts the refresh thread. The static
     * classes below reach the activity through this task's final field.
     */
    static class RecoverCheckTask implements Runnable {
        final BtDrawActivity activity;

        RecoverCheckTask(BtDrawActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            final String name = SketchPrefs.getPicName(activity.context, "sketch_book_DRAW_CACHE_BT_FILE");
            if (activity.mImageView != null) {
                if (!TextUtils.isEmpty(name)) {
                    final DialogController dialog = new DialogController(activity.activity);
                    dialog.showBuilderDialog("", activity.getString(R.string.draw_recover_pens_hint),
                            activity.getString(R.string.string_ok),
                            new RecoverConfirmListener(this, dialog, name),
                            activity.getString(R.string.string_cancel),
                            new RecoverCancelListener(this, dialog, name), false);
                } else {
                    activity.mImageView.startRefreshThread();
                }
            }
        }
    }

    /**
     * Confirm path: closes the dialog, shows a progress message and loads the cached strokes on a
     * worker thread through LoadCacheTask.
     */
    static class RecoverConfirmListener implements View.OnClickListener {
        final RecoverCheckTask checkTask;
        final DialogController dialog;
        final String cachedName;

        RecoverConfirmListener(RecoverCheckTask checkTask, DialogController dialog, String cachedName) {
            this.checkTask = checkTask;
            this.dialog = dialog;
            this.cachedName = cachedName;
        }

        @Override
        public void onClick(View view) {
            dialog.dismissAll();
            checkTask.activity.showProgressCancelable(checkTask.activity.activity, checkTask.activity.getString(R.string.draw_recovering_hint), false);
            new Thread(new LoadCacheTask(this)).start();
        }
    }

    /**
     * Cancel path: writes the cache record under the cached name with empty uuid and stroke text,
     * then restarts refresh.
     */
    static class RecoverCancelListener implements View.OnClickListener {
        final RecoverCheckTask checkTask;
        final DialogController dialog;
        final String cachedName;

        RecoverCancelListener(RecoverCheckTask checkTask, DialogController dialog, String cachedName) {
            this.checkTask = checkTask;
            this.dialog = dialog;
            this.cachedName = cachedName;
        }

        @Override
        public void onClick(View view) {
            dialog.dismissAll();
            SketchPrefs.savePicInfo(checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", "", checkTask.activity.mImageView.getCanvasWith(), checkTask.activity.mImageView.getCanvasHeight(), "", cachedName, checkTask.activity.pressureMax);
            checkTask.activity.mImageView.startRefreshThread();
        }
    }

    /**
     * Fetches the cached record for cachedName through getPicInfoIfMatch and passes it to
     * loadPerPenData with CacheLoadCallback.
     */
    static class LoadCacheTask implements Runnable {
        final RecoverConfirmListener confirmListener;

        LoadCacheTask(RecoverConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void run() {
            DrawDbUtils.loadPerPenData(SketchPrefs.getPicInfoIfMatch(confirmListener.checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", confirmListener.cachedName), new CacheLoadCallback(this));
        }
    }

    /**
     * Restores the strokes at the saved canvas size (getType, getPageCount) and pressure
     * (getCategory), adopts the cached name as drawFileName so later saves keep it, then empties
     * the stroke text of the cache record. The finished message shows even when no strokes were
     * loaded.
     */
    static class CacheLoadCallback implements DrawDbUtils.DrawLoadCallback {
        final LoadCacheTask loadTask;

        CacheLoadCallback(LoadCacheTask loadTask) {
            this.loadTask = loadTask;
        }

        @Override
        public void onPerPenLoaded(SketchInfo sketchInfo, List<DrawPerPen> perPenList) {
            if (loadTask.confirmListener.checkTask.activity.mImageView == null) {
                return;
            }
            if (!perPenList.isEmpty() && perPenList.size() > 0) {
                int canvasWidth = sketchInfo.getType();
                int canvasHeight = sketchInfo.getPageCount();
                loadTask.confirmListener.checkTask.activity.drawFileName = loadTask.confirmListener.cachedName;
                loadTask.confirmListener.checkTask.activity.mImageView.setDrawMode(1001);
                loadTask.confirmListener.checkTask.activity.mImageView.getmUndoRedoStack().restoreStrokes(sketchInfo.getCategory(), canvasWidth, canvasHeight, loadTask.confirmListener.checkTask.activity.mImageView.getmViewWith(), loadTask.confirmListener.checkTask.activity.mImageView.getmViewHeight(), perPenList);
                loadTask.confirmListener.checkTask.activity.dismissDialogs();
                SketchPrefs.savePicInfo(loadTask.confirmListener.checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", "", loadTask.confirmListener.checkTask.activity.mImageView.getCanvasWith(),
                        loadTask.confirmListener.checkTask.activity.mImageView.getCanvasHeight(), "", loadTask.confirmListener.cachedName, loadTask.confirmListener.checkTask.activity.pressureMax);
            }
            loadTask.confirmListener.checkTask.activity.runOnUiThread(new RecoverFinishedToast(this));
        }
    }

    /**
     * Shows the recovery finished message; run on the UI thread by CacheLoadCallback.
     */
    static class RecoverFinishedToast implements Runnable {
        final CacheLoadCallback callback;

        RecoverFinishedToast(CacheLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            BtDrawActivity activity = callback.loadTask.confirmListener.checkTask.activity;
            DialogController.showMessage(activity.activity, activity.getString(R.string.draw_recover_finished_hint));
        }
    }

    /**
     * Builds or updates the database record for the saved strokes on a worker, points the cache
     * key at it, then hands over to SaveSuccessTask on the UI thread. finishAfterSave and
     * forceFinish come from saveDrawing's exit and isReceive; either one closes the activity
     * afterwards.
     */
    static class SaveDrawingTask implements Runnable {
        final boolean finishAfterSave;
        final boolean forceFinish;
        final BtDrawActivity activity;
        final String filePath;
        final Bitmap snapshot;
        // Copied on the UI thread, where pen frames keep adding strokes while the worker saves.
        final List<DrawPerPen> list;

        SaveDrawingTask(BtDrawActivity activity, String filePath, Bitmap snapshot, boolean finishAfterSave, boolean forceFinish) {
            this.activity = activity;
            this.list = new ArrayList<>(activity.mImageView.getmUndoRedoStack().getStrokes());
            this.filePath = filePath;
            this.snapshot = snapshot;
            this.finishAfterSave = finishAfterSave;
            this.forceFinish = forceFinish;
        }

        @Override
        public void run() {
            long totalSize = 0;
            for (int i = 0; i < list.size(); i++) {
                totalSize += list.get(i).getS();
            }
            // An existing record for fileUri is updated: state holds the total point count and
            // category holds pressureMax, while the strokes go to cache preferences when name
            // equals path and into the name field otherwise. Example: strokes of 3 and 5 points
            // give state 8.
            SketchInfo info = DrawDbUtils.findByPicName(activity.fileUri);
            SketchInfo sketchInfo = null;
            if (info != null) {
                sketchInfo = info;
                int pointCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    pointCount += list.get(i).getI().size();
                }
                sketchInfo.setState(pointCount);
                sketchInfo.setCategory(activity.pressureMax);
                if (!TextUtils.isEmpty(sketchInfo.getName()) && sketchInfo.getName().equals(sketchInfo.getPath())) {
                    SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list), activity.fileUri, sketchInfo.getCategory());
                } else {
                    sketchInfo.setName(JSON.toJSONString(list));
                }
            } else {
                // New records over 100 strokes pass filePath twice and put the JSON in
                // preferences; smaller ones pass the JSON in place of the first filePath.
                // initViews checks the same name-equals-path rule when loading.
                if (list.size() > 100) {
                    sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, filePath, filePath, activity.pressureMax);
                    SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), filePath, activity.pressureMax);
                } else {
                    sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), filePath, activity.pressureMax);
                }
            }
            DrawDbUtils.saveObjectToDb(sketchInfo);
            // The cache key then holds the saved uuid with empty stroke text under filePath.
            SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_BT_FILE", sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), "", filePath, activity.pressureMax);
            activity.runOnUiThread(new SaveSuccessTask(this));
        }
    }

    /**
     * Shows the saved message, then 1000 ms later runs SaveFinishTask through the view if it still
     * exists.
     */
    static class SaveSuccessTask implements Runnable {
        final SaveDrawingTask task;

        SaveSuccessTask(SaveDrawingTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.showProgress(task.activity.activity, task.activity.getString(R.string.save_success));
            if (task.activity.mImageView != null) {
                task.activity.mImageView.postDelayed(new SaveFinishTask(this), 1000);
            }
        }
    }

    /**
     * Recycles the snapshot bitmap, which the file and record writing no longer need by now. Then
     * it either releases and finishes, or clears the page, picks a new file name, empties fileUri
     * and restarts auto-save for the next drawing.
     */
    static class SaveFinishTask implements Runnable {
        final SaveSuccessTask successTask;

        SaveFinishTask(SaveSuccessTask successTask) {
            this.successTask = successTask;
        }

        @Override
        public void run() {
            if (successTask.task.snapshot != null) {
                successTask.task.snapshot.recycle();
            }
            if (successTask.task.finishAfterSave || successTask.task.forceFinish) {
                successTask.task.activity.releaseResources();
                successTask.task.activity.finish();
            } else {
                successTask.task.activity.mImageView.clearAll();
                successTask.task.activity.drawFileName = ImageUtils.createImageFileName();
                successTask.task.activity.fileUri = "";
                successTask.task.activity.autoSaveDrawWork();
            }
        }
    }
}
