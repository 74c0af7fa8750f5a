package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.R;

/**
 * Runs on the UI thread after the save. Waits 1 s before SaveFinishTask, which is skipped once the
 * view is gone.
 */
class SaveSuccessTask implements Runnable {
    final SaveDrawingTask task;

    SaveSuccessTask(SaveDrawingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.showProgress(task.activity.activity, task.activity.getString(R.string.save_success));
        if (task.activity.mImageView != null) {
            task.activity.mImageView.postDelayed(new SaveFinishTask(this), 1000);
        }
    }
}
