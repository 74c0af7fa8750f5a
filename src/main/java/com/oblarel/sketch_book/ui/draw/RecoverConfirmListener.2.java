package com.oblarel.sketch_book.ui.draw;

import android.view.View;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;

class RecoverConfirmListener implements View.OnClickListener {
    final RecoverDrawTask recoverTask;
    final DialogHelper3 dialog;
    final String picName;

    RecoverConfirmListener(RecoverDrawTask recoverTask, DialogHelper3 dialog, String picName) {
        this.recoverTask = recoverTask;
        this.dialog = dialog;
        this.picName = picName;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAll();
        // The non-cancelable progress stays up while LoadCacheTask reads the cache off the UI
        // thread. CacheLoadCallback dismisses it once pens are restored.
        recoverTask.activity.showProgressCancelable(recoverTask.activity.activity, recoverTask.activity.getString(R.string.draw_recovering_hint), false);
        new Thread(new LoadCacheTask(this)).start();
    }
}
