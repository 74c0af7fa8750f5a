package com.oblarel.sketch_book.ui.draw;

import android.text.TextUtils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.DialogHelper3;
import com.oblarel.sketch_book.commons.base.SketchPrefs;

/**
 * Runs 1 s after initView. A non-empty cached name prompts a restore and the dialog buttons start
 * auto-save themselves; otherwise auto-save starts right away.
 */
class RecoverDrawTask implements Runnable {
    final NewCanvasDrawActivity activity;

    RecoverDrawTask(NewCanvasDrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String tempFileName = SketchPrefs.getPicName(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE");
        if(!TextUtils.isEmpty(tempFileName)) {
            DialogHelper3 dialog = new DialogHelper3(activity.activity);
            dialog.showBuilderDialog("", activity.getString(R.string.draw_recover_pens_hint), activity.getString(R.string.string_ok),
                    new RecoverConfirmListener(this, dialog, tempFileName),
                    activity.getString(R.string.string_cancel),
                    new DiscardCacheListener(this, dialog, tempFileName), false);
        }else {
            activity.autoSaveDrawWork();
        }
    }
}
