/*
 * Converts dp values to pixels for the current screen.
 */
package com.oblarel.sketch_book.util;

import android.content.Context;

public class DisplayUtil {

    /** Converts density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
