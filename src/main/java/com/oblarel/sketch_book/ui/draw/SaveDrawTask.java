package com.oblarel.sketch_book.ui.draw;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import java.util.List;

/**
 * Worker-thread save of the current strokes as a SketchInfo record in the database.
 */
class SaveDrawTask implements Runnable {
	final FlipDrawActivity activity;
	final Bitmap bitmap;
	final boolean finishAfter;
	
	SaveDrawTask(FlipDrawActivity activity, Bitmap bitmap, boolean finishAfter) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.finishAfter = finishAfter;
	}
	
	@Override
	public void run() {
		SketchInfo sketchInfo;
		long totalSize = 0;
		List<DrawPerPen> list = activity.mImageView.getmUndoRedoStack().getDrawPerPens();
		for (int j = 0; j < list.size(); j++) {
			totalSize = totalSize + list.get(j).getS();
		}
		// More than 100 strokes, e.g. 101: the JSON goes to SketchPrefs, and the record's name is
		// set to filePath. initData detects that name-equals-path case and reloads from prefs.
		if (list.size() > 100) {
			sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, activity.filePath, activity.filePath, activity.mImageView.getPressureMax());
			SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), activity.filePath, activity.mImageView.getPressureMax());
		} else {
			// 100 strokes or fewer: the stroke JSON is stored directly as the record's name.
			sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), activity.filePath, activity.mImageView.getPressureMax());
		}
		DrawDbUtils.saveObjectToDb(sketchInfo);
		activity.runOnUiThread(new SaveSuccessRunnable(this, sketchInfo));
	}
}
