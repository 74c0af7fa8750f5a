/*
 * Helpers shared by the drawing tests for driving the main looper, sending touches and clicks,
 * answering dialogs and reading pixels. Both waitFor and idle advance Robolectric's main looper
 * clock; waitFor also sleeps in real time so that background threads can post their results.
 */
package com.oblarel.sketch_book.ui.draw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Touches, waits and pixel reads shared by the drawing tests. */
public final class DrawTestSupport {

    private DrawTestSupport() {
    }

    /** Runs the main looper until the condition holds; worker threads get time in between. */
    static void waitFor(BooleanSupplier condition) {
        // The loop runs at most 300 rounds of 20 ms of looper time plus 10 ms of real sleep, about
        // 6 s of looper time. The condition is asserted once more at the end.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger stroke along a horizontal line, in view coordinates. */
    public static void stroke(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten evenly spaced moves 10 ms apart: from 0 to 100, x goes 10, 20 and so on up to 100,
        // then the pen lifts at x1.
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The colour of a pixel of the flattened paper. */
    static int pixel(SketchpadView view, int x, int y) {
        Bitmap snapshot = view.getFinalCanvasSnapshot();
        int color = snapshot.getPixel(x, y);
        // Only the colour leaves this method, so the snapshot is recycled right after the read.
        snapshot.recycle();
        return color;
    }

    /** The colour of a pixel as the view shows it. */
    static int shown(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** Clicks a view and lets ButterKnife's click debouncing settle. */
    static void click(View view) {
        view.performClick();
        idle(50);
    }

    /** Clicks OK or Cancel of the dialog on screen. */
    static void answerDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button is chosen by id on the latest dialog, which must be showing.
        dialog.findViewById(ok ? R.id.dialog_ok_tv : R.id.dialog_cancel_tv).performClick();
        idle(50);
    }
}
