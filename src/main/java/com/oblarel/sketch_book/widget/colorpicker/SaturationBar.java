/*
 * Links the saturation of a ColorPicker to the bar's 0..1 fraction with no scaling. The gradient
 * it shows is built from the picker's current hue and value.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar that sets the saturation (0..1) of the linked ColorPicker.
 */
public class SaturationBar extends ComponentBar {

    public SaturationBar(Context context) {
        super(context, null, 0);
    }

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SaturationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float read(ColorPicker picker) {
        // Saturation is already on the 0..1 scale, so it is passed through unchanged in both
        // directions.
        return picker.getmSValue();
    }

    @Override
    void write(ColorPicker picker, float fraction) {
        picker.setmSValue(fraction);
    }

    @Override
    int[] colors(ColorPicker picker) {
        // The gradient runs from saturation 0, a grey or black at the current value, to full
        // saturation at the same hue and value. It is recomputed on each call, so it follows later
        // hue or value changes.
        return new int[]{Color.HSVToColor(new float[]{picker.getmHValue(), 0f, picker.getmVValue()}), Color.HSVToColor(new float[]{picker.getmHValue(), 1f, picker.getmVValue()})};
    }
}
