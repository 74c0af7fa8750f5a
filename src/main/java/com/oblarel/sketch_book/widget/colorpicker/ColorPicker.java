/*
 * Draws a hue ring around a square rotated 45°, where the square's two axes are saturation and
 * value for the current hue. It keeps the selected colour twice, as HSV floats and as 0–255 RGB
 * ints, and updateColorFromSource rebuilds one from the other after every change. Attached hue,
 * saturation, value, red, green and blue bars are linked both ways: they read the getters when
 * drawing and call the setters when touched. The picker invalidates them after each update.
 * Touches move either the ring pointer (angle → hue) or the square pointer (position →
 * saturation/value). OnColorChangedListener hears every update, while OnColorSelectedListener
 * hears only a finished gesture that changed the colour.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.sketch_book.R;

/**
 * 用于选择颜色的view
 */
public class ColorPicker extends View {

    /**
     * 颜色改变监听
     */
    public interface OnColorChangedListener {
        /**
         * This method is called when the color is changed
         * 
         * @param color
         *          the ARGB value of the currently selected color
         */
        public void onColorChanged(int color);
    }
    
    /**
     * Fired when a touch gesture ends or is cancelled, and only if the colour differs from the
     * last one reported here.
     */
    public interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

    /**
     * Tells updateColorFromSource which representation was just edited and must be copied into the
     * other.
     */
    public static final int SOURCE_RGB = 1;
    public static final int SOURCE_HSV = 2;

    /**
     * Bundle keys for the saved view state; only the ring angle is stored besides the parent's
     * state.
     */
    private static final String STATE_KEY_PARENT = "parent";
    private static final String STATE_KEY_ANGLE = "angle";

    /**
     * Hue runs backwards (red, magenta, blue …) because the sweep turns clockwise on screen,
     * matching angle = −hue. Red is repeated at the end to close the ring.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED
    };

    private int defaultRadius;
    private int wheelThickness;
    private int pointerHaloRadius;

    private int wheelRadius;

    private Paint huePaint;
    private Paint pointerPaint;
    private Paint squarePaint;

    private RectF wheelRect = new RectF();
    private RectF squareRect = new RectF();

    /**
     * Half the side of the square view. Drawing and touch coordinates are shifted by it so that
     * the wheel centre is at (0, 0).
     */
    private float centerOffset;

    private boolean draggingHue = false;
    private boolean draggingSquare = false;
    /**
     * Offset between the first touch and the ring pointer centre, so that grabbing the pointer
     * off-centre does not make it jump.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Ring pointer angle in radians in screen coordinates (y down). It equals −hue converted to
     * radians.
     */
    private float angle;

    private int lastShownColor = Color.WHITE;

    // cos(45°), the square is drawn rotated by 45 degrees
    private double squareFactor = Math.sqrt(2d)/2d;

    /**
     * hue is in degrees (0–360), saturation and value are 0–1, and red, green and blue are 0–255.
     * They are kept consistent by updateColorFromSource.
     */
    private float hue = 0f;
    private float saturation = 0f;
    private float value = 0f;
    private int red = 0;
    private int green = 0;
    private int blue = 0;

    /**
     * The current hue at full saturation and value; it is the right-hand colour of the square's
     * gradient.
     */
    private int hueColor;

    private HueBar hueBar = null;
    private SaturationBar saturationBar = null;
    private boolean touchWheelEnabled = true;
    private ValueBar valueBar = null;
    private RedBar redBar = null;
    private GreenBar greenBar = null;
    private BlueBar blueBar = null;

    /**
     * Last colour sent to OnColorSelectedListener. It starts at 0, which no opaque colour equals.
     */
    private int lastNotifiedColor;

    private OnColorChangedListener onColorChangedListener;
    private OnColorSelectedListener colorSelectedListener;

