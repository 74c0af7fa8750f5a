/*
 * Drives the Bluetooth connect screen against the simulated tablet and checks that a pick is
 * posted on EventBus as a string array of action, tablet name and address. The test class
 * subscribes itself before each test and collects every such array in picked. After each test it
 * unsubscribes and destroys the screen, so every test has to assign screen. One test picks a row
 * from a scan; the other stores the tablet in the bound list first, so it is taken with no tap.
 */
package com.oblarel.sketch_book.ui.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.SketchPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectBtActivityTest extends BtHarness {
    private final List<String[]> picked = new ArrayList<>();
    private ActivityController<ConnectBtActivity> screen;

    @Subscribe
    public void onPicked(String[] event) {
        picked.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        screen.destroy();
    }

    @Test
    public void scanListsTheTabletAndATapPostsItsNameAndAddress() {
        screen = Robolectric.buildActivity(ConnectBtActivity.class).setup();
        // The scan needs this stretch before its result rows exist; firstFoundRow reads the list
        // only after it.
        run(4200);
        // The scan leaves the in-app service bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        View row = firstFoundRow();
        assertEquals(tablet.name, ((TextView) row.findViewById(R.id.tv_scan_into)).getText().toString());
        row.performClick();
        // The array is posted before the screen finishes, so picked holds it by the time the click
        // returns.
        assertArrayEquals(new String[]{ConnectBtActivity.SCAN_RESULT_ACTION, tablet.name, tablet.address}, picked.get(0));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aBoundTabletIsTakenAtOnce() {
        // The bound list is stored as a JSON array of "name@address" strings. This is the same
        // form that the draw test later finds saved after a real connect.
        SketchPrefs.setBoundDeviceList(app, "[\"" + tablet.name + "@" + tablet.address + "\"]", false);
        screen = Robolectric.buildActivity(ConnectBtActivity.class).setup();
        run(300);

        assertArrayEquals(new String[]{ConnectBtActivity.SCAN_RESULT_ACTION, tablet.name, tablet.address}, picked.get(0));
        assertTrue(screen.get().isFinishing());
    }
}
