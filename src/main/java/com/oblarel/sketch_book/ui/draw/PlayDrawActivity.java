/*
 * Replays a recorded drawing stroke by stroke on a SketchpadView. The activity reads the drawing's
 * recorded size and pressure ceiling from its launch intent, and measures the pad once layout is
 * done. When a non-empty DrawPerPen list arrives on the EventBus, it passes that list and both
 * sizes to the view's undo/redo stack, then starts playback on a later pass of the main queue.
 * Lifecycle callbacks stop the refresh thread and pause a running playback when the screen leaves,
 * then rebuild the canvases and restart the thread when it returns. Touching the pad shows or
 * hides the title bar.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.util.DisplayUtil;
import com.oblarel.sketch_book.util.ScreenUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayDrawActivity extends BaseActivity implements View.OnTouchListener {

    @BindView(R.id.play_draw_back_img)
    ImageView imgBack;

    @BindView(R.id.play_draw_image)
    SketchpadView mSketchpadView;

    @BindView(R.id.play_draw_play_pb)
    ProgressBar mProgressBar;

    @BindView(R.id.play_draw_play_play)
    ImageView mPlayOrPauseImg;

    @BindView(R.id.play_draw_title_save_img)
    ImageView saveImageview;

    @BindView(R.id.play_draw_title_share_img)
    ImageView shareImageview;

    @BindView(R.id.play_title_layout)
    RelativeLayout titleLayout;

    @BindView(R.id.play_draw_title_txt)
    TextView txtTitle;

    public static final String EXTRA_TYPE = "com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.type";
    /**
     * Keys for the extras read in initViews; UploadFinishedEditActivity reads these same width,
     * height and pressure keys.
     */
    public static final String EXTRA_WIDTH = "com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w";
    public static final String EXTRA_HEIGHT = "com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h";
    public static final String EXTRA_PRESSURE_MAX = "com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm";

    private PopupWindow popupWindow = null;

    private Bitmap bitmap;
    /**
     * Recorded drawing size, taken from the intent or, failing that, from the measured pad;
     * setupPlayback receives it next to the on-screen size.
     */
    private int drawWidth = 0;
    private int drawHeight = 0;
    /**
     * On-screen pad size; initViews sets it from the view width and the content height, and the
     * stroke handler overwrites it with the sizes the SketchpadView reports.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;
    private boolean skipBitmapEvent = false;
    /**
     * Together these let onResume tell a plain pause/resume from a stop/restart, since onRestart
     * already rebuilds the canvases itself.
     */
    private boolean paused = false;
    private boolean restarted = false;

    @Override
    protected void onDestroy() {
        // The refresh thread is stopped before the view reference is dropped; the check covers a
        // view already cleared by unbinding.
        if (mSketchpadView != null) {
            mSketchpadView.stopRefreshThread();
        }
        mSketchpadView = null;
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mSketchpadView != null) {
            mSketchpadView.stopRefreshThread();
            // The stop request is also set on the undo/redo stack, which may be null here, before
            // the activity leaves.
            if (mSketchpadView.getmUndoRedoStack() != null) {
                mSketchpadView.getmUndoRedoStack().setStopRequested(true);
            }
        }

        System.gc();
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<DrawPerPen> drawPens) {
        // Generic types are erased, so any List posted on the bus reaches this method; the type of
        // the first item is what screens out lists of other kinds.
        if (isListEmpty(drawPens) || drawPens.get(0) instanceof DrawPerPen) {
            if (drawPens != null && drawPens.size() > 0) {

                // The view size is read again from the SketchpadView itself, replacing the
                // initViews measurement, before both sizes go to setupPlayback.
                viewWidth = mSketchpadView.getmViewWith();
                viewHeight = mSketchpadView.getmViewHeight();

                mSketchpadView.getmUndoRedoStack().setupPlayback(pressureMax, "", drawWidth, drawHeight, viewWidth, viewHeight, drawPens);

                // Posted, so the toggle runs on a later pass of the main queue, after
                // setupPlayback has returned.
                mSketchpadView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSketchpadView.togglePlay(titleLayout, mProgressBar, mPlayOrPauseImg);
                    }
                });
            } else {
                // An empty list means nothing was recorded: a message shows for 1500 ms and the
                // activity finishes after the same delay.
                showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialogs();
        paused = true;
        mSketchpadView.stopRefreshThread();
        // togglePlay is called only while the stack reports itself running, so a stopped playback
        // is not toggled on the way out.
        if (mSketchpadView.getmUndoRedoStack().isRunning()) {
            mSketchpadView.togglePlay(titleLayout, mProgressBar, mPlayOrPauseImg);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;

        // onRestart runs before onResume, so setting restarted above keeps onResume's delayed task
        // from rebuilding a second time.
        mSketchpadView.post(new Runnable() {
            @Override
            public void run() {
                mSketchpadView.rebuildCanvases(true);
                mSketchpadView.startRefreshThread();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Worked cases: after onPause then onResume, paused is true and restarted is false, so
            // the canvases are rebuilt here. After a stop, onRestart has set restarted, so only
            // the flags are cleared. On first launch paused is false and nothing is rebuilt. A
            // failure while posting is only logged.
            mSketchpadView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused && !restarted) {
                        mSketchpadView.rebuildCanvases(true);
                        mSketchpadView.startRefreshThread();
                    }
                    paused = false;
                    restarted = false;
                }
            }, 60);
        } catch (Exception e) {
            onLogMessage("---onResume--->" + e.toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles the bar, once per touch. Returning true consumes every event,
        // so the SketchpadView's own onTouchEvent never receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            titleLayout.setVisibility(titleLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    @OnClick({R.id.play_draw_back_img, R.id.play_draw_title_save_img, R.id.play_draw_play_slow, R.id.play_draw_play_play, R.id.play_draw_play_quick, R.id.play_draw_title_share_img})
    protected void onViewClick(final View v) {
        switch (v.getId()) {
            case R.id.play_draw_back_img:
                // 返回
                onBackPressed();
                break;
            case R.id.play_draw_play_play:
                mSketchpadView.togglePlay(titleLayout, mProgressBar, mPlayOrPauseImg);
                break;
            // "quick" calls speedUp and "slow" calls slowDown. Save and share are bound here but
            // match no case, so they do nothing.
            case R.id.play_draw_play_quick:
                mSketchpadView.speedUp();
                break;
            case R.id.play_draw_play_slow:
                mSketchpadView.slowDown();
                break;
        }
    }

    @Override
    public void initViews() {
        txtTitle.setText(R.string.play_draw_tv_title);
        imgBack.setVisibility(View.VISIBLE);
        mSketchpadView.setOnTouchListener(this);
        mSketchpadView.setLocked(false);
        // Measuring waits for a post because getWidth is 0 until layout; the pad height is the
        // content height less 120 dp.
        mSketchpadView.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = mSketchpadView.getWidth();
                viewHeight = ScreenUtils.getContentHeight(activity) - DisplayUtil.dpToPx(context, 120.0F);
                mSketchpadView.setBtDrawCanvasWh(viewWidth, viewHeight);
                // An intent without the size extras got 0 below, before this measure; the view size stands in.
                if (drawWidth == 0) drawWidth = viewWidth;
                if (drawHeight == 0) drawHeight = viewHeight;
            }
        });

        final Intent intent = getIntent();
        if (intent != null) {
            //初始化进入界面传过来的参数
            drawWidth = intent.getIntExtra(EXTRA_WIDTH, viewWidth);
            drawHeight = intent.getIntExtra(EXTRA_HEIGHT, viewHeight);
            pressureMax = intent.getIntExtra(EXTRA_PRESSURE_MAX, AppConstants.DEFAULT_PRESSURE_MAX);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Bitmap drawImg) {
        // skipBitmapEvent drops exactly one Bitmap event and then resets itself; otherwise the
        // latest bitmap from the bus is kept.
        if (skipBitmapEvent) {
            skipBitmapEvent = false;
            return;
        }
        bitmap = drawImg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_draw;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

}
