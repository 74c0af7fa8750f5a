package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;

class LoadCacheTask implements Runnable {
    final RecoverConfirmListener confirmListener;

    LoadCacheTask(RecoverConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // Loads the cached info only if it still matches the name shown in the prompt, then hands
        // the pens to CacheLoadCallback.
        DrawDbUtils.loadPerPenData(
                SketchPrefs.getPicInfoIfMatch(confirmListener.recoverTask.activity.context,
                        "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE",
                confirmListener.picName),
                new CacheLoadCallback(this));
    }
}
