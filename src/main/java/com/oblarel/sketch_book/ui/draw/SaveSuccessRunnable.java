package com.oblarel.sketch_book.ui.draw;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;

/**
 * Runs on the UI thread after the record is written to the database. It shows success, then waits
 * 1000 ms before PostSaveRunnable.
 */
class SaveSuccessRunnable implements Runnable {
	final SaveDrawTask saveTask;
	final SketchInfo sketchInfo;
	
	SaveSuccessRunnable(SaveDrawTask saveTask, SketchInfo sketchInfo) {
		this.saveTask = saveTask;
		this.sketchInfo = sketchInfo;
	}
	
	@Override
	public void run() {
		saveTask.activity.showProgress(saveTask.activity.activity, saveTask.activity.getString(R.string.flip_draw_update_pic_success));
		saveTask.activity.mImageView.postDelayed(new PostSaveRunnable(this), 1000);
	}
}
