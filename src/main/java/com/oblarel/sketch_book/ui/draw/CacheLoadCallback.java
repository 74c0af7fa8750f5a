package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import java.util.List;

class CacheLoadCallback implements DrawDbUtils.DrawLoadCallback {
    final LoadCacheTask loadTask;

    CacheLoadCallback(LoadCacheTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onPerPenLoaded(SketchInfo sketchInfo, List<DrawPerPen> perPenList) {
        // The activity may have been destroyed while loading.
        if (loadTask.confirmListener.checkTask.activity.mImageView == null) {
            return;
        }
        // The recovered drawing keeps the cached name, so its next save uses that file. Size comes
        // from getType() and getPageCount(), the pressure maximum from getCategory().
        if (!perPenList.isEmpty() && perPenList.size() > 0) {
            int canvasWidth = sketchInfo.getType();
            int canvasHeight = sketchInfo.getPageCount();
            loadTask.confirmListener.checkTask.activity.drawFileName = loadTask.confirmListener.cachedName;
            loadTask.confirmListener.checkTask.activity.mImageView.setDrawMode(1001);
            loadTask.confirmListener.checkTask.activity.mImageView.getmUndoRedoStack().restoreStrokes(sketchInfo.getCategory(), canvasWidth, canvasHeight, loadTask.confirmListener.checkTask.activity.mImageView.getmViewWith(), loadTask.confirmListener.checkTask.activity.mImageView.getmViewHeight(), perPenList);
            loadTask.confirmListener.checkTask.activity.dismissDialogs();
            // Afterwards the stroke data is dropped from the cache entry; the name is kept.
            SketchPrefs.savePicInfo(loadTask.confirmListener.checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", "", loadTask.confirmListener.checkTask.activity.mImageView.getCanvasWith(),
                    loadTask.confirmListener.checkTask.activity.mImageView.getCanvasHeight(), "", loadTask.confirmListener.cachedName, loadTask.confirmListener.checkTask.activity.pressureMax);
        }
        // The finished message is shown even when nothing was loaded.
        loadTask.confirmListener.checkTask.activity.runOnUiThread(new RecoverFinishedToast(this));
    }
}
