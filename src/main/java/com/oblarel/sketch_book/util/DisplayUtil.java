package com.oblarel.sketch_book.util;

import android.content.Context;

/**
 * Unit conversions for the screen.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
