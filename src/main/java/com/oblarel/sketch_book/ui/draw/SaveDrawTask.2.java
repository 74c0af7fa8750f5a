package com.oblarel.sketch_book.ui.draw;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import java.util.List;

/**
 * Runs on the worker thread started by saveDrawing. It stores the pens with the picture's
 * SketchInfo and then clears the pen data from the auto-save slot.
 */
class SaveDrawTask implements Runnable {
    final NewCanvasDrawActivity activity;
    final String picName;
    final Bitmap bitmap;
    final boolean finishAfterSave;

    SaveDrawTask(NewCanvasDrawActivity activity, String picName, Bitmap bitmap, boolean finishAfterSave) {
        this.activity = activity;
        this.picName = picName;
        this.bitmap = bitmap;
        this.finishAfterSave = finishAfterSave;
    }

    @Override
    public void run() {
        List<DrawPerPen> perPenList = activity.mImageView.getmUndoRedoStack().getPenList();
        long sizeOfPen = 0L;
        for(int i = 0;i<perPenList.size();i++) {
            sizeOfPen += perPenList.get(i).getS();
        }
        SketchInfo sketchInfo = null;
        // Above 100 pens, the JSON goes to a separate cache via saveCachePicInfo and the
        // SketchInfo holds only picName. With 100 or fewer it is embedded in the SketchInfo
        // itself; e.g. 101 pens take this branch.
        if(perPenList.size()>100){
            sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                    sizeOfPen, picName, picName, AppConstants.flagMask);
            SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                    JSON.toJSONString(perPenList, SerializerFeature.DisableCircularReferenceDetect), picName, AppConstants.flagMask);
        }else {
            sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                    sizeOfPen, JSON.toJSONString(perPenList, SerializerFeature.DisableCircularReferenceDetect), picName, AppConstants.flagMask);
        }
        DrawDbUtils.saveObjectToDb(sketchInfo);
        //更新缓存记录，不再保留画笔数据
        SketchPrefs.savePicInfo(activity.context, "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE", sketchInfo.getUuid(),
                activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(),
                "", picName, AppConstants.flagMask);
        activity.runOnUiThread(new SaveSuccessTask(this));
    }
}
