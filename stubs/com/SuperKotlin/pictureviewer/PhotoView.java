// Stands in for com.SuperKotlin.pictureviewer.PhotoView, a zoomable image view no registry serves:
// an ImageView that pinch-zooms between 1x and 3x and turns, with the members the app calls.
package com.SuperKotlin.pictureviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setScale(float scale) {
        float clamped = Math.max(1f, Math.min(3f, scale));
        setScaleX(clamped);
        setScaleY(clamped);
    }

    public void setRotationBy(float degrees) {
        setRotation(getRotation() + degrees);
    }

    /** The bitmap shown, or null when the drawable is not a bitmap. */
    public Bitmap getImageDrawable() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }
}
