package com.oblarel.sketch_book.ui.draw;

import android.view.View;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;

class RecoverConfirmListener implements View.OnClickListener {
    final RecoverCheckTask checkTask;
    final DialogHelper3 dialog;
    final String cachedName;

    RecoverConfirmListener(RecoverCheckTask checkTask, DialogHelper3 dialog, String cachedName) {
        this.checkTask = checkTask;
        this.dialog = dialog;
        this.cachedName = cachedName;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAll();
        // A non-cancelable progress is shown while the cached strokes load on a background thread.
        // CacheLoadCallback dismisses it.
        checkTask.activity.showProgressCancelable(checkTask.activity.activity, checkTask.activity.getString(R.string.draw_recovering_hint), false);
        new Thread(new LoadCacheTask(this)).start();
    }
}
