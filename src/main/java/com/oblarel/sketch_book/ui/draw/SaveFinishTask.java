package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.util.ImageUtils;

class SaveFinishTask implements Runnable {
    final SaveSuccessTask successTask;

    SaveFinishTask(SaveSuccessTask successTask) {
        this.successTask = successTask;
    }

    @Override
    public void run() {
        // Recycled only here, after both the file and the database save.
        if (successTask.task.snapshot != null) {
            successTask.task.snapshot.recycle();
        }
        // Either flag closes the screen. Otherwise a fresh drawing starts with a new name, an
        // empty fileUri and autosave again.
        if (successTask.task.finishAfterSave || successTask.task.forceFinish) {
            successTask.task.activity.releaseResources();
            successTask.task.activity.finish();
        } else {
            successTask.task.activity.mImageView.clearAll();
            successTask.task.activity.drawFileName = ImageUtils.createImageFileName();
            successTask.task.activity.fileUri = "";
            successTask.task.activity.initImmersionBar();
        }
    }
}
