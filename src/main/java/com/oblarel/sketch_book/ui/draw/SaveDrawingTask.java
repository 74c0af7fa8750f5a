package com.oblarel.sketch_book.ui.draw;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import java.util.List;

/**
 * Background save of the stroke data after the bitmap file is written. A record whose name equals
 * its path keeps its strokes in SketchPrefs rather than in the name field.
 */
class SaveDrawingTask implements Runnable {
    final boolean finishAfterSave;
    final boolean forceFinish;
    final BtDrawActivity activity;
    final String filePath;
    final Bitmap snapshot;

    SaveDrawingTask(BtDrawActivity activity, String filePath, Bitmap snapshot, boolean finishAfterSave, boolean forceFinish) {
        this.activity = activity;
        this.filePath = filePath;
        this.snapshot = snapshot;
        this.finishAfterSave = finishAfterSave;
        this.forceFinish = forceFinish;
    }

    @Override
    public void run() {
        List<DrawPerPen> list = activity.mImageView.getmUndoRedoStack().getStrokes();
        long s = 0;
        for (int i = 0; i < list.size(); i++) {
            s += list.get(i).getS();
        }
        // For an existing record for fileUri, state becomes the total point count and category the
        // pressure maximum.
        SketchInfo info = DrawDbUtils.findByPicName(activity.fileUri);
        SketchInfo sketchInfo = null;
        if (info != null) {
            sketchInfo = info;
            int t = 0;
            for (int i = 0; i < list.size(); i++) {
                t += list.get(i).getI().size();
            }
            sketchInfo.setName(JSON.toJSONString(list));
            sketchInfo.setState(t);
            sketchInfo.setCategory(activity.pressureMax);
            if (!TextUtils.isEmpty(sketchInfo.getName()) && sketchInfo.getName().equals(sketchInfo.getPath())) {
                SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list), activity.fileUri, sketchInfo.getCategory());
            } else {
                sketchInfo.setName(JSON.toJSONString(list));
            }
        } else {
            // With more than 100 strokes, name and path are both filePath and the JSON goes to the
            // cache prefs, matching the name/path check in initViews. Otherwise the JSON is stored
            // as the name.
            if (list.size() > 100) {
                sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), s, filePath, filePath, activity.pressureMax);
                SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), filePath, activity.pressureMax);
            } else {
                sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), s, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), filePath, activity.pressureMax);
            }
        }
        DrawDbUtils.saveObjectToDb(sketchInfo);
        // The cache entry keeps the uuid and file path but no stroke data.
        SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_BT_FILE", sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), "", filePath, activity.pressureMax);
        activity.runOnUiThread(new SaveSuccessTask(this));
    }
}
