package com.oblarel.sketch_book.ui.draw;

import android.view.View;

import com.oblarel.sketch_book.commons.base.DialogHelper3;
import com.oblarel.sketch_book.commons.base.SketchPrefs;

class RecoverCancelListener implements View.OnClickListener {
    final RecoverCheckTask checkTask;
    final DialogHelper3 dialog;
    final String cachedName;

    RecoverCancelListener(RecoverCheckTask checkTask, DialogHelper3 dialog, String cachedName) {
        this.checkTask = checkTask;
        this.dialog = dialog;
        this.cachedName = cachedName;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAll();
        // Declining empties the cached strokes but keeps the name. The refresh thread then starts,
        // as when nothing was cached.
        SketchPrefs.savePicInfo(checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", "", checkTask.activity.mImageView.getCanvasWith(), checkTask.activity.mImageView.getCanvasHeight(), "", cachedName, checkTask.activity.pressureMax);
        checkTask.activity.mImageView.startRefreshThread();
    }
}
