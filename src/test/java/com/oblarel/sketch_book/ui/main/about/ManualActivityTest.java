/*
 * Opens the manual screen under different locale qualifiers and checks which PDF asset it loads,
 * and that the first render closes the loading dialog. loadedManual runs the activity lifecycle in
 * two steps so the dialog can be shown between create and the view becoming visible. It then
 * returns the first line logged under the PDFView tag, which names the asset and its page count.
 */
package com.oblarel.sketch_book.ui.main.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    private static String loadedManual() {
        // The render listener fires once the view is on screen.
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).create();
        // Showing the dialog right after create, before the view is visible, lets the test prove
        // that rendering closes it, not creation.
        controller.get().getLoadingController().showProgressDialog("loading");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.start().resume().visible();
        // Idling runs the render callback posted to the main looper; without it the dialog would
        // still be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // The logged line has the form "asset: N page(s)", so each test checks both the chosen
        // file and that it was read.
        return ShadowLog.getLogsForTag("PDFView").get(0).msg;
    }

    @Test
    public void loadsEnglishManualAndRenderClosesLoading() {
        assertEquals("eDrawAppMenu_en.pdf: 1 page(s)", loadedManual());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseLocaleLoadsJapaneseManual() {
        assertEquals("eDrawAppMenu_ja.pdf: 1 page(s)", loadedManual());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaLocaleLoadsChineseManual() {
        assertEquals("eDrawAppMenu_cn.pdf: 1 page(s)", loadedManual());
    }
}
