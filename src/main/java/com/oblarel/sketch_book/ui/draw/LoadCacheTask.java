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
        // The cached info is used only if it matches the name offered in the dialog.
        DrawDbUtils.loadPerPenData(SketchPrefs.getPicInfoIfMatch(confirmListener.checkTask.activity.context, "sketch_book_DRAW_CACHE_BT_FILE", confirmListener.cachedName), new CacheLoadCallback(this));
    }
}
