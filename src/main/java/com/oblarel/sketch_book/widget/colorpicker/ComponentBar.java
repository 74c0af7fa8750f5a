/*
 * Draws a gradient bar with a round pointer and turns touches on it into one component of a
 * ColorPicker. Subclasses supply read, colors and write. Each draw calls read to place the pointer
 * and colors to build the gradient. A touch calls write, then redraws the picker and the bar.
 * Sizes come from the ColorBars attributes, with dimension resources as defaults.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.sketch_book.R;

/**
 * A bar like BlueBar for one component of the linked ColorPicker: the pointer shows the
 * component, a touch sets it. The subclasses name the component and the bar's gradient.
 */
abstract class ComponentBar extends View {

    private boolean horizontal;
    /**
     * Pixel length of the gradient, without one halo radius at each end; onMeasure and
     * onSizeChanged reset it.
     */
    private int barLength;
    private int barThickness;
    /**
     * The gap at both ends; doubled, it is the view's size across the bar.
     */
    private int pointerHaloRadius;
    private int pointerRadius;
    /**
     * The length the attributes ask for, kept because barLength is overwritten during layout.
     */
    private int defaultLength;
    /**
     * Set by a press and cleared on release; while it is set, every move updates the value.
     */
    private boolean dragging;
    private final RectF barRect = new RectF();
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPicker colorPicker = null;

    ComponentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorBars, defStyle, 0);
        Resources r = getContext().getResources();
        barThickness = array.getDimensionPixelSize(R.styleable.ColorBars_bar_thickness, r.getDimensionPixelSize(R.dimen.bar_thickness));
        barLength = array.getDimensionPixelSize(R.styleable.ColorBars_bar_length, r.getDimensionPixelSize(R.dimen.bar_length));
        defaultLength = barLength;
        pointerRadius = array.getDimensionPixelSize(R.styleable.ColorBars_bar_pointer_radius, r.getDimensionPixelSize(R.dimen.bar_pointer_radius));
        pointerHaloRadius = array.getDimensionPixelSize(R.styleable.ColorBars_bar_pointer_halo_radius, r.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));
        horizontal = array.getBoolean(R.styleable.ColorBars_bar_orientation_horizontal, true);
        array.recycle();
        pointerPaint.setColor(Color.WHITE);
    }

    /** The component as a fraction 0..1. */
    abstract float read(ColorPicker picker);

    /** Sets the component from a fraction 0..1. */
    abstract void write(ColorPicker picker, float fraction);

    /** The gradient along the bar. */
    abstract int[] colors(ColorPicker picker);

    public void setColorPicker(ColorPicker picker) {
        this.colorPicker = picker;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        // Example: defaultLength 240 and halo 24 want 288. Under AT_MOST 200 the view gets 200 and
        // barLength 152; UNSPECIFIED keeps 288.
        int length = defaultLength + (pointerHaloRadius * 2);
        int size = MeasureSpec.getSize(measureSpec);
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            length = Math.min(length, size);
        } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            length = size;
        }
        barLength = length - (pointerHaloRadius * 2);
        if (horizontal) {
            // The cross side is always two halo radii, whatever the parent's spec.
            setMeasuredDimension(length, pointerHaloRadius * 2);
        } else {
            setMeasuredDimension(pointerHaloRadius * 2, length);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (horizontal) {
            // Recomputed from the final size, which can differ from the measured one. Example: w
            // 288, halo 24 and thickness 8 give barLength 240 and barRect (24, 20, 264, 28).
            barLength = w - (2 * pointerHaloRadius);
            barRect.set(pointerHaloRadius, pointerHaloRadius - (barThickness / 2), pointerHaloRadius + barLength,
                    pointerHaloRadius + (barThickness / 2));
        } else {
            barLength = h - (2 * pointerHaloRadius);
            barRect.set(pointerHaloRadius - (barThickness / 2), pointerHaloRadius, pointerHaloRadius + (barThickness / 2),
                    pointerHaloRadius + barLength);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pointer sits at halo + fraction * barLength, so 0.5 on a 240 bar with halo 24 puts
        // it at 144. Without a picker it sits at the far end.
        int pointerPosition = pointerHaloRadius + (colorPicker != null ? Math.round(read(colorPicker) * barLength) : barLength);
        if (colorPicker != null) {
            // Rebuilt on every draw so the gradient follows the picker's current colour; with no
            // positions given, the colours are spaced evenly.
            gradientPaint.setShader(new LinearGradient(barRect.left, barRect.top,
                    horizontal ? barRect.right : barRect.left, horizontal ? barRect.top : barRect.bottom,
                    colors(colorPicker), null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(barRect, gradientPaint);
        if (horizontal) {
            canvas.drawCircle(pointerPosition, pointerHaloRadius, pointerRadius, pointerPaint);
        } else {
            canvas.drawCircle(pointerHaloRadius, pointerPosition, pointerRadius, pointerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        float position = horizontal ? event.getX() : event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // A press outside the bar's span sets no value, but a drag that starts there does,
                // clamped to the ends.
                if (position >= pointerHaloRadius && position <= pointerHaloRadius + barLength) {
                    dispatchValue(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dispatchValue(position);
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        // Always true, so the move and up events of the gesture keep coming.
        return true;
    }

    private void dispatchValue(float position) {
        // Example: halo 24, barLength 240 and position 144 give level 120 and fraction 0.5;
        // position 10 gives 0, and position 400 gives 240.
        float level = Math.max(0, Math.min(barLength, position - pointerHaloRadius));
        // barLength above zero avoids dividing by zero before layout, or when the view is no
        // longer than two halo radii.
        if (colorPicker != null && barLength > 0) {
            write(colorPicker, level / barLength);
            // The picker redraws with the new component, and this bar then redraws its pointer.
            colorPicker.invalidate();
        }
        invalidate();
    }
}
