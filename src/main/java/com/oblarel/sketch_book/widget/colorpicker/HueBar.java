/*
 * Links the hue of a ColorPicker, in degrees 0..360, to a 0..1 fraction. read divides by 360,
 * write multiplies back, and colors gives a rainbow gradient that spans the whole hue circle.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar that sets the hue (0..360 degrees) of the linked ColorPicker.
 */
public class HueBar extends ComponentBar {

    public HueBar(Context context) {
        super(context, null, 0);
    }

    public HueBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float read(ColorPicker picker) {
        return picker.getmHValue() / 360f;
    }

    @Override
    void write(ColorPicker picker, float fraction) {
        // The value stays a float with no rounding, so a fraction of 0.5 stores exactly 180
        // degrees.
        picker.setmHValue(fraction * 360f);
    }

    @Override
    int[] colors(ColorPicker picker) {
        // Red appears at both ends because hue 0 and hue 360 are the same colour, and the six
        // stops lie 60 degrees apart.
        return new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    }
}
