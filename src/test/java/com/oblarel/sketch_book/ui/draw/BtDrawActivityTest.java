/*
 * Exercises the Bluetooth drawing screen end to end against the simulated tablet: connecting, pen
 * frames turned into strokes, tablet buttons, orientation, tools, saving, autosave recovery and
 * pressure curves. open() starts the screen, and connected() then posts the pick that the connect
 * screen would send. Every tablet action is followed by await on a visible effect, such as an
 * icon, a stroke count or the pressure readout, so assertions never run ahead of the worker that
 * parses frames. Raw tablet coordinates are checked through scale(), with x and y both mirrored
 * against 10752 and 17408.
 */
package com.oblarel.sketch_book.ui.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.bt.BtHarness;
import com.oblarel.sketch_book.ui.bt.ConnectBtActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import tablet.PenTablet;

@RunWith(RobolectricTestRunner.class)
public class BtDrawActivityTest extends BtHarness {
    /**
     * Prefs key of the screen's autosave cache; tests read its picture name to see whether a clear
     * emptied it or an autosave filled it.
     */
    private static final String BT_CACHE = "sketch_book_DRAW_CACHE_BT_FILE";
    private ActivityController<BtDrawActivity> screen;
    private BtDrawActivity draw;
    private final List<String[]> posted = new ArrayList<>();

    @Subscribe
    public void onPosted(String[] event) {
        posted.add(event);
    }

