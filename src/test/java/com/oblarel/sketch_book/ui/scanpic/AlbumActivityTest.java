/*
 * Exercises the album picker and its preview under Robolectric against an in-memory image store.
 * putImage writes a 10 KB file into a temporary folder and inserts its path into FakeMediaStore,
 * and openAlbum grants the permissions and starts AlbumActivity. The tests then click the grid,
 * the folder popup, the preview and the camera tile, and read the result handed back. Every
 * activity comes from start, which records its controller so tearDown can destroy it, and each
 * click is followed by idling the main looper so posted work has run before asserting. Grid
 * position 0 is the camera tile, so images begin at position 1.
 */
package com.oblarel.sketch_book.ui.scanpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.ImageInfo;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.scanpic.adapter.IdeaImageAdapter;
import com.oblarel.sketch_book.widget.ViewPagerFixed;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AlbumActivityTest {

    /** The device's image store: rows of file paths the test inserts. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Inserted paths in insertion order; insert only appends, so the store only grows during a
         * test.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, projection, selection and sort order are ignored: every query gets one DATA
            // column with one row per inserted path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            // Binding the cursor to the queried URI lets anyone observing it hear insert's
            // notifyChange, which is how photos added while the album is open show up.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI ends with the new row count; for example, the third insert gives
            // the base URI plus /3.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed; delete and update both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * openAlbum grants these so the album can scan at once; aPermanentDenialIsNotAskedAgain skips
     * the grant and reports all three as denied, in this order.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start, so tearDown can end them whatever the test did.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so the album's scan completes inside
        // start's idle; backDuringTheFirstScanDropsItsResult replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering under MediaStore.AUTHORITY sends both the activity's image queries and
        // putImage's inserts to the same FakeMediaStore instance.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys each started activity in lifecycle order.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private File putImage(String folder, String name) throws IOException {
        // The folder becomes the file's parent directory, which the album shows as the folder
        // name; for example, Camera/c1.png appears under the title Camera.
        File file = new File(tmp.getRoot(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 10240 zero bytes make each image exactly 10240 / 1024 = 10.00KB, the size the
            // selection tests read back.
            out.write(new byte[10240]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The insert notifies the content URI, so an album that is already open sees the new image
        // after the next idle.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Idling after setup runs what the activity posted while starting, so its views and first
        // scan are in place when the test gets it.
        idle();
        return controller.get();
    }

    private AlbumActivity openAlbum() {
        shadowOf(app).grantPermissions(PERMS);
        Intent intent = new Intent(app, AlbumActivity.class)
                .putParcelableArrayListExtra("selectedImglist", new ArrayList<ImageInfo>())
                .putExtra("selectedImgNum", 9);
        return start(AlbumActivity.class, intent);
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rcv_show_all_pics);
    }

    /** Clicks the selection badge of the grid cell at adapter position. */
    private static void tapBadge(Activity activity, int position) {
        grid(activity).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_scan_pic_state).performClick();
        // Idling lets the updates posted by the click reach the badge and the done counter before
        // the test reads them.
        idle();
    }

    private static int backgroundOf(Activity activity, int position) {
        View badge = grid(activity).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_scan_pic_state);
        // Gives the resource id the badge background was created from, so it can be compared with
        // R.mipmap.img_selected or img_unselected.
        return shadowOf(badge.getBackground()).getCreatedFromResId();
    }

    /** Hands the result the started activity gave back to the activity that started it. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        ShadowActivity shadow = shadowOf(from);
        shadowOf(to).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static ArrayList<ImageInfo> returnedSelection(Activity activity) {
        assertTrue(activity.isFinishing());
        // A finished album reports result code 1 with the chosen images under selectImgList; in
        // these tests done, the preview's done and the camera all end this way.
        assertEquals(1, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectImgList");
    }

    @Test
    public void browseShowsTheLargestFolderAndThePopupSwitchesFolders() throws IOException {
        // Screens gets 4 images and Camera 3, inserted interleaved, so the folder shown first is
        // picked by count, not by which folder came first.
        putImage("Screens", "s1.png");
        putImage("Camera", "c1.png");
        putImage("Camera", "c2.png");
        putImage("Camera", "c3.png");
        putImage("Screens", "s2.png");
        putImage("Screens", "s3.png");
        putImage("Screens", "s4.png");
        AlbumActivity album = openAlbum();

        assertEquals("Screens", album.getTitle().toString());
        // The grid counts the camera tile too: 4 Screens images plus 1 gives 5.
        assertEquals(5, grid(album).getAdapter().getItemCount());

        ((TitleBar) album.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView folders = popup.getContentView().findViewById(R.id.listview);
        assertEquals(2, folders.getAdapter().getCount());
        // Item 1 is Camera, listed after the larger Screens; its 3 images plus the tile give 4.
        folders.performItemClick(null, 1, 1);
        idle();

        assertFalse(popup.isShowing());
        assertEquals("Camera", album.getTitle().toString());
        assertEquals(4, grid(album).getAdapter().getItemCount());
        // A photo that arrives while the screen is open joins its folder.
        putImage("Camera", "c4.png");
        idle();
        assertEquals(5, grid(album).getAdapter().getItemCount());
        // Growing past the other folder moves it to the front; the chosen folder stays shown.
        putImage("Camera", "c5.png");
        idle();
        assertEquals("Camera", album.getTitle().toString());
        // Camera now has 5 images against Screens' 4, and the grid shows 5 + 1 = 6 cells.
        assertEquals(6, grid(album).getAdapter().getItemCount());
    }

    @Test
    public void backDuringTheFirstScanDropsItsResult() throws IOException {
        putImage("Camera", "c0.png");
        // Scans are queued instead of run, so back is pressed before the first scan has delivered
        // anything.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        AlbumActivity album = openAlbum();
        album.onBackPressed();
        // Running the queued scans after back must not keep the activity from finishing.
        scans.forEach(Runnable::run);
        idle();
        assertTrue(album.isFinishing());
    }

    @Test
    public void selectMarksTheOrderRefusesATenthAndDoneReturnsTheSelection() throws IOException {
        for (int i = 0; i < 10; i++) {
            putImage("Camera", "c" + i + ".png");
        }
        AlbumActivity album = openAlbum();
        // Positions 1 to 10 are the ten images; the tenth tap goes past the cap of 9 set in
        // openAlbum and is refused.
        for (int position = 1; position <= 10; position++) {
            tapBadge(album, position);
        }
        // Position 9 holds the ninth selection and position 10 holds the refused image.
        assertEquals(R.mipmap.img_selected, backgroundOf(album, 9));
        assertEquals(R.mipmap.img_unselected, backgroundOf(album, 10));
        assertEquals("9", ((TextView) album.findViewById(R.id.done_num_tv)).getText().toString());

        TextView original = album.findViewById(R.id.album_origion_cb);
        original.performClick();
        // Nine 10240-byte images total 92160 bytes, shown as 92160 / 1024 = 90.00KB.
        assertEquals("Original(90.00KB )", original.getText().toString());

        album.findViewById(R.id.done).performClick();
        ArrayList<ImageInfo> selection = returnedSelection(album);
        assertEquals(9, selection.size());
        for (int i = 0; i < 9; i++) {
            // Titles carry the selection order 1 to 9, and keys carry each image's size.
            assertEquals(String.valueOf(i + 1), selection.get(i).getTitle());
            assertEquals("10.00KB", selection.get(i).getKey());
        }
    }

    @Test
    public void previewPagesDeselectsAndItsDoneReturnsTheSelection() throws IOException {
        putImage("Camera", "c0.png");
        putImage("Camera", "c1.png");
        File third = putImage("Camera", "c2.png");
        AlbumActivity album = openAlbum();
        // Positions 1 and 3 are c0.png and c2.png, the first and third images.
        tapBadge(album, 1);
        tapBadge(album, 3);

        album.findViewById(R.id.preview).performClick();
        Intent started = shadowOf(album).getNextStartedActivityForResult().intent;
        AlbumPreviewActivity preview = start(AlbumPreviewActivity.class, started);
        // idleFor advances the clock by 100 ms, so posts delayed by up to that time also run,
        // which idle alone would not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPagerFixed pager = preview.findViewById(R.id.album_pre_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager has 3 pages, one per folder image, and opens on index 2, the third image,
        // which was selected last.
        assertEquals(2, pager.getCurrentItem());

        // Deselect the shown (last selected) image, then page back to the first one.
        preview.findViewById(R.id.album_pre_selecte_img).performClick();
        idle();
        pager.setCurrentItem(0);
        idle();
        // Only c0.png is still selected, so the preview's count reads 1.
        assertEquals("1", ((TextView) preview.findViewById(R.id.album_pre_done_num_tv)).getText().toString());
        preview.findViewById(R.id.album_pre_back).performClick();
        idle();
        // The preview's back hands its changed selection to the album, which unmarks position 3
        // and drops its count to 1.
        returnResult(preview, album, started);
        assertEquals(R.mipmap.img_unselected, backgroundOf(album, 3));
        assertEquals("1", ((TextView) album.findViewById(R.id.done_num_tv)).getText().toString());

        // Tapping an image opens the preview on it; its done returns the selection at once.
        grid(album).findViewHolderForAdapterPosition(3).itemView.performClick();
        started = shadowOf(album).getNextStartedActivityForResult().intent;
        preview = start(AlbumPreviewActivity.class, started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adapter position 3 maps to pager index 3 - 1 = 2, because the camera tile takes position
        // 0.
        assertEquals(2, ((ViewPagerFixed) preview.findViewById(R.id.album_pre_viewPager)).getCurrentItem());
        // Original checked on the still selected first image is returned with it.
        ((ViewPagerFixed) preview.findViewById(R.id.album_pre_viewPager)).setCurrentItem(0);
        idle();
        preview.findViewById(R.id.album_pre_origion_cb).performClick();
        preview.findViewById(R.id.album_pre_done_tv).performClick();
        returnResult(preview, album, started);
        ArrayList<ImageInfo> selection = returnedSelection(album);
        // The image deselected in the first preview stays out, and the single image returned
        // carries its 10.00KB size.
        assertEquals(1, selection.size());
        assertFalse(selection.contains(new ImageInfo(third, true)));
        assertEquals("10.00KB", selection.get(0).getKey());
    }

    @Test
    public void cameraTileTakesAPhotoAndReturnsItAtOnce() throws IOException {
        putImage("Camera", "c0.png");
        AlbumActivity album = openAlbum();

        // Position 0 is the camera tile; clicking it starts a capture for result instead of a
        // preview.
        grid(album).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider, whose authority is the package name
        // plus FILE_PROVIDER_SUFFIX.
        assertEquals(app.getPackageName() + AppConstants.FILE_PROVIDER_SUFFIX, output.getAuthority());

        // The result carries no data intent, yet the album still returns one image, at
        // AppConstants.cachedPath.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        ArrayList<ImageInfo> selection = returnedSelection(album);
        assertEquals(1, selection.size());
        assertEquals(AppConstants.cachedPath, selection.get(0).getFile().getAbsolutePath());
    }

    @Test
    public void anImageCellRecycledFromTheCameraTileShowsItsBadge() throws IOException {
        putImage("Camera", "c0.png");
        AlbumActivity album = openAlbum();
        RecyclerView.Adapter adapter = grid(album).getAdapter();
        // One holder is made and then bound twice, the way a RecyclerView reuses a cell.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid(album), 0);

        adapter.bindViewHolder(holder, 0);
        // Binding the camera tile first and an image second checks that the image bind shows the
        // badge again instead of keeping the tile's state.
        adapter.bindViewHolder(holder, 1);

        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_scan_pic_state).getVisibility());
    }

    @Test
    public void anIdeaRowWithoutAListShowsOnlyTheAddButton() {
        IdeaImageAdapter adapter = new IdeaImageAdapter(null, app);
        // A null list still gives one item, the footer, so getItemViewType(0) yields the footer's
        // type and its holder holds the add button.
        RecyclerView.ViewHolder footer = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemCount());
        assertNotNull(footer.itemView.findViewById(R.id.addpic));
    }

    @Test
    public void aPermanentDenialIsNotAskedAgain() {
        // No permissions are granted and no selectedImgNum is passed, so the album has to ask on
        // start.
        Intent intent = new Intent(app, AlbumActivity.class)
                .putParcelableArrayListExtra("selectedImglist", new ArrayList<ImageInfo>());
        AlbumActivity album = start(AlbumActivity.class, intent);
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        // The album asks with request code 0, the same code the denial below reports.
        assertEquals(0, asked.requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        album.onRequestPermissionsResult(0, PERMS, denied);

        // Getting back the very same request object shows that no second request was made after
        // all three were denied.
        assertSame(asked, shadowOf(album).getLastRequestedPermission());
    }
}
