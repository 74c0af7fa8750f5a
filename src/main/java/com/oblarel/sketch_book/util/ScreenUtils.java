/*
 * Measures the screen: the usable window height for content, and the physical display width.
 */
package com.oblarel.sketch_book.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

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
        // Before the window is laid out the visible frame can be empty; the display's height in
        // pixels is then used instead.
        return frame.height() > 0 ? frame.height() : activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full width of the display in pixels, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }
}
