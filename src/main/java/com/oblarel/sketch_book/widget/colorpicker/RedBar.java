/*
 * Links the red channel of a ColorPicker to a 0..1 fraction. read divides the stored 0..255 value
 * by 255, write scales a fraction back to 0..255, and colors gives the black-to-red gradient the
 * bar shows.
 */
package com.oblarel.sketch_book.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar that sets the red channel (0..255) of the linked ColorPicker.
 */
public class RedBar extends ComponentBar {

    public RedBar(Context context) {
        super(context, null, 0);
    }

    public RedBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RedBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float read(ColorPicker picker) {
        return picker.getmRValue() / 255f;
    }

    @Override
    void write(ColorPicker picker, float fraction) {
        // The cast truncates toward zero, so a fraction of 0.5 gives 127.5 and stores 127.
        picker.setmRValue((int) (fraction * 255f));
    }

    @Override
    int[] colors(ColorPicker picker) {
        return new int[]{Color.BLACK, Color.RED};
    }
}