    @After
    public void close() {
        // One test destroys the screen itself, so destroying again is skipped.
        if (!draw.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Only the save test registers for events, so unregistering is conditional.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A new drawing: the only launcher hands the picture over as EXTRA_STREAM, empty here. */
    private void open() {
        Intent intent = new Intent(app, BtDrawActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.parse(""));
        screen = Robolectric.buildActivity(BtDrawActivity.class, intent).setup();
        draw = screen.get();
        // This lets the screen start, which also launches the connect screen; the first test reads
        // that launch as the next started activity.
        run(600);
    }

    /** Opened and linked, the way the connect screen hands over a pick. */
    private void connected() {
        open();
        EventBus.getDefault().post(new String[]{ConnectBtActivity.SCAN_RESULT_ACTION, tablet.name, tablet.address});
        // The icon switches to bt_on_b only once linked, so waiting on it keeps later tablet
        // frames from arriving before the link.
        await(() -> icon(draw.btImg) == R.mipmap.bt_on_b);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private List<DrawPerPen> strokes() {
        return draw.mImageView.getmUndoRedoStack().getStrokes();
    }

    private float scale() {
        // Raw tablet units to canvas pixels. For example, a canvas 1088 high gives 0.0625, so raw
        // y 8000 lands at (17408 − 8000) × 0.0625 = 588.
        return draw.mImageView.getCanvasHeight() / 17408f;
    }

    /** One stroke from a frame of two points: pen down, then up. */
    private void stroke(int x, int y) {
        int before = strokes().size();
        // A pressure of 0 on the second point lifts the pen, which closes exactly one stroke.
        tablet.pen(new int[]{x, y, 500}, new int[]{x + 300, y + 300, 0});
        await(() -> strokes().size() == before + 1);
    }

    private void click(View view) {
        view.performClick();
        run(20);
    }

    /** The readout for a pen-down point of the given raw pressure at the given level. */
    private int readout(int level, int raw) {
        EventBus.getDefault().post(new String[]{BtDrawPressureSetActivity.DRAW_PRESSURE_CHANGED_EVENT, String.valueOf(level)});
        tablet.pen(new int[]{4000, 4000, raw});
        // Waiting for text that is longer than "P:" and is not "P:0" skips the readout of the
        // previous, lifted pen.
        await(() -> draw.pressureTv.getText().length() > 2 && !draw.pressureTv.getText().toString().equals("P:0"));
        int p = Integer.parseInt(draw.pressureTv.getText().toString().substring(2));
        // Lifting and waiting for "P:0" leaves the readout at rest, so the next call cannot read
        // this value again.
        tablet.pen(new int[]{4000, 4000, 0});
        await(() -> draw.pressureTv.getText().toString().equals("P:0"));
        return p;
    }

    private static Dialog dialogSaying(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(text), ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        return dialog;
    }

    @Test
    public void connectsToThePickedTabletAndTakesItsSizeAndPressure() {
        open();
        Intent next = shadowOf(draw).getNextStartedActivity();
        assertEquals(ConnectBtActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ConnectBtActivity> picker = Robolectric.buildActivity(ConnectBtActivity.class, next).setup();
        run(4200);
        // The tap in the picker posts the pick, and the draw screen, which is still alive, links
        // to the tablet.
        firstFoundRow().performClick();
        picker.pause().stop().destroy();

        await(() -> icon(draw.btImg) == R.mipmap.bt_on_b);
        assertEquals(1023, draw.pressureMax);
        assertEquals(1023, draw.mImageView.getPressureMax());
        // The canvas takes the tablet's proportions, width over height about 10752/17408, give or
        // take 0.05.
        assertEquals(10752f / 17408f, draw.mImageView.getCanvasWith() / (float) draw.mImageView.getCanvasHeight(), 0.05f);
        assertTrue(SketchPrefs.getBoundDeviceList(app, false).contains(tablet.name + "@" + tablet.address));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penFramesDrawStrokesWithPressureAndAHoverShowsTheCursor() {
        connected();
        // The pen is first in range with no pressure; the three frames that follow carry rising
        // pressure.
        tablet.penInRange(5000, 8000);
        tablet.pen(new int[]{5000, 8000, 300}, new int[]{5200, 8200, 600}, new int[]{5400, 8400, 900});
        await(() -> draw.pressureTv.getText().toString().equals("P:900"));
        // This is the page pixel where the final zero-pressure point will hover; it must show no
        // ink before that point arrives.
        int cx = (int) ((10752 - 9000) * scale()), cy = (int) ((17408 - 2000) * scale());
        assertEquals(0, inkAround(cx, cy));
        tablet.pen(new int[]{9000, 2000, 0});
        await(() -> strokes().size() == 1);

        List<PointBt> points = strokes().get(0).getI();
        assertEquals(300, points.get(0).getP());
        assertEquals(900, points.get(2).getP());
        // x is mirrored: raw 5000 lands at (10752 − 5000) × scale, and y likewise against 17408.
        assertEquals((10752 - 5000) * scale(), points.get(0).getX(), 1f);
        assertEquals((17408 - 8000) * scale(), points.get(0).getY(), 1f);
        assertEquals("P:0", draw.pressureTv.getText().toString());
        Bitmap page = draw.mImageView.getFinalCanvasSnapshot();
        assertTrue(page.getPixel((int) ((10752 - 5200) * scale()), (int) ((17408 - 8200) * scale())) != Color.WHITE);
        // The zero-pressure point drew nothing into the stroke, yet ink now shows there: the hover
        // cursor.
        assertTrue(inkAround(cx, cy) > 0);
    }

    /** Non-white pixels of the shown view around a point of the page. */
    private int inkAround(int px, int py) {
        View view = draw.mImageView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The canvas sits centred in a larger view, so half the spare width and height is added to
        // reach the page point. The 17 by 17 window around it needs the point at least 8 pixels
        // inside the view.
        int cx = (view.getWidth() - draw.mImageView.getCanvasWith()) / 2 + px;
        int cy = (view.getHeight() - draw.mImageView.getCanvasHeight()) / 2 + py;
        int ink = 0;
        for (int i = cx - 8; i <= cx + 8; i++) {
            for (int j = cy - 8; j <= cy + 8; j++) {
                ink += shown.getPixel(i, j) != Color.WHITE ? 1 : 0;
            }
        }
        return ink;
    }

    @Test
    public void batteryClearAndPenSizeButtonsOfTheTablet() {
        connected();
        tablet.battery(0x03);
        // The level is mapped as the assertions show: report 0x03 shows battery_3_b, and 0x09
        // shows the charging icon.
        await(() -> icon(draw.batteryImg) == R.mipmap.battery_3_b);
        tablet.battery(0x09);
        await(() -> icon(draw.batteryImg) == R.mipmap.battery_5_charging_b);

        stroke(3000, 3000);
        // The cache is seeded with this drawing's name so the clear can be seen to blank it.
        SketchPrefs.savePicInfo(app, BT_CACHE, "e", 100, 100, "[{}]", draw.drawFileName, 1023);
        tablet.pressClear();
        await(() -> strokes().isEmpty());
        // The clear button of the tablet makes the screen send 0x06 as its latest command.
        assertArrayEquals(new byte[]{0x06}, tablet.commands.get(tablet.commands.size() - 1));
        assertEquals("", SketchPrefs.getPicName(app, BT_CACHE));
        run(PenTablet.WIPE_MS + 100);
        assertEquals(1, tablet.wipes);

        int size = draw.mImageView.getmDrawPenSize();
        // One step down and then two up leaves the size one above where it started.
        tablet.pressSizeDown();
        await(() -> draw.mImageView.getmDrawPenSize() == size - 1);
        tablet.pressSizeUp();
        tablet.pressSizeUp();
        await(() -> draw.mImageView.getmDrawPenSize() == size + 1);
    }

    @Test
    public void orientationModeLeftTurnsTheScreenAndTheTabletSize() {
        connected();
        stroke(3000, 3000);
        // The long click must be consumed; after it, the mode button opens the mode panel.
        assertTrue(draw.lockImg.performLongClick());
        click(draw.showDrawMode);
        assertEquals(View.VISIBLE, draw.showModeLayout.getVisibility());
        run(1000);
        // Commands are counted here so the two that the left mode sends can be indexed from this
        // position.
        int queries = tablet.commands.size();
        click(draw.findViewById(R.id.bt_draw_mode_left));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, draw.getRequestedOrientation());
        assertEquals(View.GONE, draw.showModeLayout.getVisibility());
        assertTrue(strokes().isEmpty());
        // Turning to the left mode clears the strokes and sends 0x01 and then 0x06. The canvas
        // then becomes wider than it is high.
        assertArrayEquals(new byte[]{0x01}, tablet.commands.get(queries));
        assertArrayEquals(new byte[]{0x06}, tablet.commands.get(queries + 1));
        await(() -> draw.mImageView.getCanvasWith() > draw.mImageView.getCanvasHeight());
    }

    @Test
    public void toolsPenMarkerEraserUndoAndLock() {
        connected();
        click(draw.findViewById(R.id.bt_draw_fun1));
        // The first click of fun1 only selects stroke type 4. A second click on the same tool
        // opens the pen settings with penType true.
        assertEquals(4, draw.mImageView.getmStrokeType());
        assertNotStarted(DrawPenSetActivity.class);
        click(draw.findViewById(R.id.bt_draw_fun1));
        assertTrue(shadowOf(draw).getNextStartedActivity().getBooleanExtra("penType", false));
        click(draw.eraserImage);
        assertEquals(6, draw.mImageView.getmStrokeType());
        assertEquals(R.mipmap.btn_eraser_on, icon(draw.eraserImage));
        click(draw.findViewById(R.id.bt_draw_fun2));
        assertEquals(5, draw.mImageView.getmStrokeType());

        stroke(3000, 3000);
        // After one stroke the marker falls back to type 1, and the eraser icon turns off.
        assertEquals(1, draw.mImageView.getmStrokeType());
        assertEquals(R.mipmap.btn_eraser_off, icon(draw.eraserImage));
        stroke(6000, 9000);
        click(draw.mUndoImage);
        await(() -> strokes().size() == 1);

        // The pad is locked while connected; a short click on lockImg unlocks it and shows
        // lock_off.
        assertTrue(draw.mImageView.isLocked());
        click(draw.lockImg);
        assertFalse(draw.mImageView.isLocked());
        assertEquals(R.mipmap.lock_off, icon(draw.lockImg));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting it continue with a shorter real-time
            // gap.
            throw new AssertionError(e);
        }
    }

    @Test
    public void leavingTheScreenEmptiesTheView() {
        connected();
        stroke(3000, 3000);
        // The view is kept before the destroy so its stroke stack can still be read afterwards.
        SketchpadView view = draw.mImageView;
        screen.pause().stop().destroy();
        assertTrue(view.getmUndoRedoStack().getStrokes().isEmpty());
    }

    private void assertNotStarted(Class<?> activity) {
        Intent next = shadowOf(draw).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(activity.getName()));
    }

    @Test
    public void saveWritesThePictureAndKeepsManyStrokesInThePicturesOwnPrefs() {
        EventBus.getDefault().register(this);
        connected();
        // 101 separate strokes, each a pen-down and pen-up pair, spaced 50 units apart in x.
        for (int i = 0; i < 101; i++) {
            tablet.pen(new int[]{2000 + 50 * i, 3000, 500}, new int[]{2000 + 50 * i, 3300, 0});
        }
        await(() -> strokes().size() == 101);
        click(draw.findViewById(R.id.bt_draw_save_bt_img));
        // posted also holds the scan pick from connected(), so this waits for the last event to be
        // a picture event.
        await(() -> !posted.isEmpty() && posted.get(posted.size() - 1)[0].startsWith("PIC_main"));

        String[] event = posted.get(posted.size() - 1);
        assertEquals("PIC_main.add", event[0]);
        assertTrue(new File(event[1]).length() > 0);
        await(() -> DrawDbUtils.findByPicName(event[1]) != null);
        SketchInfo row = DrawDbUtils.findByPicName(event[1]);
        assertEquals(event[1], row.getName());
        // All 101 strokes are stored in the prefs keyed by the saved file's path.
        assertEquals(101, JSON.parseArray(SketchPrefs.getPicInfo(app, event[1]).getName()).size());
        // About a second after the save the pad is emptied.
        run(1100);
        assertTrue(strokes().isEmpty());
    }

    @Test
    public void autosaveKeepsTheStrokesAndTheNextSessionRecoversThem() {
        connected();
        stroke(3000, 3000);
        tablet.penInRange(3000, 3000);
        String name = draw.drawFileName;
        // The autosave is complete once the cache names this drawing.
        await(() -> SketchPrefs.getPicName(app, BT_CACHE).equals(name));
        screen.pause().stop().destroy();

        // A fresh screen finds the cache and offers recovery; OK brings back the one stroke and
        // the same file name.
        connected();
        run(2100);
        dialogSaying(R.string.draw_recover_pens_hint).findViewById(R.id.dialog_ok_tv).performClick();
        await(() -> strokes().size() == 1);
        assertEquals(name, draw.drawFileName);
    }

    @Test
    public void pressureSettingsChangeTheCurveAndThePenSize() {
        connected();
        click(draw.findViewById(R.id.bt_draw_setting_image));
        Intent next = shadowOf(draw).getNextStartedActivity();
        // The settings screen receives the tablet's pressure maximum.
        assertEquals(1023, next.getIntExtra("pressureMax", 0));
        ActivityController<BtDrawPressureSetActivity> settings = Robolectric.buildActivity(BtDrawPressureSetActivity.class, next).setup();
        click(settings.get().findViewById(R.id.bt_pressure_rb_1));
        settings.get().sizeSb.setProgress(12);
        // The size bar's progress becomes the pen size directly, while the settings screen is
        // still open.
        assertEquals(12, draw.mImageView.getmDrawPenSize());

        tablet.pen(new int[]{4000, 4000, 512});
        // Curve 1 halves a mid pressure: raw 512 reads 256 at maximum 1023. The settings screen
        // shows the same value.
        await(() -> draw.pressureTv.getText().toString().equals("P:256"));
        assertTrue(settings.get().currentPreTv.getText().toString().endsWith("256"));
        settings.pause().stop().destroy();
        // The chosen curve is kept in prefs once settings close.
        assertEquals(1, SketchPrefs.getBtDrawPressureType(app));
    }

    @Test
    public void frameParserTakesOneTwoAndThreePointsLowByteFirst() {
        connected();
        // Frames carry one, two and three points. All six join a single stroke because only the
        // last has pressure 0.
        tablet.pen(new int[]{1000, 5000, 400});
        tablet.pen(new int[]{1100, 5000, 400}, new int[]{1200, 5000, 400});
        tablet.pen(new int[]{1300, 5000, 400}, new int[]{1400, 5000, 400}, new int[]{1500, 5000, 0});
        await(() -> strokes().size() == 1);

        List<PointBt> points = strokes().get(0).getI();
        assertEquals(6, points.size());
        for (int i = 0; i < 6; i++) {
            // Each point steps raw x by 100, which the mirror turns into a step of −100 × scale.
            assertEquals((10752 - 1000 - 100 * i) * scale(), points.get(i).getX(), 1f);
        }
    }

    @Test
    public void pressureLevelsBendTheCurveOnTheSameScale() {
        connected();
        // Level 3 leaves pressure as it is. Levels 1 and 2 pull 512 down and level 4 lifts it,
        // while 1023 stays 1023.
        assertEquals(512, readout(3, 512));
        int hard = readout(1, 512), firm = readout(2, 512), soft = readout(4, 512);
        assertTrue(hard < firm && firm < 512 && 512 < soft && soft < 1023);
        assertEquals(1023, readout(4, 1023));
    }

    @Test
    public void handshakeCommandsAndHighPriorityWhileLive() {
        connected();
        // Connecting sends exactly 0x01 and then 0x02, and asks the link for high connection
        // priority.
        assertArrayEquals(new byte[]{0x01}, tablet.commands.get(0));
        assertArrayEquals(new byte[]{0x02}, tablet.commands.get(1));
        assertEquals(2, tablet.commands.size());
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(tablet.gatt()).getConnectionPriority());
    }

    @Test
    public void aFailedReconnectScanSaysNoDeviceWasFound() {
        open();
        click(draw.btImg);
        // The reconnect scan started by the icon finds nothing in this time and says so in a
        // dialog.
        run(4200);
        dialogSaying(R.string.connect_bt_no_device_hint);
    }

    @Test
    public void aFrameLongAfterABatteryReportResetsTheLink() {
        connected();
        tablet.battery(0x04);
        await(() -> icon(draw.batteryImg) == R.mipmap.battery_4_b);
        // This is a real-time sleep, so the gap after the battery report passes on the clock and
        // not just on the looper. The next frame then drops the link (bt_off_b) and it links
        // again.
        sleep(2800);
        tablet.pen(new int[]{4000, 4000, 0});
        await(() -> icon(draw.btImg) == R.mipmap.bt_off_b);
        await(() -> icon(draw.btImg) == R.mipmap.bt_on_b);
    }
}
