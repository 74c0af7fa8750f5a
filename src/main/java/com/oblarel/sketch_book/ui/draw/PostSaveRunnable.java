package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.commons.base.SketchPrefs;

/**
 * Final UI-thread step, 1000 ms after the success message. It recycles the snapshot and then
 * finishes or resumes autosave.
 */
class PostSaveRunnable implements Runnable {
	final SaveSuccessRunnable successRunnable;
	
	PostSaveRunnable(SaveSuccessRunnable successRunnable) {
		this.successRunnable = successRunnable;
	}
	
	@Override
	public void run() {
		if (successRunnable.saveTask.bitmap != null) {
			successRunnable.saveTask.bitmap.recycle();
		}
		if (successRunnable.saveTask.finishAfter) {
			// Writes the autosave key with empty stroke JSON, replacing the last autosave before
			// finishing.
			SketchPrefs.savePicInfo(successRunnable.saveTask.activity.context, "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE", successRunnable.sketchInfo.getUuid(), successRunnable.saveTask.activity.mImageView.getCanvasWith(), successRunnable.saveTask.activity.mImageView.getCanvasHeight(), "", successRunnable.saveTask.activity.filePath, successRunnable.sketchInfo.getCategory());
			successRunnable.saveTask.activity.finish();
		} else {
			// Restarts the autosave that saveDrawing stopped.
			successRunnable.saveTask.activity.initImmersionBar();
		}
	}
}
