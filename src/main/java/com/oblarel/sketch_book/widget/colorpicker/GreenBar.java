/*
 * Links the green channel of a ColorPicker to a 0..1 fraction. read divides the stored 0..255
 * value by 255, write scales a fraction back to 0..255, and colors gives the black-to-green
 * gradient the bar shows.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar that sets the green channel (0..255) of the linked ColorPicker.
 */
public class GreenBar extends ComponentBar {

    public GreenBar(Context context) {
        super(context, null, 0);
    }

    public GreenBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GreenBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float read(ColorPicker picker) {
        return picker.getmGValue() / 255f;
    }

    @Override
    void write(ColorPicker picker, float fraction) {
        // The cast truncates, so a fraction of 0.999 gives 254.745 and stores 254; only a fraction
        // of exactly 1.0 reaches 255.
        picker.setmGValue((int) (fraction * 255f));
    }

    @Override
    int[] colors(ColorPicker picker) {
        // The gradient is fixed and does not depend on the picker's other channels.
        return new int[]{Color.BLACK, Color.GREEN};
    }
}
