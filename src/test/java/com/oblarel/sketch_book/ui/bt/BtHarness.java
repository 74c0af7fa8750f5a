/*
 * Subclasses get app and tablet set up before each test. await and run advance the main looper in
 * 10 ms steps with a short real pause, and firstFoundRow lays out the scan popup's list so that
 * its first row exists.
 */
package com.oblarel.sketch_book.ui.bt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarel.sketch_book.R;

import com.oblarel.sketch_book.commons.base.SketchPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tablet.PenTablet;

/**
 * What the Bluetooth tests share: Bluetooth and location on, the location permission granted, the
 * in-app service really bound, and a stand-in tablet switched on.
 */
public abstract class BtHarness {
    protected Application app;
    protected PenTablet tablet;

    @Before
    public void bluetoothAround() {
        // Set before anything binds and cleared in noRealServices, so it lasts for one test only.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SketchPrefs.setShowBtConnectCanvasHint(app, false);
        // powerOn returns the tablet itself, so the switched-on tablet is what is kept.
        tablet = new PenTablet("SKETCHBOOK#W12A", "0C:1D:2E:3F:40:51", 10752, 17408, 1023).powerOn();
    }

    @After
    public void noRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Lets the main looper run, 10 ms of its clock at a time, until the condition holds; frames
     * reach the screen through VsonBlue's own dispatch thread, so real time passes too.
     */
    protected static void await(BooleanSupplier condition) {
        // 1500 steps make 15 s on the looper clock and about 3 s of real sleep.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("condition not reached");
    }

    /** The row of the scan result popup, laid out; a tap on it picks the tablet. */
    protected View firstFoundRow() {
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_scan_bt_result_recyview);
        // The list creates no rows until it is measured and laid out: exactly 600 px wide and at
        // most 600 px high.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        // Null when the scan found nothing.
        return list.getChildAt(0);
    }

    /** Runs the main looper for the given time on its clock. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            step();
        }
    }

    private static void step() {
        // Moves the clock 10 ms; the sleep then lets the other thread post, and idle() runs what
        // it posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // The interruption becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
