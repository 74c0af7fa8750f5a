package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;

class RecoverFinishedTask implements Runnable {
    final CacheLoadCallback callback;

    RecoverFinishedTask(CacheLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NewCanvasDrawActivity activity = callback.loadTask.confirmListener.recoverTask.activity;
        DialogHelper3
                .showMessage(activity.activity, activity.getString(R.string.draw_recover_finished_hint));
        // Auto-save resumes only after the restored pens are in the view, so its immediate first
        // run saves them again.
        activity.autoSaveDrawWork();
    }
}