    private int currentColor;
    /**
     * Reused buffer for the square pointer centre, filled on each draw.
     */
    private float[] pointerPosition = new float[2];
    /**
     * Cached white-to-black vertical shader. It is cleared in onMeasure because it depends on
     * squareRect.
     */
    private LinearGradient valueGradient;

    /**
     * Only bars that have been attached are redrawn.
     */
    private void invalidateRgbBars() {
        if (redBar != null) {
            redBar.invalidate();
        }
        if (greenBar != null) {
            greenBar.invalidate();
        }
        if (blueBar != null) {
            blueBar.invalidate();
        }
    }

    private void invalidateHsvBars() {
        if (hueBar != null) {
            hueBar.invalidate();
        }
        if (saturationBar != null) {
            saturationBar.invalidate();
        }
        if (valueBar != null) {
            valueBar.invalidate();
        }
    }

    /**
     * Set the bar to be used to pick the Hue component
     * 
     * @param hueBar
     *          A HueBar object to be used to pick the Hue component
     */
    public void setHueBar(HueBar hueBar) {
        // Links both ways so that the bar can read and set the colour. A null bar throws on the
        // setColorPicker call.
        this.hueBar = hueBar;
        hueBar.setColorPicker(this);
    }

    /**
     * Set the bar to be used to pick the saturation component
     *
     * @param saturationBar
     *          A SaturationBar object to be used to pick the saturation component of the visible color
     */
    public void setSaturationBar(SaturationBar saturationBar) {
        this.saturationBar = saturationBar;
        saturationBar.setColorPicker(this);
    }
    
    /**
     * Set the bar to be used to pick the "value" (as in HSV color space) component of the color
     * 
     * @param valueBar
     *          A ValueBar object to be used to pick the "value" (as in HSV color space) component
     *          of the visible color
     */
    public void setValueBar(ValueBar valueBar) {
        this.valueBar = valueBar;
        valueBar.setColorPicker(this);
    }

    /**
     * Same two-way link as the HSV bars. The blue bar's dispatchValue, for example, lands in
     * setmBValue.
     */
    public void setRedBar(RedBar redBar) {
        this.redBar = redBar;
        redBar.setColorPicker(this);
    }

    public void setGreenBar(GreenBar greenBar) {
        this.greenBar = greenBar;
        greenBar.setColorPicker(this);
    }

    public void setBlueBar(BlueBar blueBar) {
        this.blueBar = blueBar;
        blueBar.setColorPicker(this);
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }
    
    public OnColorSelectedListener getOnColorSelectedListener() {
        return colorSelectedListener;
    }

    /**
     * Read by the bars in their onDraw to place their pointers and build their gradients.
     */
    public int getmBValue() {
        return blue;
    }

    public int getmGValue() {
        return green;
    }

    public float getmHValue() {
        return hue;
    }

    public int getmRValue() {
        return red;
    }

    public float getmSValue() {
        return saturation;
    }

    public float getmVValue() {
        return value;
    }

    public ColorPicker(Context context) {
        super(context);

        initAttributes(null, 0);

    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    /**
     * Linear step between two channel values. For example, start 0, end 255 and proportion 0.5
     * give 0 + round(127.5) = 128.
     */
    private int interpolate(int start, int end, float proportion) {
        return start + Math.round(proportion * (end - start));
    }

    /**
     * Maps a ring angle to a colour by interpolating between neighbouring HUE_COLORS entries. It
     * then sets hue and hueColor and recomputes the whole colour through the HSV path, using the
     * current saturation and value.
     */
    private int hueToColor(float hue) {
        int color = Color.WHITE;
        float pHue = (float) ((hue / (2 * Math.PI)));

        // Negative angles from atan2 are wrapped into 0..1. For example, −π/2 gives −0.25, which
        // becomes 0.75.
        if (pHue < 0) {
            pHue = 1 + pHue;
        }
        if (pHue <= 0) {
            color = HUE_COLORS[0];
        } else if (pHue <= 1) {
            // Example: 0.75 × 6 = 4.5, so index 4 (green) and index 5 (yellow) are blended at 0.5,
            // giving argb(255, 128, 255, 0), whose hue is about 90°.
            float p = pHue * (HUE_COLORS.length - 1);
            int index = (int) p;
            p -= index;
            int c0 = HUE_COLORS[index];
            // At exactly pHue 1, index 6 has no following entry, so the colour stays white. Its
            // hue of 0 is the same as red's.
            if (index <= HUE_COLORS.length - 2) {
                int c1 = HUE_COLORS[index + 1];
                int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
                int r = interpolate(Color.red(c0), Color.red(c1), p);
                int g = interpolate(Color.green(c0), Color.green(c1), p);
                int b = interpolate(Color.blue(c0), Color.blue(c1), p);
                color = Color.argb(a, r, g, b);
            }
        }

        // The stored hue is read back from the blended RGB colour, so it can differ slightly from
        // −angle in degrees.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.hue = hsv[0];

        hueColor = Color.HSVToColor(new float[] {
                this.hue, 1, 1
        });

        updateColorFromSource(SOURCE_HSV);

        return color;
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs, defStyle);

    }

