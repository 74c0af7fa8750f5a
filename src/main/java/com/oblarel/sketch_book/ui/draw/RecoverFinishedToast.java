package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;

/**
 * Shows the recovery-finished message on the UI thread.
 */
class RecoverFinishedToast implements Runnable {
    final CacheLoadCallback callback;

    RecoverFinishedToast(CacheLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BtDrawActivity activity = callback.loadTask.confirmListener.checkTask.activity;
        DialogHelper3.showMessage(activity.activity, activity.getString(R.string.draw_recover_finished_hint));
    }
}
