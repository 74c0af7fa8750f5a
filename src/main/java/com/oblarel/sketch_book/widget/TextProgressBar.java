/*
 * A ProgressBar that draws its progress as a percentage label centred over the bar. Each
 * setProgress call rebuilds the label text, and onDraw measures the text and centres it using a
 * fixed light grey bold paint.
 */
package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private String progressText;
    private Paint textPaint;

    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.LTGRAY);
        textPaint.setStrokeWidth(20);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
    }

    private void updateText() {
        setText(getProgress());
    }

    private void setText(int progress) {
        if (getMax() == 0) {
            setMax(100);
        }
        // Integer arithmetic truncates: progress 33 of a max of 200 gives 3300 / 200 = 16, shown
        // as "16%". A max of zero is first replaced with 100 to avoid dividing by zero.
        progressText = String.valueOf((100 * progress) / getMax()) + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // progressText is only set in setText, which is reached through setProgress.
        textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
        // Subtracting the centre of the bounds also removes the bounds' offset from the baseline,
        // so the middle of the visible text lands on the view's centre.
        int x = (getWidth() / 2 - rect.centerX());
        int y = (getHeight() / 2 - rect.centerY());
        canvas.drawText(progressText, x, y, textPaint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateText();
    }
}
