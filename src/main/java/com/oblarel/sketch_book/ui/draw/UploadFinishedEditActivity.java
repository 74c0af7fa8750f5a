/*
 * Lets the user restyle a received drawing with one pen width and one colour, then redraw it. A
 * non-empty DrawPerPen list from the EventBus is kept. Its first stroke's width and colour fill
 * the seek bar and the stroke colour, and the strokes are restored into the SketchpadView's
 * undo/redo stack. The seek bar, and the colour screen (which replies with an int[] event), change
 * penSize and strokeColor. Redraw writes both values into every stroke and repaints on a worker
 * thread. OK posts the list back on the bus before leaving.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadFinishedEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.upload_finished_edit_pen_size_sb)
    SeekBar sizeSb;

    @BindView(R.id.upload_finished_edit_pen_size_tv)
    TextView sizeTv;

    @BindView(R.id.upload_finished_edit_sk_image)
    SketchpadView mSketchpadView;

    /**
     * Strokes received from the bus; redraw edits these objects in place, and OK posts this same
     * list.
     */
    private List<DrawPerPen> drawList;

    /**
     * Width applied to every stroke on redraw. It starts from the saved pen size, is then replaced
     * by the first received stroke's width, and then by the seek bar.
     */
    private int penSize = 2;

    private int strokeColor = Color.BLACK;

    private int drawWidth = 0;
    private int drawHeight = 0;

    private int pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        int id = seekBar.getId();
        // Progress 0 is ignored, so penSize stays at least 1 once set here. This class's own
        // setProgress calls also arrive here, with fromUser false, and are applied the same way.
        if (id == R.id.upload_finished_edit_pen_size_sb && progress > 0) {
            penSize = progress;
            sizeTv.setText(String.valueOf(progress));
        }

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    @OnClick({R.id.upload_finished_edit_back_img, R.id.upload_finished_edit_ok_img, R.id.upload_finished_edit_addcolor, R.id.upload_finished_edit_redraw_tv})
    protected void onViewClick(final View v) {
        int id = v.getId();
        if (id == R.id.upload_finished_edit_back_img) {
            onBackPressed();


        } else if (id == R.id.upload_finished_edit_ok_img) {
            EventBus.getDefault().post(drawList);
            onBackPressed();

        } else if (id == R.id.upload_finished_edit_addcolor) {
            Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
            // The pad's current colour goes to the colour screen, whose reply arrives as the int[]
            // event handled below.
            intent.putExtra("currentDrawColor", mSketchpadView.getmStrokeColor());
            context.startActivity(intent);


        } else if (id == R.id.upload_finished_edit_redraw_tv) {
            showProgressCancelable(activity, "", false);
            // With no strokes, a message shows for 1500 ms and the activity finishes after the
            // same delay, as in the list handler.
            if (drawList == null || drawList.isEmpty()) {
                showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);
                mSketchpadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
                return;
            }

            // Every stroke gets the same width and colour; int2HexColor turns the colour int into
            // the string form that the strokes hold.
            for (int k = 0; k < drawList.size(); k++) {
                DrawPerPen pen = drawList.get(k);
                pen.setW(penSize);
                pen.setC(DrawPerPen.int2HexColor(strokeColor));
            }

            // The canvas is sized to the recorded drawing size from the intent, which is 0 if
            // those extras were absent.
            mSketchpadView.setBtDrawCanvasWh(drawWidth, drawHeight);

            showProgressCancelable(activity, "", false);

            // redrawAll runs off the main thread; dismissDialogs is called from that worker thread
            // once redrawAll returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mSketchpadView.getmUndoRedoStack().redrawAll();
                    dismissDialogs();
                }
            }).start();

            return;
        }
    }

    @Override
    public void initViews() {
        // The saved pen size comes first; a received stroke list later replaces it.
        penSize = SketchPrefs.getDrawPenSize(context);

        mSketchpadView.setLocked(true);

        // Canvas sizing waits for layout, when getWidth and getHeight are known.
        mSketchpadView.post(new Runnable() {
            @Override
            public void run() {

                mSketchpadView.setBtDrawCanvasWh(mSketchpadView.getWidth(), mSketchpadView.getHeight());
            }
        });

        sizeSb.setOnSeekBarChangeListener(this);

        sizeSb.setProgress(penSize);
        sizeTv.setText(String.valueOf(penSize));

        final Intent intent = getIntent();
        if (intent != null) {
            // Both sizes default to 0 when absent. pressureMax is pushed into the view at once, so
            // restorePens can read it back through getPressureMax.
            drawWidth = intent.getIntExtra(PlayDrawActivity.EXTRA_WIDTH, 0);
            drawHeight = intent.getIntExtra(PlayDrawActivity.EXTRA_HEIGHT, 0);
            pressureMax = intent.getIntExtra(PlayDrawActivity.EXTRA_PRESSURE_MAX, AppConstants.DEFAULT_PRESSURE_MAX);
            mSketchpadView.setPressureMax(pressureMax);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final List<DrawPerPen> drawPens) {
        // Same screening as in PlayDrawActivity: erasure lets any List through, so the first item
        // decides.
        if (isListEmpty(drawPens) || drawPens.get(0) instanceof DrawPerPen) {
            if (drawPens != null && !drawPens.isEmpty()) {

                drawList = drawPens;

                penSize = drawPens.get(0).getW();
                sizeSb.setProgress(penSize);
                sizeTv.setText(String.valueOf(penSize));

                // Colour strings are normalised for Color.parseColor: a missing '#' is added, and
                // anything from the first '&' on is dropped. Example: "ff0000&x" becomes
                // "#ff0000&x", then "#ff0000", which parses as opaque red.
                String color = drawPens.get(0).getC();
                if (!color.startsWith("#")) color = "#" + color;
                if (color.contains("&")) {
                    strokeColor = Color.parseColor(color.split("&")[0]);
                } else {
                    strokeColor = Color.parseColor(color);
                }

                mSketchpadView.setStrokeColor(strokeColor);

                showProgressCancelable(activity, "", false);
                mSketchpadView.setDrawMode(1001);
                // restorePens gets drawWidth as both the recorded and the target width, and the
                // view's canvas height as the target height.
                mSketchpadView.getmUndoRedoStack().restorePens(mSketchpadView.getPressureMax(), drawWidth, drawHeight, drawWidth, mSketchpadView.getCanvasHeight(), drawPens);
                dismissDialogs();

            } else {
                showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);
                mSketchpadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final int[] data) {

        // Only events tagged EVENT_COLOR_CHANGED are taken; data[1] holds the chosen colour, which
        // is kept for redraw and set on the pad, so the array needs at least two entries.
        if (data[0] == DrawAddColorHSVActivity.EVENT_COLOR_CHANGED) {
            strokeColor = data[1];
            mSketchpadView.setStrokeColor(data[1]);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_finished_edit;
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
