/*
 * Links the HSV value (brightness) of a ColorPicker to the bar's 0..1 fraction with no scaling.
 * The gradient runs from black to the brightest colour of the current hue and saturation.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar that sets the value (0..1) of the linked ColorPicker.
 */
public class ValueBar extends ComponentBar {

    public ValueBar(Context context) {
        super(context, null, 0);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ValueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float read(ColorPicker picker) {
        return picker.getmVValue();
    }

    @Override
    void write(ColorPicker picker, float fraction) {
        picker.setmVValue(fraction);
    }

    @Override
    int[] colors(ColorPicker picker) {
        // The black end is correct for every hue, because value 0 is black. The other end forces
        // value 1 and keeps the picker's hue and saturation.
        return new int[]{Color.BLACK, Color.HSVToColor(new float[]{picker.getmHValue(), picker.getmSValue(), 1f})};
    }
}
