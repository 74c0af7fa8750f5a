package com.oblarel.sketch_book.ui.draw;

import android.view.View;

import com.oblarel.sketch_book.commons.base.DialogHelper3;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.AppConstants;

class DiscardCacheListener implements View.OnClickListener {
    final RecoverDrawTask recoverTask;
    final DialogHelper3 dialog;
    final String picName;

    DiscardCacheListener(RecoverDrawTask recoverTask, DialogHelper3 dialog, String picName) {
        this.recoverTask = recoverTask;
        this.dialog = dialog;
        this.picName = picName;
    }

    @Override
    public void onClick(View v) {
        // Declining restore still keeps drawName from initView, not the cached name.
        dialog.dismissAll();
        //清理缓存的画笔数据
        SketchPrefs.savePicInfo(recoverTask.activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", "",
                recoverTask.activity.mImageView.getCanvasWith(), recoverTask.activity.mImageView.getCanvasHeight(),
                "", picName, AppConstants.flagMask);
        // The slot keeps the name but loses its uuid and pens. Auto-save refills it once something
        // is drawn.
        recoverTask.activity.autoSaveDrawWork();
    }
}
