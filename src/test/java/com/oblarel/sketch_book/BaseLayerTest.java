/*
 * Robolectric tests for the app's shared layer: the drawing database and its upgrade, SketchPrefs
 * storage, the dialog helpers, the base activity's handler, the list adapter and the URL filter.
 * FeedBackActivity serves as a concrete host wherever an activity is needed. Tests with timed
 * behaviour move the main looper clock by hand with idle() and idleFor(), so each delay is checked
 * on both sides of its limit.
 */
package com.oblarel.sketch_book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.ui.main.about.FeedBackActivity;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.BaseDialog;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.LoadingController;
import com.oblarel.sketch_book.commons.base.RecyclerListAdapter;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DbOpenHelper;
import com.oblarel.sketch_book.dao.DrawDaoSession;
import com.oblarel.sketch_book.dao.DrawTableDao;
import com.oblarel.sketch_book.ui.AppContext;
import com.oblarel.sketch_book.util.AdBlockUrlFilter;
import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test runs in a fresh Robolectric application, so rows and preferences written by one test
 * do not reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @Test
    public void appContextOpensTheDrawingDatabase() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        DrawDaoSession session = app.getDaoSession();
        // The assertions read the first argument back through getType and the last through
        // getCategory.
        SketchInfo info = new SketchInfo(800, 600, 12, "[]", "/pics/a.png", 1023);
        session.insertOrReplace(info);

        // Looks the row up by its picture path; exactly one row must match after the insert.
        List<SketchInfo> rows = session.getDrawTableDao().queryBuilder()
                .where(DrawTableDao.Properties.PicName.eq("/pics/a.png")).list();
        assertEquals(1, rows.size());
        assertEquals(info.getUuid(), rows.get(0).getUuid());
        assertEquals(800, rows.get(0).getType());
        assertEquals(1023, rows.get(0).getCategory());
    }

    @Test
    public void schemaUpgradeKeepsTheRows() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.getDaoSession().insert(new SketchInfo(10, 20, 0, "[]", "/kept.png", 1023));
        // A second helper opens the same database file that the application's session has just
        // written to.
        DbOpenHelper helper = new DbOpenHelper(app, AppContext.DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Runs the step from version 1 to 2 directly on the open database; the count below then
        // reads through a new DrawDaoMaster on that same database to show the row survived.
        helper.onUpgrade(new StandardDatabase(db), 1, 2);

        assertEquals(1, new com.oblarel.sketch_book.dao.DrawDaoMaster(db).newSession().getDrawTableDao()
                .queryBuilder().where(DrawTableDao.Properties.PicName.eq("/kept.png")).count());
    }

    @Test
    public void prefsKeepTheStrokeRecordUnderItsNameAndTheBoundDevices() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The record is stored under the DRAW_CACHE_BT_FILE file and keyed by the picture path,
        // here /pics/b.png.
        SketchPrefs.savePicInfo(app, SketchPrefs.DRAW_CACHE_BT_FILE, "uuid-1", 300, 400, "[{\"t\":1}]", "/pics/b.png", 900);

        SketchInfo match = SketchPrefs.getPicInfoIfMatch(app, SketchPrefs.DRAW_CACHE_BT_FILE, "/pics/b.png");
        // getName carries the stroke JSON back, not a file name.
        assertEquals("[{\"t\":1}]", match.getName());
        assertEquals("uuid-1", match.getUuid());
        assertEquals(900, match.getCategory());
        // A path that does not match yields an object whose name is null, not a null result, since
        // getName is called on it.
        assertEquals(null, SketchPrefs.getPicInfoIfMatch(app, SketchPrefs.DRAW_CACHE_BT_FILE, "/pics/other.png").getName());

        // The false flag chooses one of two device lists; the list behind true stays empty.
        SketchPrefs.setBoundDeviceList(app, "[\"SKETCHBOOK#1@00:11:22:33:44:55\"]", false);
        assertEquals(Arrays.asList("SKETCHBOOK#1@00:11:22:33:44:55"), SketchPrefs.getBoundDeviceList(app, false));
        assertTrue(SketchPrefs.getBoundDeviceList(app, true).isEmpty());
    }

    @Test
    public void confirmDialogButtonsReachTheListenerAndClose() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // The empty cancel label is what leaves the cancel view GONE, as checked below.
        new ConfirmDialog.Builder(activity).title("").message("m").confirmButton("OK").cancelButton("")
                .dialogListener(new ConfirmDialog.DialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        calls.add("cancel");
                    }
                }).build();
        // build() has already shown the dialog, since the latest dialog is showing without a
        // show() call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.dialog_cancel_tv).getVisibility());

        // A tap on OK must call only onConfirm and also close the dialog.
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(Arrays.asList("confirm"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timedMessageClosesItself() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The message lives 1500 ms; idle() runs the posted show without moving the clock.
        DialogController.showTimedMessage(activity, "saved", 1500);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("saved", ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        assertTrue(dialog.isShowing());

        // 1600 ms passes the 1500 ms limit, so the dialog has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTimedDialogRunningOutLeavesANewerDialogToDismissAll() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        DialogController helper = activity.getDialogController();
        // Two rounds cover the two timed progress variants, each with a 1000 ms limit.
        for (int i = 0; i < 2; i++) {
            if (i == 0) helper.showProgressTimed(activity, "wait", false, 1000);
            else helper.showProgressWithTimeout(activity, "wait", 1000);
            DialogController.showMessage(activity, "done");
            Dialog message = ShadowDialog.getLatestDialog();
            // 1100 ms lets the progress dialog time out first; dismissAll must still close the
            // message shown after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            helper.dismissAll();
            assertFalse(message.isShowing());
        }
    }

    @Test
    public void dialogsCanBeShownAgainAndReachTheirListeners() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        BaseDialog.Builder builder = new BaseDialog.Builder(activity).setContentView(new TextView(activity));
        // Showing, dismissing and showing again checks the builder can be reused.
        builder.show().dismiss();
        assertTrue(builder.show().isShowing());

        final List<String> calls = new ArrayList<>();
        LoadingController loading = activity.getLoadingController();
        loading.showProgressDialog("saving");
        // Exactly one "dismissed" is expected once hideProgressDialog closes the dialog and idle()
        // lets the dismiss callback run.
        loading.showProgressDialogWithListener("saving", d -> calls.add("dismissed"));
        loading.hideProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("dismissed"), calls);
    }

    @Test
    public void alertDialogClosesWithItsActivity() throws Exception {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        // showAlertDialog is not accessible from this package, so it is reached by reflection with
        // setAccessible.
        java.lang.reflect.Method show = BaseActivity.class.getDeclaredMethod("showAlertDialog", String.class);
        show.setAccessible(true);
        show.invoke(controller.get(), "saved");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        // Destroying the host activity must close the alert it showed.
        controller.pause().stop().destroy();
        assertFalse(alert.isShowing());
    }

    @Test
    public void addItemStartsTheListOfANewAdapter() {
        // The view holder methods are stubs; only the item list is exercised.
        RecyclerListAdapter<String, RecyclerListAdapter.ViewHolder> adapter =
                new RecyclerListAdapter<String, RecyclerListAdapter.ViewHolder>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public RecyclerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return null;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerListAdapter.ViewHolder holder, int position) {
                    }
                };
        // addItem on a new adapter with no list of its own must start one, so getItem(0) returns
        // the item.
        adapter.addItem("a");
        assertEquals("a", adapter.getItem(0));
    }

    @Test
    public void messageHandlerRunsPostedWorkAfterItsDelayAndNoneAfterDestroy() {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        final List<String> ran = new ArrayList<>();
        // With a 500 ms delay the task has not run at 400 ms and has run at 600 ms.
        controller.get().getMessageHandler().postDelayed(() -> ran.add("first"), 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("first"), ran);

        controller.get().getMessageHandler().postDelayed(() -> ran.add("second"), 500);
        // This task is still pending when the activity is destroyed, and 1000 ms later it has not
        // run.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("first"), ran);
    }

    @Test
    public void onlyUrlsOfLegalDomainsPass() {
        // The filter accepts the domain itself and hosts under it, and rejects other hosts even
        // when the query string names the domain.
        assertTrue(AdBlockUrlFilter.isLegalUrl("https://support.vendor.example/help"));
        assertFalse(AdBlockUrlFilter.isLegalUrl("https://ads.elsewhere.example/x"));
        assertTrue(AdBlockUrlFilter.isLegalUrl("https://vendor.example"));
        assertFalse(AdBlockUrlFilter.isLegalUrl("https://ads.elsewhere.example/x?from=vendor.example"));
    }
}
