/*
 * A spinner of twelve short lines radiating from the view's centre, each drawn in the base colour
 * at a lower alpha so the tail fades. A main-thread handler rotates the pattern by one line's
 * angle every 50 ms and redraws it. Spinning starts on attach when autoStart is set and stops on
 * detach.
 */
package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.oblarel.sketch_book.R;

public class LoadingView extends View {
    private final int dotCount = 12;
    private final int baseIndex = 0;
    /**
     * 360 / 12 gives 30 degrees between neighbouring lines.
     */
    private final int angleStep = 360 / dotCount;
    private Paint paint;
    private int color = Color.WHITE;
    private int startAngle = 0;
    private float strokeWidth = 0;
    private boolean autoStart;
    private int[] dotColors = new int[dotCount];
    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.handler != null) {
            stopSpin();
        }
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, defStyleRes);

        // autoStart defaults to true.
        color = attributeArray.getColor(R.styleable.LoadingView_lv_color, color);
        startAngle = attributeArray.getInt(R.styleable.LoadingView_lv_startAngle, startAngle);
        strokeWidth = attributeArray.getDimension(R.styleable.LoadingView_lv_strokeWidth, strokeWidth);

        autoStart = attributeArray.getBoolean(R.styleable.LoadingView_lv_autoStart, true);
        attributeArray.recycle();
        initPaint();
    }

    // Each line gets the base color with a progressively lower alpha.
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // For an opaque colour, 255 / 12 = 21 by integer division, so the alphas run from 255 down
        // to 255 - 21*11 = 24 and never reach zero.
        int step = Math.abs(alpha - 0) / dotCount;

        for (int i = 0; i < dotColors.length; i++) {
            dotColors[i] = Color.argb(alpha - (step * i), red, green, blue);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        float minDimen = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float lineHeight = minDimen * 0.5f;
        // The derived width is stored in strokeWidth, so later size changes keep it until
        // setStrokeWidth(0) makes it be derived again.
        if (strokeWidth == 0) {
            // The width is cos(15 degrees) times a quarter of the shorter usable side, halved. For
            // a 100 px side, lineHeight is 50 and the width is about 25 * 0.966 / 2 = 12 px.
            strokeWidth = xOffset(angleStep / 2, lineHeight / 2) / 2.0f;
        }
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < dotColors.length; i++) {
            paint.setColor(dotColors[i]);
            // Each line runs outward from half of lineHeight to lineHeight, inset by half the
            // stroke so the round cap stays inside. Line i sits 30*i degrees behind startAngle, so
            // the most opaque line leads the rotation.
            canvas.drawLine(centerX + xOffset(startAngle + baseIndex - (angleStep * i), lineHeight / 2),
                    centerY + yOffset(startAngle + baseIndex - (angleStep * i), lineHeight / 2),
                    centerX + xOffset(startAngle + baseIndex - (angleStep * i), lineHeight - strokeWidth / 2),
                    centerY + yOffset(startAngle + baseIndex - (angleStep * i), lineHeight - strokeWidth / 2),
                    paint);
        }
    }

    /**
     * This rebuilds the colour table without invalidating the view, so the new colours appear on
     * the next draw.
     */
    public void setColor(int color) {
        this.color = color;
        initPaint();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    private float yOffset(int angle, float lineHeight) {
        return (float) (lineHeight * Math.sin(angle * Math.PI / 180.0d));
    }

    private float xOffset(int angle, float lineHeight) {
        return (float) (lineHeight * Math.cos(angle * Math.PI / 180.0d));
    }

    private Runnable spinTask = new Runnable() {
        @Override
        public void run() {
            startAngle += angleStep;
            invalidate();
            handler.postDelayed(spinTask, 50L);
        }
    };

    /**
     * stopSpin removes every pending post of spinTask, which ends the chain that run keeps
     * re-posting.
     */
    public void startSpin() {
        handler.post(spinTask);
    }

    public void stopSpin() {
        handler.removeCallbacks(spinTask);
    }
}
