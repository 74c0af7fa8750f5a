/*
 * Checks the screen that lists bound tablets: entries are written through SketchPrefs, the
 * activity is opened, and its window is laid out by hand so the RecyclerView creates its rows.
 * Tapping a row's delete removes that entry from the stored list at once, and an empty list hides
 * the RecyclerView and shows the hint.
 */
package com.oblarel.sketch_book.ui.main.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.SketchPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoundedDeviceActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays out the decor view at 480x800; the RecyclerView creates or drops child
     * rows only on layout, so it is laid out again after each delete before children are counted.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void listsStoredTabletsAndDeletesThem() {
        // Each entry is a name and a MAC joined by "@"; a "SKETCHBOOK#" prefix is not shown, so
        // the first entry appears as "Tablet: Pen" and the second as "Tablet: Pad".
        SketchPrefs.setBoundDeviceList(context, "[\"SKETCHBOOK#Pen@00:11:22:33:44:55\",\"Pad@66:77:88:99:AA:BB\"]", false);
        BoundedDeviceActivity activity = Robolectric.buildActivity(BoundedDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_device_recyview);
        View root = activity.getWindow().getDecorView();
        layout(root);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Tablet: Pen", ((TextView) first.findViewById(R.id.tv_scan_into_name)).getText().toString());
        assertEquals("MAC:00:11:22:33:44:55", ((TextView) first.findViewById(R.id.tv_scan_into_address)).getText().toString());
        assertEquals("Tablet: Pad", ((TextView) list.getChildAt(1).findViewById(R.id.tv_scan_into_name)).getText().toString());

        first.findViewById(R.id.tv_scan_into_delete).performClick();
        // The delete writes the shorter list back to preferences immediately, before any relayout.
        assertEquals(Arrays.asList("Pad@66:77:88:99:AA:BB"), SketchPrefs.getBoundDeviceList(context, false));
        layout(root);
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.tv_scan_into_delete).performClick();
        assertEquals(0, SketchPrefs.getBoundDeviceList(context, false).size());
        // Removing the last entry hides the list and shows the empty hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_hint).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void noStoredTabletsShowsTheEmptyHint() {
        BoundedDeviceActivity activity = Robolectric.buildActivity(BoundedDeviceActivity.class).setup().get();
        // With nothing stored, the screen starts with the hint showing and the list hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_device_recyview).getVisibility());
    }
}
