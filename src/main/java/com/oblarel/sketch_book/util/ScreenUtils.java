package com.oblarel.sketch_book.util;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    /**
     * The height of the window below the status bar: the part the content can use.
     */
    public static int getContentHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height() > 0 ? frame.height() : activity.getResources().getDisplayMetrics().heightPixels;
    }
}
