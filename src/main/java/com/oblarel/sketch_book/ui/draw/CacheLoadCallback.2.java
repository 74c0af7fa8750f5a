package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import java.util.List;

class CacheLoadCallback implements DrawDbUtils.DrawLoadCallback {
    final LoadCacheTask loadTask;

    CacheLoadCallback(LoadCacheTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onPerPenLoaded(SketchInfo sketchInfo, List<DrawPerPen> perPens) {
        NewCanvasDrawActivity activity = loadTask.confirmListener.recoverTask.activity;
        // The activity was destroyed, so nothing is restored and auto-save is not restarted.
        if(activity.mImageView == null) return;
        // An empty list restores nothing and leaves the cache as it is, but the finished message
        // and auto-save still follow.
        if (!perPens.isEmpty() && perPens.size() > 0) {
            int canvasType = sketchInfo.getType();
            int bgType = sketchInfo.getPageCount();
            // Later saves reuse the cached name instead of the one made in initView.
            activity.drawName = loadTask.confirmListener.picName;
            activity.mImageView.setDrawMode(1001);
            //回溯上次绘制
            activity.mImageView.getmUndoRedoStack().loadPens(sketchInfo.getCategory(), canvasType, bgType,
                    activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), perPens);
            // The cache is cleared only after the pens are in the undo stack; the next auto-save
            // tick writes them back.
            activity.dismissDialogs();
            //清理缓存的画笔数据
            SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", "",
                    activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                    "", loadTask.confirmListener.picName, AppConstants.flagMask);
        }
        // Reached on both branches, so auto-save restarts whether or not pens were restored.
        activity.runOnUiThread(new RecoverFinishedTask(this));
    }
}