    /**
     * RGB setters store one channel and rebuild hue, saturation, value and angle from the full RGB
     * triple.
     */
    public void setmBValue(int mBValue) {
        this.blue = mBValue;

        updateColorFromSource(SOURCE_RGB);
    }

    public void setmGValue(int mGValue) {
        this.green = mGValue;

        updateColorFromSource(SOURCE_RGB);
    }

    /**
     * Takes hue in degrees. The ring angle is the negated hue in radians, which matches the
     * reversed HUE_COLORS sweep.
     */
    public void setmHValue(float mHValue) {
        this.hue = mHValue;
        // update the hue here, because hue is used without interpolation in color
        this.angle = (float)Math.toRadians(-mHValue);
        hueColor = Color.HSVToColor(new float[] {
                this.hue, 1, 1
        });

        updateColorFromSource(SOURCE_HSV);
    }

    public void setmRValue(int mRValue) {
        this.red = mRValue;

        updateColorFromSource(SOURCE_RGB);
    }

    public void setmSValue(float mSValue) {
        this.saturation = mSValue;

        updateColorFromSource(SOURCE_HSV);
    }

    /**
     * Replaces the whole colour at once, filling both the HSV and RGB fields directly from the
     * given ARGB value. It then redraws every attached bar.
     */
    public void setmShowNewColor(int mShowNewColor) {
        this.currentColor = mShowNewColor;

        // update h, s, v
        float[] hsv = new float[3];
        Color.colorToHSV(mShowNewColor, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        red = Color.red(currentColor);
        green = Color.green(currentColor);
        blue = Color.blue(currentColor);

        // update the hue here, because hue is used without interpolation in color
        this.angle = (float) Math.toRadians(-this.hue);
        hueColor = Color.HSVToColor(new float[] {
                this.hue, 1, 1
        });

        invalidateHsvBars();
        invalidateRgbBars();
        invalidate();
        // The changed-listener is called even if the colour did not change.
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(currentColor);
        }
        lastShownColor = currentColor;
    }

