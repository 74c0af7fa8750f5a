/*
 * A drawing screen for a blank canvas. It hosts a SketchpadView, switches stroke types from two
 * radio buttons and an eraser button, and applies pen color, alpha and size changes that arrive as
 * int[] EventBus messages. While the user draws, a timer copies the pen list every 30 seconds into
 * a shared-preferences cache entry under "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE". A second after
 * startup the screen offers to restore that cache, and auto-saving starts only after the restore
 * is accepted, declined or not offered. Saving writes the snapshot bitmap, then a worker stores
 * the pens in the database and a UI callback either finishes the screen or starts a new drawing.
 * The static nested tasks each hold the task or listener that created them and reach the activity
 * through that chain.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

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
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewCanvasDrawActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {

    @BindView(R.id.c_draw_image)
    SketchpadView mImageView;
    @BindView(R.id.c_draw_undo_image)
    ImageView mUndoImage;
    @BindView(R.id.c_draw_eraser_img)
    ImageView eraserImage;
    @BindView(R.id.c_draw_fun_rgs)
    RadioGroup mFunRgs;

    /**
     * Set by onCheckedChanged when a radio button becomes checked, and read and cleared by
     * onViewClick. The checked-change callback runs before the click handler, so only a tap on an
     * already checked pen button opens its settings screen.
     */
    private boolean funSelected = false;
    /**
     * Base name for the saved picture and the cache entry. A recovered drawing replaces it with
     * the cached name, and a save without finishing replaces it with a fresh one.
     */
    String drawName = null;
    /**
     * Non-null only while auto-save is active. The queued UI runnable checks it, so setting it to
     * null also stops a run that is already pending.
     */
    private Timer autoSaveTimer = null;

    /**
     * Timer.cancel stops future runs. Clearing the field also makes a UI runnable that is already
     * posted skip its save, and lets the next autoSaveDrawWork create a new Timer.
     */
    private void cancelAutoSave() {
        onLogMessage("cancelAutoSaveTimer---->");
        if (null != autoSaveTimer) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }

    /**
     * Runs once at once (delay 0) and then every 30 * 1000 = 30000 ms, with fixed delay, on the
     * Timer thread. Each run only posts to the UI thread, which reads the view state and hands the
     * JSON work to a fresh thread. An existing timer is reused.
     */
    public void autoSaveDrawWork() {
        onLogMessage("autoSaveDrawWork---->");
        if (null == autoSaveTimer) {
            autoSaveTimer = new Timer();
        }
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the save once auto-save was cancelled or onDestroy dropped the view, since
                        // a task that has already started can still fire. The pens, canvas size and name
                        // are read here on the UI thread, which alone changes them, so the worker below
                        // neither races the drawing nor touches the view.
                        if (null != autoSaveTimer && null != mImageView) {
                            // A copy, so the worker thread iterates a snapshot while the user
                            // keeps adding strokes on the UI thread.
                            final List<DrawPerPen> drawPerPenList = new ArrayList<>(mImageView.getmUndoRedoStack().getPenList());
                            final int canvasWidth = mImageView.getCanvasWith();
                            final int canvasHeight = mImageView.getCanvasHeight();
                            final String name = drawName;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty canvas writes nothing, so an earlier cache entry
                                    // stays as it was.
                                    if (drawPerPenList.size() > 0) {
                                        // Sums getS() over all pens; for example, three pens with
                                        // 10, 20 and 5 give 35. The total is passed to SketchInfo
                                        // as its third argument.
                                        long sizeOfPen = 0L;
                                        for (int i = 0; i < drawPerPenList.size(); i++) {
                                            sizeOfPen += drawPerPenList.get(i).getS();
                                        }
                                        onLogMessage("autoSaveDrawWork---->save--->");
                                        SketchInfo sketchInfo = new SketchInfo(canvasWidth, canvasHeight,
                                                sizeOfPen, name, name, AppConstants.DEFAULT_PRESSURE_MAX);
                                        // DisableCircularReferenceDetect makes fastjson write
                                        // repeated objects in full instead of as $ref references.
                                        // This keeps the cached JSON self-contained for loading
                                        // back later.
                                        SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", sketchInfo.getUuid(),
                                                canvasWidth, canvasHeight,
                                                JSON.toJSONString(drawPerPenList, SerializerFeature.DisableCircularReferenceDetect), name, AppConstants.DEFAULT_PRESSURE_MAX);
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }, 0, 30 * 1000);
    }

    @Override
    public void onBackPressed() {
        // With no pens the screen closes at once. Otherwise auto-save stops first, so no cache
        // write happens while the dialog is open.
        if (mImageView.getmUndoRedoStack().getPenList().size() > 0) {
            cancelAutoSave();
            //有绘制内容时，询问是否保存
            DialogController dialog = new DialogController(activity);
            dialog.showBuilderDialog("", getString(R.string.upload_imgs_save_hint), getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAll();
                    cancelAutoSave();
                    // The true argument makes SaveFinishTask finish the activity after the
                    // database write.
                    saveDrawing(true);
                }
            }, getString(R.string.string_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAll();
                    // Closing without saving leaves the last auto-saved cache entry in place.
                    finish();
                }
            }, false);
        } else {
            //无任何绘制，直接关闭Activity
            super.onBackPressed();
        }
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.c_draw_fun1:
                funSelected = true;
                if (5 == mImageView.getmStrokeType()) {
                    mImageView.setStrokeType(6, false);
                } else {
                    mImageView.setStrokeType(4, false);
                }
                break;
            case R.id.c_draw_fun2:
                funSelected = true;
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
        // The auto-save task and the recovery callback check mImageView for null, so clearing it
        // here stops them from touching the view. This runs before super unbinds the views.
        if (null != mImageView) {
            mImageView.reset();
            mImageView = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy; a run that is already posted is still skipped, because the
        // runnable tests mImageView, which was cleared above.
        cancelAutoSave();
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(int[] msgCode) {
        if (msgCode[0] == DrawAddColorHSVActivity.EVENT_COLOR_CHANGED) {
            setPenColor(msgCode[1]);
        } else if (msgCode[0] == DrawPenSetActivity.EVENT_ALPHA_CHANGED) {
            mImageView.setMarkePenAplha(msgCode[1]);
        } else if (msgCode[0] == DrawPenSetActivity.EVENT_SIZE_CHANGED) {
            mImageView.setStrokeSize(msgCode[1], mImageView.getmStrokeType());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.c_draw_eraser_img) {
            DialogController dialog = new DialogController(activity);
            dialog.showBuilderDialog("", getString(R.string.bt_draw_clear_tv), getString(R.string.string_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mImageView) {
                                // The view may already be cleared by onDestroy if the dialog
                                // outlives the screen.
                                mImageView.clearAll();
                            }
                            dialog.dismissAll();
                        }
                    }, getString(R.string.string_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissAll();
                        }
                    },
                    false);
        }
        return true;
    }

    //返回页面时，重建画布
    @Override
    protected void onRestart() {
        super.onRestart();
        // Posted so the canvases are rebuilt after the view is laid out again.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mImageView.rebuildCanvases(true);
            }
        });
    }

    @OnClick({R.id.c_draw_play_image, R.id.c_draw_fun1, R.id.c_draw_fun2, R.id.c_draw_add_color_image, R.id.c_draw_save_image,
            R.id.c_draw_undo_image, R.id.c_draw_eraser_img, R.id.c_draw_dismiss_image})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.c_draw_dismiss_image://关闭页面
                // lastPressTime is zero only when idle. It is reset 1000 ms after the first tap,
                // so further taps within that second are dropped and the dialog is not opened
                // twice.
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
                break;
            case R.id.c_draw_add_color_image:
                Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
                // The chosen color is applied when an EVENT_COLOR_CHANGED message reaches
                // onEventMainThread.
                intent.putExtra("currentDrawColor", mImageView.getmStrokeColor());
                context.startActivity(intent);
                break;
            case R.id.c_draw_play_image:
                // An empty canvas shows a hint for 1500 ms instead of opening playback.
                if (mImageView.getmUndoRedoStack().getPenList().isEmpty()) {
                    showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);//显示提示文字
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<DrawPerPen> perPenList = mImageView.getmUndoRedoStack().getPenList();
                            final List<DrawPerPen> pens = new ArrayList<>();
                            for (int i = 0; i < perPenList.size(); i++) {
                                pens.add(new DrawPerPen(1, perPenList.get(i).getW(), perPenList.get(i).getS(),
                                        perPenList.get(i).getC(), perPenList.get(i).getI(), mImageView.getPressureMax()));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, PlayDrawActivity.class);
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", mImageView.getCanvasWith());
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", mImageView.getPressureMax());
                                    intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", mImageView.getCanvasHeight());
                                    context.startActivity(intent);
                                    // EventBus.post reaches only subscribers registered at that
                                    // moment. The 500 ms delay after startActivity gives the new
                                    // screen time to subscribe. The snapshot is posted before the
                                    // pen list.
                                    getMessageHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(mImageView.getFinalCanvasSnapshot());
                                            EventBus.getDefault().post(pens);
                                        }
                                    }, 500L);
                                }
                            });
                        }
                    }).start();
                }
                break;
            case R.id.c_draw_undo_image://撤销（上一步）
                // Disabled for 500 ms, so rapid taps undo at most one step per half second.
                mUndoImage.setEnabled(false);
                mUndoImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mUndoImage) {
                            mUndoImage.setEnabled(true);
                        }
                    }
                }, 500);
                mImageView.undo();
                break;
            case R.id.c_draw_eraser_img://橡皮
                // Cycles 4 to 6, 6 to 4, 1 to 5 and 5 to 1, showing the "on" icon for 6 and 5. Any
                // other type leaves both the icon and the stroke unchanged.
                switch (mImageView.getmStrokeType()) {
                    case 4:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                        mImageView.setStrokeType(6, false);
                        break;
                    case 5:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                        mImageView.setStrokeType(1, false);
                        break;
                    case 6:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                        mImageView.setStrokeType(4, false);
                        break;
                    case 1:
                        eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                        mImageView.setStrokeType(5, false);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.c_draw_save_image://保存
                // Debounced exactly like the dismiss button, so one tap within a second starts
                // only one save.
                if (lastPressTime == 0) {
                    lastPressTime = System.currentTimeMillis();
                    // false keeps the screen open; SaveFinishTask then clears the canvas and
                    // starts a new drawing.
                    saveDrawing(false);
                    getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastPressTime = 0;
                        }
                    }, 1000);
                }
                break;
            case R.id.c_draw_fun1:
                // A tap that just checked the button only switched the stroke. A tap on the
                // already checked button opens the settings; changes come back through
                // onEventMainThread.
                if (!funSelected) {
                    intent = new Intent(context, DrawPenSetActivity.class);
                    // The marker settings also get penType and the current alpha. The fun2 branch
                    // sends only color and size.
                    intent.putExtra("penType", true);
                    intent.putExtra("penColor", mImageView.getmStrokeColor());
                    intent.putExtra("penSize", mImageView.getmMarkeDrawPenSize());
                    intent.putExtra("penAlpha", mImageView.getMarkePenAplha());
                    context.startActivity(intent);
                }
                funSelected = false;
                break;
            case R.id.c_draw_fun2:
                if (!funSelected) {
                    intent = new Intent(context, DrawPenSetActivity.class);
                    intent.putExtra("penColor", mImageView.getmStrokeColor());
                    intent.putExtra("penSize", mImageView.getmDrawPenSize());
                    context.startActivity(intent);
                }
                funSelected = false;
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_canvas_draw;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        // The size is read in a posted runnable because getWidth and getHeight are zero before
        // layout.
        setPenColor(Color.BLACK);//默认画笔颜色：黑色
        mImageView.setLocked(false);
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mImageView.setBtDrawCanvasWh(mImageView.getWidth(), mImageView.getHeight());
            }
        });
        eraserImage.setOnLongClickListener(this);
        mFunRgs.setOnCheckedChangeListener(this);
        //画画：回溯选择逻辑
        drawName = ImageUtils.createImageFileName();
        // Auto-save is not started here; RecoverDrawTask or its dialog listeners start it once the
        // recovery choice is made.
        mImageView.postDelayed(new RecoverDrawTask(NewCanvasDrawActivity.this), 1000);
    }

    /**
     * 保存画布与绘制数据
     * @param isFinishAfterSave 保存后是否关闭activity.
     */
    private void saveDrawing(final boolean isFinishAfterSave) {
        // The snapshot is taken before auto-save stops and is recycled only in SaveFinishTask,
        // after the database write.
        final Bitmap bitmap = mImageView.getFinalCanvasSnapshot();
        cancelAutoSave();
        // The name is empty only if it was never set; a fresh one is made so the picture file
        // always gets a name.
        if(TextUtils.isEmpty(drawName)) {
            drawName = ImageUtils.createImageFileName();
        }
        // The image file is written on the UI thread. The returned name is broadcast so listeners
        // of "PIC_main.refresh" can reload it, and is then used for the database record.
        final String picName = ImageUtils.saveBitmapToPictures(this, drawName, bitmap);
        EventBus.getDefault().post(new String[]{"PIC_main.refresh", picName});
        new Thread(new SaveDrawTask(NewCanvasDrawActivity.this, picName, bitmap, isFinishAfterSave)).start();
    }

    private void setPenColor(int color) {
        mImageView.setStrokeColor(color);
    }

    /**
     * A static class with an explicit activity field. The dialog listeners keep this task, and
     * through it the activity.
     */
    static class RecoverDrawTask implements Runnable {
        final NewCanvasDrawActivity activity;

        RecoverDrawTask(NewCanvasDrawActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skipped once onDestroy dropped the view, so no timer or dialog outlives the screen.
            if (activity.mImageView == null) return;
            // A non-empty stored name leads to the recovery prompt; otherwise auto-save starts at
            // once.
            String tempFileName = SketchPrefs.getPicName(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE");
            if(!TextUtils.isEmpty(tempFileName)) {
                DialogController dialog = new DialogController(activity.activity);
                dialog.showBuilderDialog("", activity.getString(R.string.draw_recover_pens_hint), activity.getString(R.string.string_ok),
                        new RecoverConfirmListener(this, dialog, tempFileName),
                        activity.getString(R.string.string_cancel),
                        new DiscardCacheListener(this, dialog, tempFileName), false);
            }else {
                activity.autoSaveDrawWork();
            }
        }
    }

    static class RecoverConfirmListener implements View.OnClickListener {
        final RecoverDrawTask recoverTask;
        final DialogController dialog;
        final String picName;

        RecoverConfirmListener(RecoverDrawTask recoverTask, DialogController dialog, String picName) {
            this.recoverTask = recoverTask;
            this.dialog = dialog;
            this.picName = picName;
        }

        @Override
        public void onClick(View v) {
            dialog.dismissAll();
            // The progress dialog is not cancelable and is dismissed by CacheLoadCallback only
            // when pens were loaded.
            recoverTask.activity.showProgressCancelable(recoverTask.activity.activity, recoverTask.activity.getString(R.string.draw_recovering_hint), false);
            new Thread(new LoadCacheTask(this)).start();
        }
    }

    /**
     * Declining overwrites the cache entry with an empty uuid and empty pen JSON, keeping the
     * name, and then starts auto-save.
     */
    static class DiscardCacheListener implements View.OnClickListener {
        final RecoverDrawTask recoverTask;
        final DialogController dialog;
        final String picName;

        DiscardCacheListener(RecoverDrawTask recoverTask, DialogController dialog, String picName) {
            this.recoverTask = recoverTask;
            this.dialog = dialog;
            this.picName = picName;
        }

        @Override
        public void onClick(View v) {
            dialog.dismissAll();
            //清理缓存的画笔数据
            SketchPrefs.savePicInfo(recoverTask.activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", "",
                    recoverTask.activity.mImageView.getCanvasWith(), recoverTask.activity.mImageView.getCanvasHeight(),
                    "", picName, AppConstants.DEFAULT_PRESSURE_MAX);
            recoverTask.activity.autoSaveDrawWork();
        }
    }

    /**
     * Runs on the thread started by RecoverConfirmListener. It passes the stored entry for this
     * name and a callback to DrawDbUtils.loadPerPenData.
     */
    static class LoadCacheTask implements Runnable {
        final RecoverConfirmListener confirmListener;

        LoadCacheTask(RecoverConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void run() {
            DrawDbUtils.loadPerPenData(
                    SketchPrefs.getPicInfoIfMatch(confirmListener.recoverTask.activity.context,
                            "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE",
                    confirmListener.picName),
                    new CacheLoadCallback(this));
        }
    }

    /**
     * Restores the cached drawing. The saved canvas size comes from getType and getPageCount, and
     * loadPens gets it together with getCategory and the current canvas size.
     */
    static class CacheLoadCallback implements DrawDbUtils.DrawLoadCallback {
        final LoadCacheTask loadTask;

        CacheLoadCallback(LoadCacheTask loadTask) {
            this.loadTask = loadTask;
        }

        @Override
        public void onPerPenLoaded(SketchInfo sketchInfo, List<DrawPerPen> perPens) {
            NewCanvasDrawActivity activity = loadTask.confirmListener.recoverTask.activity;
            if(activity.mImageView == null) return;
            // Only a non-empty list is loaded. On an empty one, the canvas, drawName and cache
            // entry are left unchanged, and only the finished message and auto-save follow.
            if (!perPens.isEmpty() && perPens.size() > 0) {
                int canvasWidth = sketchInfo.getType();
                int canvasHeight = sketchInfo.getPageCount();
                // Later saves and auto-saves then reuse the recovered name instead of the one made
                // in initViews.
                activity.drawName = loadTask.confirmListener.picName;
                activity.mImageView.setDrawMode(1001);
                //回溯上次绘制
                activity.mImageView.getmUndoRedoStack().loadPens(sketchInfo.getCategory(), canvasWidth, canvasHeight,
                        activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), perPens);
                activity.dismissDialogs();
                //清理缓存的画笔数据
                SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", "",
                        activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                        "", loadTask.confirmListener.picName, AppConstants.DEFAULT_PRESSURE_MAX);
            }
            // Posted to the UI thread whether or not pens were loaded, so auto-save always resumes
            // after an accepted recovery.
            activity.runOnUiThread(new RecoverFinishedTask(this));
        }
    }

    static class RecoverFinishedTask implements Runnable {
        final CacheLoadCallback callback;

        RecoverFinishedTask(CacheLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            NewCanvasDrawActivity activity = callback.loadTask.confirmListener.recoverTask.activity;
            DialogController
                    .showMessage(activity.activity, activity.getString(R.string.draw_recover_finished_hint));
            // Auto-save resumes here, after any recovered pens are already on the stack.
            activity.autoSaveDrawWork();
        }
    }

    /**
     * Stores the drawing off the UI thread. With more than 100 pens the JSON goes to
     * saveCachePicInfo, and the record gets the picture name in the slot that otherwise holds the
     * JSON. For example, 150 pens go to the prefs path and 40 pens are embedded in the record.
     */
    static class SaveDrawTask implements Runnable {
        final NewCanvasDrawActivity activity;
        final String picName;
        final Bitmap bitmap;
        final boolean finishAfterSave;
        // Copied on the UI thread that builds this task, so drawing on during the save cannot race it.
        final List<DrawPerPen> perPenList;

        SaveDrawTask(NewCanvasDrawActivity activity, String picName, Bitmap bitmap, boolean finishAfterSave) {
            this.activity = activity;
            this.picName = picName;
            this.bitmap = bitmap;
            this.finishAfterSave = finishAfterSave;
            // Built in saveDrawing on the UI thread, before the worker starts.
            this.perPenList = new ArrayList<>(activity.mImageView.getmUndoRedoStack().getPenList());
        }

        @Override
        public void run() {
            long sizeOfPen = 0L;
            for(int i = 0;i<perPenList.size();i++) {
                sizeOfPen += perPenList.get(i).getS();
            }
            SketchInfo sketchInfo = null;
            if(perPenList.size()>100){
                sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                        sizeOfPen, picName, picName, AppConstants.DEFAULT_PRESSURE_MAX);
                SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                        JSON.toJSONString(perPenList, SerializerFeature.DisableCircularReferenceDetect), picName, AppConstants.DEFAULT_PRESSURE_MAX);
            }else {
                sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                        sizeOfPen, JSON.toJSONString(perPenList, SerializerFeature.DisableCircularReferenceDetect), picName, AppConstants.DEFAULT_PRESSURE_MAX);
            }
            // The record is written before the cache entry is emptied.
            DrawDbUtils.saveObjectToDb(sketchInfo);
            //更新缓存记录，不再保留画笔数据
            SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", sketchInfo.getUuid(),
                    activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                    "", picName, AppConstants.DEFAULT_PRESSURE_MAX);
            activity.runOnUiThread(new SaveSuccessTask(this));
        }
    }

    static class SaveSuccessTask implements Runnable {
        final SaveDrawTask saveTask;

        SaveSuccessTask(SaveDrawTask saveTask) {
            this.saveTask = saveTask;
        }

        @Override
        public void run() {
            NewCanvasDrawActivity activity = saveTask.activity;
            activity.showProgress(activity.activity, activity.getString(R.string.save_success));
            // The success message stays for 1000 ms before SaveFinishTask closes or resets the
            // screen.
            activity.mImageView.postDelayed(new SaveFinishTask(this), 1000);
        }
    }

    static class SaveFinishTask implements Runnable {
        final SaveSuccessTask successTask;

        SaveFinishTask(SaveSuccessTask successTask) {
            this.successTask = successTask;
        }

        @Override
        public void run() {
            SaveDrawTask saveTask = successTask.saveTask;
            // The snapshot was only needed for the file written in saveDrawing, so it is recycled
            // once the save has finished.
            if(saveTask.bitmap != null) saveTask.bitmap.recycle();
            NewCanvasDrawActivity activity = saveTask.activity;
            if(saveTask.finishAfterSave) {
                activity.finish();
            }else {
                // Starts a fresh drawing: a new name, so the next save does not reuse the old file
                // name, an empty canvas and auto-save restarted, because saveDrawing stopped it.
                activity.drawName = ImageUtils.createImageFileName();
                activity.mImageView.clearAll();
                activity.autoSaveDrawWork();
            }
        }
    }
}
