package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.util.ImageUtils;

class SaveFinishTask implements Runnable {
    final SaveSuccessTask successTask;

    SaveFinishTask(SaveSuccessTask successTask) {
        this.successTask = successTask;
    }

    @Override
    public void run() {
        SaveDrawTask saveTask = successTask.saveTask;
        // The snapshot was already written to Pictures, so it is freed here and nothing may use it
        // afterwards.
        if(saveTask.bitmap != null) saveTask.bitmap.recycle();
        NewCanvasDrawActivity activity = saveTask.activity;
        if(saveTask.finishAfterSave) {
            activity.finish();
        }else {
            // Staying on the screen starts a new drawing: a fresh name, an empty canvas, and
            // auto-save restarted, since saveDrawing stopped it.
            activity.drawName = ImageUtils.createImageFileName();
            activity.mImageView.clearAll();
            activity.autoSaveDrawWork();
        }
    }
}
