/*
 * Robolectric tests for UploadImgsActivity, which pulls stored pages from a simulated tablet over
 * the BtHarness link, shows a row per page with its progress, then draws, saves and records each
 * page. Every test first goes through connect(), which binds the harness tablet in SketchPrefs,
 * opens the screen and completes the scan screen it starts, then waits for the Bluetooth icon to
 * turn on. The test registers itself on EventBus before each test: the "PIC_main.add" events land
 * in added, one per saved page with its path in slot 1, and any posted Bitmap lands in bitmaps.
 * Checks then read the rows, the files, the database, SketchPrefs and the byte commands the tablet
 * received.
 */
package com.oblarel.sketch_book.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.dao.DrawTableDao;
import com.oblarel.sketch_book.ui.draw.adapter.BtUploadImgsReviewAdapter;
import com.oblarel.sketch_book.ui.AppContext;
import com.oblarel.sketch_book.ui.bt.BtHarness;
import com.oblarel.sketch_book.ui.bt.ConnectBtActivity;
import com.oblarel.sketch_book.widget.TextProgressBar;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadImgsActivityTest extends BtHarness {
    /** Two strokes in seven points: three frames. */
    private static final int[][] PAGE_A = {{2000, 4000, 600}, {4000, 4000, 700}, {6000, 4000, 700}, {8000, 4000, 0},
            {2000, 9000, 600}, {5000, 9000, 700}, {8000, 9000, 0}};
    /** One stroke in five points: two frames (a page is named by the second and its frame total). */
    private static final int[][] PAGE_B = {{3000, 12000, 600}, {5000, 12000, 600}, {7000, 12000, 600}, {9000, 12000, 600},
            {9000, 12500, 0}};

    /**
     * Both stay null when a test never calls connect(), and close() skips the teardown in that
     * case.
     */
    private ActivityController<UploadImgsActivity> screen;
    private UploadImgsActivity upload;
    private final List<String[]> added = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Optional hook run on every "PIC_main.add" event, on the thread that delivers the event; one
     * test uses it to leave the screen mid-transfer.
     */
    private Runnable onAdded;

    @Subscribe
    public void onPosted(String[] event) {
        if ("PIC_main.add".equals(event[0])) {
            added.add(event);
            if (onAdded != null) {
                onAdded.run();
            }
        }
    }

    @Subscribe
    public void onPosted(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // Unregistering first keeps events posted during teardown out of the lists.
        EventBus.getDefault().unregister(this);
        if (upload != null) {
            upload.exitPage(false);
            screen.destroy();
        }
    }

    /** Opened, and the tablet picked on the scan screen it opens (a bound tablet is taken at once). */
    private void connect() {
        // The bound list is a JSON array holding one "name@address" entry for the harness tablet.
        SketchPrefs.setBoundDeviceList(app, "[\"" + tablet.name + "@" + tablet.address + "\"]", false);
        screen = Robolectric.buildActivity(UploadImgsActivity.class).setup();
        upload = screen.get();
        // The screen starts the scan screen on its own; the wait gives it time to do so before the
        // intent is read.
        run(600);
        Intent scan = shadowOf(upload).getNextStartedActivity();
        assertEquals(ConnectBtActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(ConnectBtActivity.class, scan).setup();
        await(() -> icon(upload.btImg) == R.mipmap.bt_on);
    }

    private void uploadBoth() {
        tablet.storePage(PAGE_A).storePage(PAGE_B);
        connect();
        // Both pages are done only when two add events have arrived and the bottom hint shows the
        // finished text.
        await(() -> added.size() == 2 && text(R.string.upload_imgs_done_hint).equals(upload.btBottomHintTv.getText().toString()));
    }

    private String text(int id) {
        return upload.getString(id);
    }

    private static int icon(ImageView view) {
        // Compares icons by the resource id the drawable was created from, so the test can tell
        // the on and off Bluetooth images apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private View row(int position) {
        // Only works for rows laid out on screen; a holder that is not laid out would make this
        // fail with a null pointer.
        return upload.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private Bitmap thumbnail(int position) {
        return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.item_upload_show_img)).getDrawable()).getBitmap();
    }

    /** Whether the picture has ink of the colour: black or red. */
    private static boolean hasInk(Bitmap bitmap, int color) {
        // Scans every pixel of the bitmap, so cost grows with its area.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            boolean dark = Color.green(pixel) < 160 && Color.blue(pixel) < 160;
            // A pixel counts as ink when green and blue are both under 160; it then matches red
            // only if its red channel is over 200, and black only if it is not. For example (0, 0,
            // 0) matches black and (255, 0, 0) matches red, while white matches neither.
            if (dark && (color == Color.RED) == (Color.red(pixel) > 200)) {
                return true;
            }
        }
        return false;
    }

    /** A click, and time for ButterKnife's debouncing to let the next one through. */
    private static void click(View view) {
        view.performClick();
        run(20);
    }

    private Intent started() {
        // A one-slot array lets the lambda store the intent it finds, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(upload).getNextStartedActivity()) != null);
        return next[0];
    }

    private int commands(int... bytes) {
        int n = 0;
        // Counts the commands the tablet received that equal the given bytes exactly, in length
        // and content.
        for (byte[] command : tablet.commands) {
            int[] values = new int[command.length];
            for (int i = 0; i < command.length; i++) {
                // Masking with 0xff turns signed bytes into 0 to 255, so a byte read as -1
                // compares equal to an argument of 0xff.
                values[i] = command[i] & 0xff;
            }
            n += Arrays.equals(values, bytes) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pullsBothPagesShowsProgressDrawsAndSavesEachWithItsRecord() {
        uploadBoth();

        assertEquals(2, upload.mRecyclerView.getAdapter().getItemCount());
        // PAGE_A is expected to arrive in 3 frames with 2 strokes and PAGE_B in 2 frames with 1
        // stroke; each row's progress bar must be full at its page's frame count.
        int[] frames = {3, 2};
        int[] strokes = {2, 1};
        for (int i = 0; i < 2; i++) {
            TextProgressBar progress = row(i).findViewById(R.id.item_upload_pb);
            assertEquals(frames[i], progress.getMax());
            assertEquals(frames[i], progress.getProgress());
            assertEquals(text(R.string.upload_imgs_saved), ((TextView) row(i).findViewById(R.id.item_upload_statue_tv)).getText().toString());
            assertTrue(hasInk(thumbnail(i), Color.BLACK));

            String path = added.get(i)[1];
            assertTrue(new File(path).isFile());
            // The database record for each page is looked up by its file path and must be named by
            // that same path.
            assertEquals(path, DrawDbUtils.findByPicName(path).getName());
            // The stroke record kept in SketchPrefs for the path must parse as a list of
            // DrawPerPen with one entry per stroke.
            assertEquals(strokes[i], JSON.parseArray(SketchPrefs.getPicInfo(app, path).getName(), DrawPerPen.class).size());
        }
        assertEquals(1, commands(0x03, 0, 0, 0, 0));
        assertEquals(2, commands(0x04));
        assertEquals(text(R.string.upload_imgs_done_bt), upload.bottomDoneBt.getText().toString());
    }

    @Test
    public void aOneFramePageIsSaved() {
        // Three points ending with a 0 in the third field make a single short stroke, expected to
        // arrive in one frame.
        tablet.storePage(new int[]{3000, 12000, 600}, new int[]{6000, 12000, 600}, new int[]{9000, 12000, 0});
        connect();
        await(() -> added.size() == 1);
    }

    @Test
    public void aThreeFramePageIsSavedInChunkedMode() {
        // Here the tablet starts empty and the page is stored only after the link is up, so the
        // page can only be found through the device info frame sent next.
        connect();
        // A device info frame of 14 fields (chunked polling), now with one page: PAGE_A has 3 frames.
        tablet.storePage(PAGE_A).send(0x01, 0x01, 0x44, 0x00, 0x2a, 0x00, 0x03, 0xff, 0, 0, 0, 1, 0, 0);
        await(() -> added.size() == 1);
    }

    @Test
    public void aTabletWithoutPagesShowsTheEmptyHint() {
        connect();
        // With no pages stored, the screen must show the empty hint and never send the 0x03
        // command with four zero bytes.
        await(() -> text(R.string.upload_imgs_no_pic_hint_9612).equals(upload.emptyHint.getText().toString()));
        assertEquals(View.VISIBLE, upload.emptyHint.getVisibility());
        assertEquals(0, commands(0x03, 0, 0, 0, 0));
    }

    @Test
    public void stopEndsTheTransferAndTheBluetoothButtonOpensTheScanScreenAgain() {
        // A single stroke of 600 points, x running from 1000 to 6990 in steps of 10, long enough
        // that its transfer is still under way when stop is clicked.
        int[][] longPage = new int[600][];
        for (int i = 0; i < 600; i++) {
            longPage[i] = new int[]{1000 + 10 * i, 5000, i == 599 ? 0 : 600};
        }
        tablet.storePage(longPage).storePage(PAGE_B);
        connect();
        // Waiting for the first row makes sure the transfer has started before stopping it.
        await(() -> upload.mRecyclerView.getAdapter().getItemCount() == 1);

        click(upload.bottomDoneBt);
        run(1000);
        // After stop, the tablet must have received one 0x05 command and no 0x04, no page may have
        // been saved, and the first row's progress must have stopped short of full.
        assertEquals(1, commands(0x05));
        assertEquals(0, commands(0x04));
        assertTrue(added.isEmpty());
        TextProgressBar progress = row(0).findViewById(R.id.item_upload_pb);
        assertTrue(progress.getProgress() < progress.getMax());

        click(upload.btImg);
        assertEquals(ConnectBtActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backAsksFirstAndSavingTheSelectionSavesEachPageOnce() {
        uploadBoth();
        boolean[] again = {false};
        ((BtUploadImgsReviewAdapter) upload.mRecyclerView.getAdapter()).saveLastRecord(upload, () -> again[0] = true);
        await(() -> again[0]);

        upload.onBackPressed();
        run(50);
        // Back must not close the screen at once: it shows a dialog whose content text asks
        // whether to save.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv);
        assertEquals(text(R.string.upload_imgs_save_hint), message.getText().toString());
        DrawTestSupport.answerDialog(true);
        await(upload::isFinishing);

        assertEquals(2, added.size());
        for (String[] event : added) {
            // Exactly one row per picture name shows the earlier save and the one on leaving did
            // not duplicate it.
            assertEquals(1, AppContext.getInstance().getDaoSession().queryBuilder(SketchInfo.class)
                    .where(DrawTableDao.Properties.PicName.eq(event[1])).count());
        }
    }

    @Test
    public void aThumbnailShowsFullScreenAndARowPlaysItsPage() {
        uploadBoth();
        Bitmap thumb = thumbnail(0);

        row(0).findViewById(R.id.item_upload_show_img).performClick();
        Intent show = started();
        assertEquals(UploadShowPicDeatilActivity.class.getName(), show.getComponent().getClassName());
        UploadShowPicDeatilActivity detail = Robolectric.buildActivity(UploadShowPicDeatilActivity.class, show).setup().get();
        run(600);
        ImageView full = detail.findViewById(R.id.upload_show_pic_img);
        assertEquals("up_sharedView", full.getTransitionName());
        // The full-screen view must hold the very bitmap instance the row shows, reached through
        // the shared transition name.
        assertSame(thumb, ((BitmapDrawable) full.getDrawable()).getBitmap());

        // Cleared so only bitmaps posted while the player starts are counted.
        bitmaps.clear();
        row(0).performClick();
        Intent play = started();
        assertEquals(PlayDrawActivity.class.getName(), play.getComponent().getClassName());
        PlayDrawActivity player = Robolectric.buildActivity(PlayDrawActivity.class, play).setup().get();
        run(600);
        // Opening the player must post exactly one Bitmap, equal to the row's thumbnail, and the
        // pad must already be replaying.
        assertEquals(Arrays.asList(thumb), bitmaps);
        SketchpadView pad = player.findViewById(R.id.play_draw_image);
        assertTrue(pad.getmUndoRedoStack().isRunning());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowLeavesTheOtherRowsSelectionAlone() throws Exception {
        uploadBoth();
        BtUploadImgsReviewAdapter adapter = (BtUploadImgsReviewAdapter) upload.mRecyclerView.getAdapter();
        // The adapter keeps its selection in a private map named selectedBitmaps, keyed by path;
        // reflection is the only way to read it here.
        java.lang.reflect.Field field = BtUploadImgsReviewAdapter.class.getDeclaredField("selectedBitmaps");
        field.setAccessible(true);
        Map<String, Bitmap> selected = (Map<String, Bitmap>) field.get(adapter);

        ((CheckBox) row(1).findViewById(R.id.item_upload_statue_cb)).performClick();
        assertEquals(1, selected.size());
        // Row 1's holder is rebound for row 0, as on recycling.
        adapter.onBindViewHolder((BtUploadImgsReviewAdapter.ViewHolderUpload) upload.mRecyclerView.findViewHolderForAdapterPosition(1), 0, new ArrayList<>());
        assertEquals(1, selected.size());
        // After the rebind the map still has one entry, keyed by the path of the first added page.
        assertTrue(selected.containsKey(added.get(0)[1]));
    }

    @Test
    public void restylingAPageSetsOneWidthAndColourAndItsThumbnailAndRecordFollow() {
        uploadBoth();

        row(0).findViewById(R.id.item_upload_show_img_set).performClick();
        Intent intent = started();
        assertEquals(UploadFinishedEditActivity.class.getName(), intent.getComponent().getClassName());
        UploadFinishedEditActivity edit = Robolectric.buildActivity(UploadFinishedEditActivity.class, intent).setup().get();
        run(200);
        ((SeekBar) edit.findViewById(R.id.upload_finished_edit_pen_size_sb)).setProgress(9);
        click(edit.findViewById(R.id.upload_finished_edit_addcolor));
        assertEquals(DrawAddColorHSVActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new int[]{2001, Color.RED});
        // The redraw click applies the new width and colour to the page before OK is pressed.
        click(edit.findViewById(R.id.upload_finished_edit_redraw_tv));
        run(100);
        click(edit.findViewById(R.id.upload_finished_edit_ok_img));
        assertTrue(edit.isFinishing());
        // The returned thumbnail must have red ink and no black ink left.
        await(() -> hasInk(thumbnail(0), Color.RED) && !hasInk(thumbnail(0), Color.BLACK));

        row(0).findViewById(R.id.item_upload_show_img_set).performClick();
        UploadFinishedEditActivity again = Robolectric.buildActivity(UploadFinishedEditActivity.class, started()).setup().get();
        run(200);
        // Reopening the editor for the same row must show the saved width and colour.
        assertEquals("9", ((TextView) again.findViewById(R.id.upload_finished_edit_pen_size_tv)).getText().toString());
        assertEquals(Color.RED, ((SketchpadView) again.findViewById(R.id.upload_finished_edit_sk_image)).getmStrokeColor());
    }

    @Test
    public void aHeartbeatMissedForMoreThanTwoSecondsResetsTheLink() throws InterruptedException {
        connect();
        tablet.battery(5);
        run(50);
        // Two heartbeats 50 ms apart keep the link up and the icon on.
        tablet.battery(4);
        run(50);
        assertEquals(R.mipmap.bt_on, icon(upload.btImg));
        // Sleeping 2.3 s goes past the two-second limit, so the next heartbeat must find the link
        // stale and turn the icon off.
        Thread.sleep(2300);
        tablet.battery(5);
        await(() -> icon(upload.btImg) == R.mipmap.bt_off);
    }

    @Test
    public void leavingWhileAPageIsBeingSavedAsksTheTabletForNothing() {
        tablet.storePage(PAGE_A).storePage(PAGE_B);
        Handler main = new Handler(Looper.getMainLooper());
        // Leaves the screen right after the first page is saved; posting to the main looper defers
        // the exit out of the event delivery.
        onAdded = () -> main.post(() -> upload.exitPage(true));
        connect();
        await(() -> added.size() == 1 && upload.isFinishing());
        run(100);
        // No 0x04 command may be sent after leaving, even though the second page was never pulled.
        assertEquals(0, commands(0x04));
    }

    @Test
    public void aStrokeColourWithoutHashIsRead() {
        // No connection is needed here: the editor is opened directly with a 200 by 300 size and
        // the stroke list is posted to it.
        Intent intent = new Intent().putExtra(PlayDrawActivity.EXTRA_WIDTH, 200).putExtra(PlayDrawActivity.EXTRA_HEIGHT, 300);
        UploadFinishedEditActivity edit = Robolectric.buildActivity(UploadFinishedEditActivity.class, intent).setup().get();
        // The colour string has no leading hash; read as ARGB hex it is opaque red, so the editor
        // must still end up with Color.RED as its stroke colour.
        DrawPerPen pen = new DrawPerPen(3, "FFFF0000", 1023);
        pen.touchDown(10, 10, 500);
        pen.touchUp(50, 50, 500);
        EventBus.getDefault().post(new ArrayList<>(Arrays.asList(pen)));
        run(50);
        assertEquals(Color.RED, ((SketchpadView) edit.findViewById(R.id.upload_finished_edit_sk_image)).getmStrokeColor());
    }
}
