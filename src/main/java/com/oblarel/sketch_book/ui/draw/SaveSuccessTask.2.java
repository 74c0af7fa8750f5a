package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.R;

class SaveSuccessTask implements Runnable {
    final SaveDrawTask saveTask;

    SaveSuccessTask(SaveDrawTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        NewCanvasDrawActivity activity = saveTask.activity;
        activity.showProgress(activity.activity, activity.getString(R.string.save_success));
        // The success message stays up for 1000 ms before SaveFinishTask closes or resets the
        // screen.
        activity.mImageView.postDelayed(new SaveFinishTask(this), 1000);
    }
}
