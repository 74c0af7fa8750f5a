package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.oblarel.sketch_book.ui.AppConstants;

/**
 * Draws the current bitmap over the whole image area, then covers its top strip with the next
 * bitmap's matching top rows.
 */
public class EraserImage extends AppCompatImageView {

    private Bitmap currentBitmap = null, nextBitmap = null;
    private Rect sourceRect;
    private RectF nextDestRect, imageRect;
    private int scanHeight = 0;
    private float progress = 0;
    private Paint paint = new Paint();

    public EraserImage(Context context) {
        super(context);
    }

    public EraserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EraserImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Precondition: the drawable is a BitmapDrawable; otherwise this cast throws.
     */
    public Bitmap getImageBitmap() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Falls back to the normal image drawing when no sweep is running or either bitmap was
            // recycled.
            if ((currentBitmap != null) && (nextBitmap != null) && (!currentBitmap.isRecycled()) && (!nextBitmap.isRecycled())) {
                canvas.drawBitmap(currentBitmap, null, imageRect, paint);
                canvas.drawBitmap(nextBitmap, sourceRect, nextDestRect, paint);
            } else {
                super.onDraw(canvas);
            }
        } catch (Exception e) {
            super.onDraw(canvas);
        }
    }

    // Advances the top-down sweep by one step and schedules the next one until the image is covered.
    public void animateErase() {
        // Each tick adds ERASE_FRAME_MS / ERASE_DURATION_MS of the height, and ticks are
        // ERASE_FRAME_MS ms apart, so a full sweep takes about ERASE_DURATION_MS ms.
        progress += AppConstants.ERASE_FRAME_MS * imageRect.height() / AppConstants.ERASE_DURATION_MS;
        scanHeight += AppConstants.ERASE_FRAME_MS * nextBitmap.getHeight() / AppConstants.ERASE_DURATION_MS;
        // The extra pixel absorbs rounding so the last strip is reached before stopping.
        if (progress > imageRect.height() + 1) {
            // Clearing currentBitmap ends the overlay, and the tag view is made clickable again and
            // detached; both counters reset for the next run.
            currentBitmap = null;
            setImageBitmap(nextBitmap);
            if (getTag() != null) {
                ((View) getTag()).setClickable(true);
                setTag(null);
            }
            progress = 0;
            scanHeight = 0;
            return;
        }
        // sourceRect.top is always 0, so the bottom becomes scanHeight rows of the next bitmap.
        sourceRect.set(0, 0, nextBitmap.getWidth(), sourceRect.top + scanHeight);
        nextDestRect.set(imageRect.left, imageRect.top, imageRect.right, imageRect.top + progress);

        // Only the strip covered so far is redrawn.
        invalidate(
                Math.round(imageRect.left),
                Math.round(imageRect.top),
                Math.round(imageRect.right),
                Math.round(imageRect.top + progress)
        );

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateErase();
            }
        }, AppConstants.ERASE_FRAME_MS);
    }

    /**
     * Precondition for animateErase: it relies on the fields set here.
     */
    public void startErase(final Bitmap nextBitmap, final Bitmap currentBitmap) {
        setImageBitmap(currentBitmap);
        // Posted so the image matrix and drawable are read after the current bitmap has been set
        // rather than immediately.
        post(new Runnable() {
            @Override
            public void run() {
                Matrix matrix = getImageMatrix();
                RectF imageRect = new RectF();
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    matrix.mapRect(imageRect);
                }
                EraserImage.this.currentBitmap = currentBitmap;
                EraserImage.this.nextBitmap = nextBitmap;
                EraserImage.this.imageRect = imageRect;
                // Both rectangles start with zero height, so the first frame shows no next-bitmap
                // strip.
                EraserImage.this.sourceRect = new Rect(0, 0, nextBitmap.getWidth(), 0);
                EraserImage.this.nextDestRect = new RectF(EraserImage.this.imageRect.left, EraserImage.this.imageRect.top, EraserImage.this.imageRect.right, 0);
                animateErase();
            }
        });
    }
}
