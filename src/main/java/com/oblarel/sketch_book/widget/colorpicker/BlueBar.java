/*
 * Shows a horizontal or vertical track shaded from black to pure blue, with a round white pointer
 * that sets the blue channel (0–255) of an attached ColorPicker. A touch is turned into a pixel
 * offset along the track, then scaled to 0–255 by dispatchValue. That value is pushed into the
 * picker and to an optional listener. On each draw the pointer is placed again from the picker's
 * blue value, so the picker is the shared state and the bar only mirrors it. Size comes from
 * styled attributes in initAttributes. onMeasure and onSizeChanged then replace barLength with the
 * length the layout actually gives.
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

public class BlueBar extends View {

    private OnValueChangedListener valueChangedListener;
    private static final boolean ORIENTATION_HORIZONTAL = true;
    private static final boolean ORIENTATION_VERTICAL = false;
    private static final boolean ORIENTATION_DEFAULT = ORIENTATION_HORIZONTAL;

    private int reservedValue;
    private boolean horizontal;
    private int barLength;
    /**
     * Pixel coordinate of the pointer centre along the track, including the halo inset, so it runs
     * from pointerHaloRadius to pointerHaloRadius + barLength.
     */
    private int pointerPosition;
    private int barThickness;
    private Shader shader;
    private int pointerHaloRadius;
    private Paint pointerPaint;
    private Paint gradientPaint;
    private RectF barRect = new RectF();
    /**
     * Holds 1/barLength, so a pixel offset times this is a 0–1 fraction. pixelsPerUnit holds
     * barLength for the reverse mapping. Both are recomputed whenever barLength changes.
     */
    private float valuePerPixel;
    private float pixelsPerUnit;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; ACTION_MOVE changes the value only while it is
     * set.
     */
    private boolean dragging;
    /**
     * Keeps the styled length as the preferred size for onMeasure, because barLength itself is
     * overwritten by measuring and resizing.
     */
    private int defaultLength;
    private int pointerRadius;
    private ColorPicker colorPicker=null;

    public BlueBar(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public BlueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public BlueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Strips the halo inset and clamps to 0..barLength, then scales to 0–255. For example, with
     * halo 16 and barLength 200, a touch at 116 gives newLevel 100, so 100 × (1/200) × 255 =
     * 127.5, which truncates to 127.
     */
    private void dispatchValue(int value) {
        int newLevel = value - pointerHaloRadius;
        if (newLevel < 0) {
            newLevel = 0;
        } else if (newLevel > barLength) {
            newLevel = barLength;
        }
        // setmBValue recomputes the picker's HSV fields from the new RGB triple; the invalidate
        // makes the wheel redraw as well.
        if(colorPicker!=null) {
            colorPicker.setmBValue((int) (newLevel * valuePerPixel * 255f));
            colorPicker.invalidate();
        }
        // The listener receives the same 0–255 value the picker got.
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged((int) (newLevel * valuePerPixel * 255f));
        }
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return valueChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Converts the picker's blue back into pixels. Blue 255 with barLength 200 and halo 16
        // gives round(200 × 255 / 255) + 16 = 216, the far end of the track. When a picker is
        // attached, this replaces whatever a touch or resize stored.
        if(colorPicker!=null){
            this.pointerPosition = Math.round((pixelsPerUnit * colorPicker.getmBValue())/255f) +pointerHaloRadius;
        }

        int startX;
        int startY;
        int endX;
        int endY;
        // startX/startY become the pointer centre: along the track at pointerPosition, and across
        // it on the halo line where barRect is centred.
        if (horizontal) {
            startX = pointerPosition;
            startY = pointerHaloRadius;
            endX = pointerHaloRadius + barLength;
            endY = barThickness;
        } else {
            startX = pointerHaloRadius;
            startY = pointerPosition;
            endX = barThickness;
            endY = pointerHaloRadius + barLength;
        }

        // The shader is rebuilt on every draw, but only while a picker is attached.
        if(colorPicker!=null) {
            float hue = colorPicker.getmHValue();
            float sat = colorPicker.getmSValue();

            float[] gradientColors = new float[3];
            gradientColors[0] = 0;//hue
            gradientColors[1] = 0;//sat
            gradientColors[2] = 0;//value

            // start color
            int gradientStart = Color.HSVToColor(gradientColors);

            gradientColors[0] = 0.6667f;//hue
            gradientColors[1] = 1.0f;//sat
            gradientColors[2] = 1.0f;//value

            Color.HSVToColor(gradientColors);

            // the bar runs from black to pure blue
            shader = new LinearGradient(pointerHaloRadius, 0, endX, endY,
                    new int[] {gradientStart, Color.BLUE},
                    null, Shader.TileMode.CLAMP);
            // The gradient runs black at the halo inset to blue at the far end. CLAMP keeps the
            // colour solid beyond either end.
            gradientPaint.setShader(shader);
        }

        // The track is drawn first so that the pointer circle sits on top of it.
        canvas.drawRect(barRect, gradientPaint);
        canvas.drawCircle(startX, startY, pointerRadius, pointerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length;
        int measureSpec;
        if (horizontal) {
            measureSpec = widthMeasureSpec;
        } else {
            measureSpec = heightMeasureSpec;
        }

        // Preferred length is the styled length plus a halo on each side. With defaultLength 240
        // and halo 16, an AT_MOST limit of 200 yields length 200 and barLength 168.
        length = defaultLength + (pointerHaloRadius * 2);
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                length = Math.min(length, size);
                break;
            case MeasureSpec.EXACTLY:
                length = size;
                break;
        }
        barLength = length - (pointerHaloRadius * 2);

        // The cross dimension is exactly two halo radii, so the pointer fits across the track.
        if (!horizontal) {
            setMeasuredDimension((pointerHaloRadius * 2), barLength + (pointerHaloRadius * 2));
        } else {
            setMeasuredDimension(barLength + (pointerHaloRadius * 2), (pointerHaloRadius * 2));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the gesture while the pointer is dragged.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        float position;

        if (horizontal) {
            position = event.getX();
        } else {
            position = event.getY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;

                // A press outside the track still starts dragging but leaves the value alone until
                // a move lands inside or beyond the ends.
                if (position >= pointerHaloRadius && position <= (pointerHaloRadius + barLength)) {
                    pointerPosition = Math.round(position);
                    dispatchValue(Math.round(position));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {

                    if (position >= pointerHaloRadius && position <= (pointerHaloRadius+barLength)) {
                        pointerPosition = Math.round(position);
                        dispatchValue(Math.round(position));
                        invalidate();
                    } else if (position <  pointerHaloRadius) {
                        pointerPosition = pointerHaloRadius;
                        dispatchValue(Math.round(position));
                        invalidate();
                    } else if (position > pointerHaloRadius+barLength) {
                        pointerPosition = pointerHaloRadius+barLength;
                        dispatchValue(Math.round(position));
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Called from ColorPicker.setBlueBar; until then the bar draws without a gradient and changes
     * no colour.
     */
    public void setColorPicker(final ColorPicker picker) {
        this.colorPicker = picker;
    }

    public void setOnValueChangedListener(
            OnValueChangedListener onValueChangedListener) {
        this.valueChangedListener = onValueChangedListener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * Each dimension comes from the ColorBars style, falling back to the app's dimen resources.
     * Orientation defaults to horizontal.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorBars,
                defStyle, 0);

        Resources r = getContext().getResources();

        barThickness = array.getDimensionPixelSize(R.styleable.ColorBars_bar_thickness,
                r.getDimensionPixelSize(R.dimen.bar_thickness));
        barLength = array.getDimensionPixelSize(R.styleable.ColorBars_bar_length,
                r.getDimensionPixelSize(R.dimen.bar_length));
        defaultLength = barLength;
        pointerRadius = array.getDimensionPixelSize(R.styleable.ColorBars_bar_pointer_radius,
                r.getDimensionPixelSize(R.dimen.bar_pointer_radius));
        pointerHaloRadius = array.getDimensionPixelSize(R.styleable.ColorBars_bar_pointer_halo_radius,
                r.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));
        horizontal = array.getBoolean(R.styleable.ColorBars_bar_orientation_horizontal, ORIENTATION_DEFAULT);

        // The TypedArray is released only after every attribute has been read from it.
        array.recycle();

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The pointer starts at the far end of the track until onSizeChanged places it.
        pointerPosition = pointerHaloRadius + barLength;

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(Color.WHITE);

        valuePerPixel = 1/(float)barLength;
        pixelsPerUnit = barLength;
    }

    /**
     * Replaces barLength with the real size minus both halos. With w = 232 and halo 16, barLength
     * is 200 and barRect spans x 16..216, centred on the halo line.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (horizontal) {
            barLength = w - (2 * pointerHaloRadius);
            barRect.set(pointerHaloRadius, pointerHaloRadius - (barThickness / 2), pointerHaloRadius + barLength,
                    pointerHaloRadius + (barThickness / 2));
        } else {
            barLength = h - (2 * pointerHaloRadius);
            barRect.set(pointerHaloRadius - (barThickness / 2), pointerHaloRadius, pointerHaloRadius + (barThickness / 2),
                    pointerHaloRadius + barLength);
        }

        // In the layout editor the pointer is parked at the far end; otherwise it is derived from
        // the picker. onDraw recomputes it from the blue value anyway whenever a picker is
        // attached.
        if (!isInEditMode()) {
            if (colorPicker != null) {
                pointerPosition = Math.round(pixelsPerUnit * colorPicker.getmVValue() + pointerHaloRadius);
            } else {
                pointerPosition = Math.round(pixelsPerUnit * 0 + pointerHaloRadius);
            }
        }
        else
        {
            pointerPosition = pointerHaloRadius + barLength;
        }
        // Must follow the barLength update above, or touch scaling would still use the styled
        // length.
        valuePerPixel = 1/(float)barLength;
        pixelsPerUnit = barLength;

    }
}
