/*
 * Draws one sine period across the view as a preview of a pen stroke, using the public penSize,
 * penColor and penAlpha fields that callers set before it redraws. The paint is created only in
 * onAttachedToWindow, so onDraw relies on the view being attached first.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.oblarel.sketch_book.ui.AppContext;

public class MarkePenSiziChangeView extends View {

    protected Paint paint;
    public float penSize = 20;
    public int penColor = 0;
    public int penAlpha = 255;
    private Path path = new Path();

    public MarkePenSiziChangeView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(penColor);
        paint.setAlpha(penAlpha);
        // Only the stroke width is scaled by display density: penSize 20 on a density-2 screen
        // gives a 40-pixel stroke, while the margins below use the raw penSize.
        paint.setStrokeWidth(penSize * AppContext.getInstance().getResources().getDisplayMetrics().density);
        path.reset();
        // w leaves 2 * penSize on each side; h is half of the height left after subtracting
        // penSize, and the wave's amplitude is h / 2.
        float w=getWidth()-penSize*4;
        float h=(getHeight()-penSize)*0.5f;
        canvas.translate(0, getHeight()/2);
        path.moveTo(penSize *2, penSize /2);
        // one sine period across the width as a stroke preview
        for(int i=0;i<360;i++){
            // With width 400 and penSize 20, w is 320, so at i = 90 x is 90 * 320 / 360 + 40 = 120
            // and the sine term is at its extreme.
            path.lineTo(i*w/360f+penSize*2, penSize/2+(float) (Math.sin(i*Math.PI/180)*h/2));
        }
        canvas.drawPath(path, paint);
    }

    public MarkePenSiziChangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkePenSiziChangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public MarkePenSiziChangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
