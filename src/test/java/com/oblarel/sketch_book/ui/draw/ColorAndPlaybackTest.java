/*
 * Covers the colour picker, the loading spinner and stroke playback, all drawn with native
 * graphics. The picker returns its colour as an int array event whose first element is 2001; the
 * test collects the second element in colors, in order. Each picker check opens a new screen
 * starting from black, so the three colours land at indexes 0, 1 and 2. Playback is fed a
 * recording of three 21-point strokes posted on EventBus, which fixes the progress maximum at 63.
 */
package com.oblarel.sketch_book.ui.draw;

import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.click;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.idle;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.pixel;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.LoadingView;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.PointBt;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorAndPlaybackTest {

    private final List<Integer> colors = new ArrayList<>();

    @Subscribe
    public void onEvent(int[] event) {
        // Only events led by 2001 carry a picked colour; any other int array is ignored.
        if (event[0] == 2001) {
            colors.add(event[1]);
        }
    }

    @After
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static ActivityController<DrawAddColorHSVActivity> colorScreen() {
        Intent intent = new Intent().putExtra("currentDrawColor", Color.BLACK);
        ActivityController<DrawAddColorHSVActivity> controller = Robolectric.buildActivity(DrawAddColorHSVActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    /** Touches a bar at the given fraction of its track. */
    private static void touchBar(View bar, float fraction) {
        // The thumb is inset half the bar's height at each end. With width 400 and height 40,
        // fraction 0.5 gives x = 20 + 360 × 0.5 = 200.
        int halo = bar.getHeight() / 2;
        float x = halo + (bar.getWidth() - 2 * halo) * fraction;
        long t = SystemClock.uptimeMillis();
        // The down and the up fall on the same spot, so the bar jumps straight to that value.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, halo, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, halo, 0));
    }

    @Test
    public void paletteRgbBarsAndHsvBarsEachSetTheColourThatComesBack() {
        EventBus.getDefault().register(this);

        ActivityController<DrawAddColorHSVActivity> palette = colorScreen();
        RecyclerView swatches = palette.get().findViewById(R.id.color_add_normal_recyclerView);
        // The second swatch is chosen, and OK posts its colour.
        swatches.getChildAt(1).performClick();
        click(palette.get().findViewById(R.id.draw_add_color_hsv_ok));
        assertEquals(Integer.valueOf(-1579033), colors.get(0));
        palette.pause().stop().destroy();

        ActivityController<DrawAddColorHSVActivity> rgb = colorScreen();
        click(rgb.get().findViewById(R.id.color_add_showRGB));
        idle(100);
        // Starting from black, full red and full blue give magenta; leaving with back still posts
        // the colour.
        touchBar(rgb.get().findViewById(R.id.pick_color_sbr), 1f);
        touchBar(rgb.get().findViewById(R.id.pick_color_sbb), 1f);
        assertEquals("255", ((TextView) rgb.get().findViewById(R.id.pick_color_sbr_tv)).getText().toString());
        rgb.get().onBackPressed();
        assertEquals(Integer.valueOf(Color.MAGENTA), colors.get(1));
        rgb.pause().stop().destroy();

        ActivityController<DrawAddColorHSVActivity> hsv = colorScreen();
        click(hsv.get().findViewById(R.id.color_add_showHSB));
        idle(100);
        // Half of the hue track is 180°, checked to within 3°. Full saturation and value make a
        // pure cyan.
        touchBar(hsv.get().findViewById(R.id.color_hu_bar), 0.5f);
        touchBar(hsv.get().findViewById(R.id.color_st_bar), 1f);
        touchBar(hsv.get().findViewById(R.id.color_vl_bar), 1f);
        hsv.get().onBackPressed();
        float[] chosen = new float[3];
        Color.colorToHSV(colors.get(2), chosen);
        assertEquals(180f, chosen[0], 3f);
        assertEquals(1f, chosen[1], 0.01f);
        assertEquals(1f, chosen[2], 0.01f);
        hsv.pause().stop().destroy();
    }

    @Test
    public void colourScreenSurvivesRecreation() {
        ActivityController<DrawAddColorHSVActivity> controller = colorScreen();
        controller.recreate();
        idle(100);
        // After recreation the palette view is still on screen.
        assertTrue(controller.get().findViewById(R.id.zhou_colorpalette).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void spinnerDrawsInTheColourSetAfterCreation() {
        LoadingView spinner = new LoadingView(RuntimeEnvironment.getApplication());
        spinner.setColor(Color.RED);
        // The spinner is laid out at 100 by 100, so (75, 50) lies a quarter width right of the
        // centre.
        spinner.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(bitmap));
        // the leading line runs right from the centre, at full alpha
        assertEquals(Color.RED, bitmap.getPixel(75, 50));
    }

    private static List<DrawPerPen> recording() {
        List<DrawPerPen> pens = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            List<PointBt> points = new ArrayList<>();
            for (int k = 0; k <= 20; k++) {
                // Each of the three rows has 21 points, x from 1000 to 1400 and y from 20 to 180.
                // Three rows of 21 give the 63 steps the progress bar counts.
                points.add(new PointBt(1000 + k * 20, 20 + k * 8, 40 + row * 40, 0, 0, 1023));
            }
            pens.add(new DrawPerPen(1, 4, 400, "#000000", points, 1023));
        }
        return pens;
    }

    @Test
    public void playbackReplaysPausesAndChangesSpeed() throws InterruptedException {
        Intent intent = new Intent()
                .putExtra(PlayDrawActivity.EXTRA_WIDTH, 200)
                .putExtra(PlayDrawActivity.EXTRA_HEIGHT, 150)
                .putExtra(PlayDrawActivity.EXTRA_PRESSURE_MAX, 1023);
        ActivityController<PlayDrawActivity> controller = Robolectric.buildActivity(PlayDrawActivity.class, intent).setup();
        PlayDrawActivity activity = controller.get();
        idle(100);
        SketchpadView pad = activity.findViewById(R.id.play_draw_image);
        ProgressBar bar = activity.findViewById(R.id.play_draw_play_pb);
        ImageView play = activity.findViewById(R.id.play_draw_play_play);

        // Posting the list starts playback at once.
        EventBus.getDefault().post(recording());
        idle(50);
        assertTrue(pad.getmUndoRedoStack().isRunning());
        // The pad takes the 200 width from the extras and not from the points.
        assertEquals(200, pad.getCanvasWith());
        waitFor(() -> bar.getMax() == 63);

        click(activity.findViewById(R.id.play_draw_play_quick));
        // The quick button shows speed 2.0 and the slow button brings it back to 1.0, each in a
        // dialog message.
        assertEquals(activity.getString(R.string.play_speed_tv) + 2.0,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id._message)).getText().toString());
        click(activity.findViewById(R.id.play_draw_play_slow));
        assertEquals(activity.getString(R.string.play_speed_tv) + 1.0,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id._message)).getText().toString());

        click(play);
        assertFalse(pad.getmUndoRedoStack().isRunning());
        assertTrue(pad.getmUndoRedoStack().isPaused());
        // While paused, progress stays fixed across 300 ms of real time and is still short of 63.
        Thread.sleep(100);
        int progress = bar.getProgress();
        Thread.sleep(300);
        assertEquals(progress, bar.getProgress());
        assertTrue(progress < 63);

        click(play);
        // A second tap resumes playback, which runs until progress equals the maximum and stops by
        // itself.
        waitFor(() -> !pad.getmUndoRedoStack().isRunning() && bar.getProgress() == bar.getMax());
        assertEquals(3, pad.getmUndoRedoStack().getAllPens().size());
        // the recording's (100, 80) is drawn on the paper at the same place
        assertEquals(Color.BLACK, pixel(pad, 100, 80));
        controller.pause().stop().destroy();
    }
}
