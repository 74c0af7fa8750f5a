package com.oblarel.sketch_book.ui.draw;

import android.text.TextUtils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;
import com.oblarel.sketch_book.commons.base.SketchPrefs;

/**
 * Runs 2 s after live mode starts. A cached file name means strokes from an unsaved drawing may be
 * recoverable, so the user is asked. Otherwise only the refresh thread starts.
 */
class RecoverCheckTask implements Runnable {
    final BtDrawActivity activity;

    RecoverCheckTask(BtDrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String name = SketchPrefs.getPicName(activity.context, "sketch_book_DRAW_CACHE_BT_FILE");
        // Nothing happens once the activity has been destroyed.
        if (activity.mImageView != null) {
            if (!TextUtils.isEmpty(name)) {
                final DialogHelper3 dialog = new DialogHelper3(activity.activity);
                dialog.showBuilderDialog("", activity.getString(R.string.draw_recover_pens_hint),
                        activity.getString(R.string.string_ok),
                        new RecoverConfirmListener(this, dialog, name),
                        activity.getString(R.string.string_cancel),
                        new RecoverCancelListener(this, dialog, name), false);
            } else {
                activity.mImageView.startRefreshThread();
            }
        }
    }
}