    public void setmVValue(float mVValue) {
        this.value = mVValue;

        updateColorFromSource(SOURCE_HSV);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }
    
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
    }

    // 根据不同源去更新颜色
    private void updateColorFromSource(int source) {
        // Makes the fields that were not edited agree with the ones that were, redraws the
        // affected views, and then reports currentColor to the changed-listener.
        int color;

        switch (source) {
            case SOURCE_RGB:
                // RGB source: the colour is built opaque from the channels, then split into HSV,
                // and angle follows the new hue.
                color = Color.rgb(red, green, blue);
                currentColor = color;

                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                hue = hsv[0];
                saturation = hsv[1];
                value = hsv[2];

                hueColor = Color.HSVToColor(new float[] {
                        this.hue, 1, 1
                });

                // angle is reverse of hue
                angle = (float) Math.toRadians(-this.hue);

                // RGB bars are not invalidated on this path; only the HSV bars and the wheel are.
                invalidateHsvBars();
                invalidate();

                break;
            case SOURCE_HSV:
                // HSV source: the colour comes from hue, saturation and value, and the RGB
                // channels are read back from it.
                color = Color.HSVToColor(new float[] {
                        hue, saturation, value
                });
                currentColor = color;

                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);

                invalidateHsvBars();
                invalidateRgbBars();
                invalidate();

                break;
        }

        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(currentColor);
            lastShownColor = currentColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the view centre, which the ring rectangle, square rectangle and
        // pointer maths all assume.
        canvas.translate(centerOffset, centerOffset);

        canvas.drawOval(wheelRect, huePaint);

        // The hue pointer is drawn before drawSquare rotates the canvas, so it stays at the
        // unrotated angle. The square pointer is drawn after, in rotated coordinates.
        drawHuePointer(canvas);
        drawSquare(canvas);
        drawSquarePointer(canvas);
    }

    private void drawSquare(Canvas canvas) {
        // The rotation is never undone, so drawSquarePointer also draws inside the rotated square.
        canvas.rotate(45);

        // The vertical white-to-black gradient depends only on squareRect, so it is built at the
        // first draw after each measure.
        if (valueGradient == null) {
            valueGradient = new LinearGradient(0, squareRect.top, 0,
                    squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        // Horizontal gradient from white at the left edge (saturation 0) to the pure hue at the
        // right edge (saturation 1).
        LinearGradient satValGradient = new LinearGradient(squareRect.left, 0, squareRect.right,
                0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);

        // Multiplying it with the vertical white-to-black shader darkens each column toward black.
        // The top-right corner is the pure hue and the whole bottom edge is black.
        ComposeShader gradient = new ComposeShader(valueGradient, satValGradient,
                PorterDuff.Mode.MULTIPLY);

        squarePaint.setShader(gradient);
        canvas.drawRect(squareRect, squarePaint);
    }

    private void drawHuePointer(Canvas canvas) {
        float[] p = pointOnWheel(angle);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(8);
        canvas.drawCircle(p[0], p[1], pointerHaloRadius, pointerPaint);
        pointerPaint.setColor(Color.BLACK);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(4);
        canvas.drawCircle(p[0], p[1], pointerHaloRadius + 4, pointerPaint);
    }

    /**
     * Returns the point at the given angle on a circle 10 px outside the ring's centre line,
     * relative to the view centre.
     */
    private float[] pointOnWheel(float angle) {
        float[] p = new float[2];

        float r = wheelRadius + 10;
        p[0] = (float) (r * Math.cos(angle));
        p[1] = (float) (r * Math.sin(angle));

        return p;
    }

    private void drawSquarePointer(Canvas canvas) {
        // skip drawing when saturation or value lies outside the square
        if ((saturation < 0f) || (saturation > 1f) || (value < 0f) || (value > 1f)) {
            return;
        }

        // position of the pointer inside the square
        pointerPosition[0] = saturation * squareRect.width() + squareRect.left;
        // Saturation maps left to right and value maps bottom to top. For a square from −50 to 50,
        // saturation 0.5 and value 1 give (0, −50), the top-middle in square coordinates.
        pointerPosition[1] = (1f - value) * squareRect.height() + squareRect.top;

        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(8);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], pointerHaloRadius, pointerPaint);
        pointerPaint.setColor(Color.BLACK);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(4);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], pointerHaloRadius + 4,
                pointerPaint);
        // The pointer is filled last with the current colour, so it shows the selection inside the
        // black ring.
        pointerPaint.setColor(currentColor);
        pointerPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], pointerHaloRadius, pointerPaint);
    }

    // The view is always square; its side is the smaller of the allowed width and height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred side is the default radius plus one wheel thickness, doubled. The layout
        // limits are then applied to each axis.
        int width = (defaultRadius + wheelThickness) * 2;
        int height = (defaultRadius + wheelThickness) * 2;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthAllowed;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(width, widthAllowed);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightAllowed;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightAllowed);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        // Both sides take the smaller axis so that the wheel stays circular.
        int chosenWidth = Math.min(width, height);
        setMeasuredDimension(chosenWidth, chosenWidth);
        centerOffset = chosenWidth * .5f;

        //color wheel calculations
        wheelRadius = chosenWidth / 2 - wheelThickness / 2;
        // The ring's stroke is centred on wheelRadius. With side 400 and thickness 40, wheelRadius
        // is 200 − 20 = 180.
        wheelRect.set(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius);
        // square size and bounds
        float innerSquareRadiusEstimate = wheelRadius - wheelThickness * 0.5f - pointerHaloRadius - 4; //Margin = 4
        // The estimate is the radius left inside the ring, less the pointer halo and a 4 px
        // margin. With halo 20 it is 180 − 20 − 20 − 4 = 136. The padding makes the square's
        // half-side 136 × √2/2 ≈ 96.2, so its corners land on that radius once it is rotated 45°.
        float squaredPadding = (float) (innerSquareRadiusEstimate * (1 - Math.sqrt(2) / 2));
        squareRect.set(-innerSquareRadiusEstimate + squaredPadding,
                -innerSquareRadiusEstimate + squaredPadding,
                innerSquareRadiusEstimate - squaredPadding,
                innerSquareRadiusEstimate - squaredPadding);
        // Forces drawSquare to rebuild the vertical shader for the new squareRect.
        valueGradient = null;
    }

    /**
     * Only the angle is saved. Saturation and value are not stored, so a restore keeps whatever
     * the view already holds for them.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable(STATE_KEY_PARENT, superState);

        state.putFloat(STATE_KEY_ANGLE, angle);

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle savedState = (Bundle) state;
        super.onRestoreInstanceState(savedState.getParcelable(STATE_KEY_PARENT));
        // Converts the angle back to hue degrees and wraps it into 0..360. An angle of π/2 gives
        // −90, which becomes 270.
        float savedHue = (float) Math.toDegrees(-savedState.getFloat(STATE_KEY_ANGLE));
        setmHValue(savedHue < 0 ? savedHue + 360 : savedHue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.getParent().requestDisallowInterceptTouchEvent(true);
        // Touch point relative to the wheel centre, the same frame in which the ring and square
        // are laid out.
        float x = event.getX() - centerOffset;
        float y = event.getY() - centerOffset;
        double hypotenuse = Math.sqrt(x * x + y * y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press hits the ring when its distance from the centre is within one halo
                // radius of wheelRadius, and only while touchWheelEnabled is set.
                if ((hypotenuse <= wheelRadius + pointerHaloRadius)
                        && (hypotenuse >= wheelRadius - pointerHaloRadius)
                        && touchWheelEnabled) {
                    float[] pointerPosition = pointOnWheel(angle);
                    // A press inside the pointer's box keeps its offset from the pointer centre. A
                    // press elsewhere on the ring snaps the pointer to the touch.
                    if (x >= pointerPosition[0] - pointerHaloRadius
                            && x <= pointerPosition[0] + pointerHaloRadius
                            && y >= pointerPosition[1] - pointerHaloRadius
                            && y <= pointerPosition[1] + pointerHaloRadius) {
                        dragOffsetX = x - pointerPosition[0];
                        dragOffsetY = y - pointerPosition[1];
                    } else {
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                    }

                    draggingHue = true;

                    invalidate();
                } else if (((x - y) >= (squareRect.left - squareRect.top) - squareFactor * squareRect.width() - pointerHaloRadius)
                        && ((x - y) <= (squareRect.left - squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius)
                        && ((x + y) >= -((squareRect.right + squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius))
                        && ((x + y) <= (squareRect.right + squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius)) {
                    // Reached when the press passes the square test. x − y and x + y measure along
                    // the rotated square's diagonals, with a halo of slack on each side.
                    draggingSquare = true;
                    invalidate();
                } else {
                    // A press on neither the ring nor the square is declined, and the parent may
                    // intercept again.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // falls through, so a plain tap already picks the touched colour
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls into this branch, so a single tap already sets the colour.
                if (draggingHue) {
                    // Subtracting the grab offset keeps the angle measured from the pointer centre
                    // rather than from the finger.
                    angle = (float) Math.atan2(y - dragOffsetY, x - dragOffsetX);

                    hueToColor(angle);
                } else if (draggingSquare
                        && ((x - y) >= (squareRect.left - squareRect.top) - squareFactor * squareRect.width() - pointerHaloRadius)
                        && ((x - y) <= (squareRect.left - squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius)
                        && ((x + y) >= -((squareRect.right + squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius))
                        && ((x + y) <= (squareRect.right + squareRect.top) + squareFactor * squareRect.width() + pointerHaloRadius)) {
                    // project the touch point onto the rotated square's axes
                    saturation = (float) ((squareFactor * (x + y + squareRect.right + squareRect.top)
                            + squareRect.width() * 0.5f) / squareRect.width());
                    // Rotating the touch by −45° gives the square's own axes: u = (x + y)·cos45°
                    // and v = (y − x)·cos45°. The square's top-left corner (−h, −h) appears on
                    // screen at (0, −h√2), straight above the centre. There u = −h, so saturation
                    // is 0, and v = −h, so value is 1: that corner is white.
                    value = 1 - (float) ((squareFactor * (y - x + squareRect.left - squareRect.top)
                            + squareRect.width() * 0.5f) / squareRect.width());

                    // The hit test allows a halo of slack, so results just outside 0–1 are
                    // clamped.
                    if (saturation > 1) saturation = 1;
                    if (saturation < 0) saturation = 0;
                    if (value > 1) value = 1;
                    if (value < 0) value = 0;

                    updateColorFromSource(SOURCE_HSV);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                draggingHue = false;
                draggingSquare = false;
                // Reports a selection only when the colour differs from the one last reported, so
                // taps that change nothing stay silent.
                if(colorSelectedListener != null && currentColor != lastNotifiedColor){
                    colorSelectedListener.onColorSelected(currentColor);
                    lastNotifiedColor = currentColor;
                }
                invalidate();
                break;
            // A cancelled gesture also ends the drag and reports the colour, but without a redraw.
            case MotionEvent.ACTION_CANCEL:
                draggingHue = false;
                draggingSquare = false;
                if(colorSelectedListener != null && currentColor != lastNotifiedColor){
                    colorSelectedListener.onColorSelected(currentColor);
                    lastNotifiedColor = currentColor;
                }
                break;
        }

        return true;
    }

    /**
     * Dimensions come from the ColorPicker style with dimen fallbacks; wheelRadius starts at the
     * default radius until onMeasure sets it.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPicker,
                defStyle, 0);

        Resources r = getContext().getResources();

        wheelThickness = array.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_thickness,
                r.getDimensionPixelSize(R.dimen.color_wheel_thickness));
        defaultRadius = array.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_radius,
                r.getDimensionPixelSize(R.dimen.color_wheel_radius));
        wheelRadius = defaultRadius;
        pointerHaloRadius = array.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_halo_radius,
                r.getDimensionPixelSize(R.dimen.color_pointer_halo_radius));

        array.recycle();

        // The sweep is centred at (0, 0), which matches the translate to the view centre in
        // onDraw.
        SweepGradient s = new SweepGradient(0, 0, HUE_COLORS, null);

        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(s);
        huePaint.setStyle(Paint.Style.STROKE);
        huePaint.setStrokeWidth(wheelThickness);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // With angle 0 this sets hue 0 and hueColor red. Because saturation and value are still 0,
        // the starting colour is black.
        hueToColor(angle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Turn off hardware acceleration for this view.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

}
