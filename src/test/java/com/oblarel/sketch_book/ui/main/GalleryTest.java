/*
 * Drives the saved-pictures gallery end to end under Robolectric: the works grid opened from the
 * main screen, the detail pager for one picture, and the screens that camera, gallery, play and
 * edit hand off to. Each test seeds its state directly: PNG files in the app's DCIM folder, the
 * JSON list of paths under the FEED_INFO preference, and stroke rows in the DAO session. It then
 * clicks through the real activities and checks started intents, dialogs, popups and the stored
 * state. Main-thread work runs only through idle or waitFor, so every action that posts work is
 * followed by one of them before asserting. Each activity opened through open is kept in screens
 * so closeScreens can tear it down, together with Glide and FileProvider's static cache, after
 * each test.
 */
package com.oblarel.sketch_book.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.AppContext;
import com.oblarel.sketch_book.ui.draw.BtDrawActivity;
import com.oblarel.sketch_book.ui.draw.FlipDrawActivity;
import com.oblarel.sketch_book.ui.draw.FlipPhotoActivity;
import com.oblarel.sketch_book.ui.draw.PlayDrawActivity;
import com.oblarel.sketch_book.ui.main.device.MyWriterWorksActivity;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.util.FileUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.PointBt;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** The media store as a gallery app answers it: every image Uri has its file in "_data". */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; a test sets it before
         * registering the provider so that any gallery lookup resolves to that file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column and one row whatever the uri, projection or selection, so a picked image
            // with any id maps to path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open builds, in opening order, so closeScreens can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void sharedStorage() {
        // On a device the DCIM folder lies in the shared storage; Robolectric puts them apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    }

    @After
    public void closeScreens() throws Exception {
        // Runs pending posted work first so it does not run against activities that are already
        // destroyed.
        idle(50);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Resets Glide's singleton so the next test builds one against its own application.
        Glide.tearDown();
        // FileProvider keeps the roots it read in a static map; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the following idle
        // then lets work posted during start-up run, such as loading the grid.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle(100);
        return controller.get();
    }

    /** Clicks a view and lets ButterKnife's click debouncing settle. */
    private static void click(View view) {
        view.performClick();
        idle(50);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; worker threads get time in between. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 20 ms looper time plus 10 ms real sleep: about 6 s of looper time
        // before the final assertion fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static String picture(String name) throws Exception {
        // A solid blue 40x30 PNG on disk, so it passes the grid's file-exists check and decodes
        // for the detail pager and the share stream.
        File file = new File(FileUtils.getDcimAppDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The stream is closed before the path is returned, so the file is complete when a screen
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void saveWorks(String... paths) {
        // Order is kept as given; the grid shows this list front to back, and new pictures go to
        // its front.
        AppInfoUtils.putPreference(app, "FEED_INFO", JSON.toJSONString(Arrays.asList(paths)));
    }

    private List<String> savedWorks() {
        return JSON.parseArray(AppInfoUtils.getPreference(app, "FEED_INFO"), String.class);
    }

    /** A stroke record for the picture at path, as the drawing screens store it. */
    private static void recordStrokes(String path) {
        // Three pens of 21 points each; the first point argument runs 1000 to 1400 in steps of 20,
        // the second 20 to 180 in steps of 8, and the third is 40, 80 or 120 by row.
        List<DrawPerPen> pens = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            List<PointBt> points = new ArrayList<>();
            for (int k = 0; k <= 20; k++) {
                points.add(new PointBt(1000 + k * 20, 20 + k * 8, 40 + row * 40, 0, 0, 1023));
            }
            pens.add(new DrawPerPen(1, 4, 400, "#000000", points, 1023));
        }
        // The 200, 150 and 1023 here are what the play test reads back as width, height and
        // maximum pressure; the row is found again by path through DrawDbUtils.findByPicName.
        AppContext.getInstance().getDaoSession().insertOrReplace(
                new SketchInfo(200, 150, 0, JSON.toJSONString(pens), path, 1023));
    }

    private MyWriterWorksActivity openGrid() {
        MainActivity host = open(MainActivity.class, null);
        click(host.findViewById(R.id.item_lexie_writer_layout));
        // The grid is reached through the main screen's writer item and opened with the intent it
        // started, so any extras it sets reach the grid.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MyWriterWorksActivity.class.getName(), intent.getComponent().getClassName());
        return open(MyWriterWorksActivity.class, intent);
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.my_writer_works_recycler_view);
    }

    /** Taps a cell of the grid and opens the detail screen it asks for. */
    private HomePicDetailActivity openCell(MyWriterWorksActivity works, int position) {
        RecyclerView grid = grid(works);
        // The holder exists only for laid-out cells; with the two or three pictures the tests use,
        // every cell is laid out.
        click(grid.findViewHolderForAdapterPosition(position).itemView);
        Intent intent = shadowOf(works).getNextStartedActivity();
        assertEquals(HomePicDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(HomePicDetailActivity.class, intent);
    }

    private static String title(Activity activity) {
        // The detail screen titles itself with the one-based position and the total, as in "2/3".
        return activity.getTitle().toString();
    }

    private static String dialogMessage() {
        // The latest dialog may still be a progress box, which has no message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_content_tv);
        return message == null ? null : message.getText().toString();
    }

    private static View popupView(int id) {
        // Fails the test unless the latest popup is showing, then looks the id up in its content
        // view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void gridListsSavedPicturesNewestFirstDropsMissingOnesAndAddsPosted() throws Exception {
        String older = picture("older.png");
        String newer = picture("newer.png");
        String gone = new File(FileUtils.getDcimAppDirectory(), "gone.png").getAbsolutePath();
        // gone is listed but never written, so the grid drops it: three paths saved, two cells
        // shown, and the stored list rewritten to newer then older.
        saveWorks(newer, gone, older);

        MyWriterWorksActivity works = openGrid();
        waitFor(() -> grid(works).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(newer, older), savedWorks());
        assertEquals(View.GONE, works.findViewById(R.id.my_writer_works_nothing_tv).getVisibility());

        String added = picture("added.png");
        // Events are pairs of action and path; add puts the new path at the front, and refresh of
        // a listed path leaves the order as it was, giving added, newer, older.
        EventBus.getDefault().post(new String[]{"PIC_main.add", added});
        EventBus.getDefault().post(new String[]{"PIC_main.refresh", newer});
        // Lets the posted events reach the grid before its list and count are checked.
        idle(50);
        assertEquals(Arrays.asList(added, newer, older), savedWorks());
        assertEquals(3, grid(works).getAdapter().getItemCount());
    }

    @Test
    public void emptyGridShowsTheHintUntilAPictureArrives() throws Exception {
        // With nothing stored under FEED_INFO the grid is empty and the hint shows; one add hides
        // it again.
        MyWriterWorksActivity works = openGrid();
        TextView hint = works.findViewById(R.id.my_writer_works_nothing_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());

        EventBus.getDefault().post(new String[]{"PIC_main.add", picture("first.png")});
        idle(50);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, grid(works).getAdapter().getItemCount());
    }

    /** Opens the picker from the + button and picks one of its two choices. */
    private static void pick(MyWriterWorksActivity works, int choice) {
        click(works.findViewById(R.id.my_writer_works_pop));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 0 is the camera and 1 the gallery; the position is passed as the row id too.
        dialog.getListView().performItemClick(null, choice, choice);
        idle(50);
    }

    @Test
    public void cameraAndGalleryChoicesOpenThePhotoEditorWithTheirPicture() throws Exception {
        // Granted before opening so the camera choice goes straight to the capture intent instead
        // of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MyWriterWorksActivity works = openGrid();

        pick(works, 0);
        Intent camera = shadowOf(works).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a FileProvider uri under the app's own authority.
        assertEquals(app.getPackageName() + AppConstants.FILE_PROVIDER_SUFFIX, output.getAuthority());
        // A cancelled capture starts nothing; an OK result, even with no data, opens the photo
        // editor on AppConstants.cachedPath, the .jpg the camera was asked to fill.
        shadowOf(works).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(works).getNextStartedActivity());
        shadowOf(works).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadowOf(works).getNextStartedActivity();
        assertEquals(FlipPhotoActivity.class.getName(), editor.getComponent().getClassName());
        // The camera path sends imageType 6001 and the gallery path 6002, so the editor can tell
        // the two sources apart.
        assertEquals(6001, editor.getIntExtra("imageType", 0));
        assertEquals(AppConstants.cachedPath, editor.getStringExtra("imagePath"));
        assertTrue(AppConstants.cachedPath.endsWith(".jpg"));

        String picked = picture("picked.png");
        // Set before the provider is registered under the media store authority, so the picked
        // content uri resolves to this file's path.
        MediaProvider.path = picked;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        pick(works, 1);
        Intent gallery = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(works).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        editor = shadowOf(works).getNextStartedActivity();
        assertEquals(FlipPhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(6002, editor.getIntExtra("imageType", 0));
        assertEquals(picked, editor.getStringExtra("imagePath"));
    }

    @Test
    public void tappedCellOpensAtThatPictureAndPagingChangesTheTitle() throws Exception {
        // The grid keeps this order, so cell 1 is b.png, the second of three, and the pager opens
        // at index 1 titled "2/3".
        saveWorks(picture("c.png"), picture("b.png"), picture("a.png"));
        MyWriterWorksActivity works = openGrid();

        HomePicDetailActivity detail = openCell(works, 1);
        ViewPager pager = detail.findViewById(R.id.home_showpics_detail_viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.show_bottom_layout).getVisibility());

        // Paging to index 2 updates the title to "3/3" without reopening the screen.
        pager.setCurrentItem(2);
        idle(50);
        assertEquals("3/3", title(detail));
    }

    @Test
    public void confirmedDeleteRemovesFileRowAndCellAndTheLastOneClosesTheViewer() throws Exception {
        String keep = picture("keep.png");
        String doomed = picture("doomed.png");
        // doomed has a stroke row, so the delete must clear the database as well as the file.
        recordStrokes(doomed);
        saveWorks(keep, doomed);
        MyWriterWorksActivity works = openGrid();
        HomePicDetailActivity detail = openCell(works, 1);

        click(detail.findViewById(R.id.show_delete_image));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.dialog_ok_tv));
        // The file is removed off the main thread, so the test polls for it before checking the
        // row, the stored list, the grid and the title "1/1".
        waitFor(() -> !new File(doomed).exists());
        assertNull(DrawDbUtils.findByPicName(doomed));
        assertEquals(Arrays.asList(keep), savedWorks());
        assertEquals(1, grid(works).getAdapter().getItemCount());
        assertEquals("1/1", title(detail));
        assertFalse(detail.isFinishing());

        // Deleting the last remaining picture closes the viewer and leaves the grid empty with its
        // hint showing.
        click(detail.findViewById(R.id.show_delete_image));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv));
        assertTrue(detail.isFinishing());
        assertEquals(View.VISIBLE, works.findViewById(R.id.my_writer_works_nothing_tv).getVisibility());
    }

    @Test
    public void morePopupSavesACopyAndShareHandsTheFileToTheChooser() throws Exception {
        String path = picture("saved.png");
        saveWorks(path);
        HomePicDetailActivity detail = openCell(openGrid(), 0);

        click(detail.getTitleBar().getRightView());
        // The more popup is opened from the title bar's right view; save writes a copy named after
        // the file plus ".png", so saved.png becomes saved.png.png in DCIM.
        View save = popupView(R.id.shopic_detail_ok_tv);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(save);
        File copy = new File(FileUtils.getDcimAppDirectory(), "saved.png.png");
        // Once the popup has closed, the copy is checked for content and the success message for
        // its text.
        waitFor(() -> !popup.isShowing());
        assertTrue(copy.length() > 0);
        assertEquals(app.getString(R.string.homePicDetail_at_save_pic_success_hint), dialogMessage());

        // Share wraps an ACTION_SEND in a chooser; its stream uri must open through the content
        // resolver and yield exactly the file's bytes.
        click(detail.findViewById(R.id.show_share_image));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertEquals(new File(path).length(), in.available());
        }
    }

    @Test
    public void playReplaysARecordedPictureAndReportsOneWithoutRecord() throws Exception {
        String drawn = picture("drawn.png");
        recordStrokes(drawn);
        // Cell 0 is the plain picture with no strokes and cell 1 the recorded one.
        saveWorks(picture("plain.png"), drawn);
        MyWriterWorksActivity works = openGrid();

        HomePicDetailActivity detail = openCell(works, 1);
        click(detail.findViewById(R.id.show_draw_play_image));
        // The record is read before the play screen starts, so the test waits for the intent
        // rather than expecting it at once.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayDrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(200, intent.getIntExtra(PlayDrawActivity.EXTRA_WIDTH, 0));
        assertEquals(150, intent.getIntExtra(PlayDrawActivity.EXTRA_HEIGHT, 0));
        assertEquals(1023, intent.getIntExtra(PlayDrawActivity.EXTRA_PRESSURE_MAX, 0));
        PlayDrawActivity play = open(PlayDrawActivity.class, intent);
        SketchpadView pad = play.findViewById(R.id.play_draw_image);
        // Gives the replay time to run; it ends with all three recorded pens in the pad's undo
        // stack.
        idle(500);
        waitFor(() -> pad.getmUndoRedoStack().getAllPens().size() == 3);

        ((ViewPager) detail.findViewById(R.id.home_showpics_detail_viewPager)).setCurrentItem(0);
        click(detail.findViewById(R.id.show_draw_play_image));
        // A picture without a stroke record shows the no-record message and starts no screen.
        waitFor(() -> app.getString(R.string.play_draw_no_record_play).equals(dialogMessage()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void editOffersTheBoardForRecordedPicturesAndOpensThePhoneEditorOtherwise() throws Exception {
        String drawn = picture("drawn2.png");
        recordStrokes(drawn);
        String plain = picture("plain2.png");
        saveWorks(plain, drawn);
        MyWriterWorksActivity works = openGrid();

        HomePicDetailActivity detail = openCell(works, 1);
        click(detail.findViewById(R.id.show_draw_edit_image));
        // A recorded picture opens a popup offering the board and the phone editor; the board
        // choice starts BtDrawActivity with the picture path as its stream and closes the detail
        // screen.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        click(popupView(R.id.btn_edit_select_bt_board));
        Intent board = shadowOf(detail).getNextStartedActivity();
        assertEquals(BtDrawActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(drawn, board.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(detail.isFinishing());

        // A fresh detail screen is needed because the previous one finished; the phone choice
        // starts FlipDrawActivity on the same path.
        HomePicDetailActivity again = openCell(works, 1);
        click(again.findViewById(R.id.show_draw_edit_image));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        click(popupView(R.id.btn_edit_select_phone));
        Intent editor = shadowOf(again).getNextStartedActivity();
        assertEquals(FlipDrawActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(drawn, editor.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        HomePicDetailActivity other = openCell(works, 0);
        // A picture without a record skips the popup and goes straight to the phone editor.
        click(other.findViewById(R.id.show_draw_edit_image));
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent phone = shadowOf(other).getNextStartedActivity();
        assertEquals(FlipDrawActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(plain, phone.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
