/*
 * Robolectric tests that drive NewCanvasDrawActivity through its real views and check the results
 * in canvas pixels, the pad's undo stack, saved files, database records and SketchPrefs. Each test
 * opens the screen with launch(), which records its controller in open so closeScreens can tear it
 * down afterwards. The saving test also registers the test on the default EventBus, so the
 * String[] events the screen posts are collected in posted. Native graphics mode is needed because
 * the pixel checks read real drawn bitmaps.
 */
package com.oblarel.sketch_book.ui.draw;

import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.answerDialog;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.click;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.idle;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.pixel;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.shown;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.stroke;
import static com.oblarel.sketch_book.ui.draw.DrawTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCanvasDrawActivityTest {

    /**
     * Every controller a test starts; a test that destroys a screen itself removes it from this
     * list first, so teardown never destroys it a second time.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * Filled only while the test is registered on EventBus, which only the saving test does.
     */
    private final List<String[]> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(String[] event) {
        posted.add(event);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        // The registration check is needed because most tests never register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private NewCanvasDrawActivity launch() {
        // setup() takes the activity through create, start and resume before the short idle lets
        // queued main-thread work run.
        ActivityController<NewCanvasDrawActivity> controller = Robolectric.buildActivity(NewCanvasDrawActivity.class).setup();
        open.add(controller);
        idle(100);
        return controller.get();
    }

    private static SketchpadView pad(NewCanvasDrawActivity activity) {
        return activity.findViewById(R.id.c_draw_image);
    }

    @Test
    public void fingerStrokesUndoEraseAndClear() {
        NewCanvasDrawActivity activity = launch();
        SketchpadView pad = pad(activity);
        // Two horizontal strokes at rows 60 and 120; the pixel checks at x 120 on those rows
        // depend on that spacing.
        stroke(pad, 40, 200, 60);
        stroke(pad, 40, 200, 120);
        assertEquals(2, pad.getmUndoRedoStack().getPenList().size());
        assertEquals(Color.BLACK, shown(pad, 120, 60));
        assertEquals(Color.BLACK, shown(pad, 120, 120));

        click(activity.findViewById(R.id.c_draw_undo_image));
        // The redraw after undo may not be immediate, so the test polls until the second stroke's
        // pixel turns white before checking the first stroke is still there.
        waitFor(() -> shown(pad, 120, 120) == Color.WHITE);
        assertEquals(1, pad.getmUndoRedoStack().getPenList().size());
        assertEquals(Color.BLACK, shown(pad, 120, 60));

        click(activity.findViewById(R.id.c_draw_eraser_img));
        assertEquals(5, pad.getmStrokeType());
        // This eraser stroke is short enough that x 120 on row 60 is rubbed out while x 60 on the
        // same row keeps its ink.
        stroke(pad, 100, 140, 60);
        assertEquals(Color.WHITE, shown(pad, 120, 60));
        assertEquals(Color.BLACK, shown(pad, 60, 60));

        // the replay erases the rubbed spot too
        click(activity.findViewById(R.id.c_draw_play_image));
        // The play click may start PlayDrawActivity later, so the test waits for the intent and
        // then builds the player from that same intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<PlayDrawActivity> play = Robolectric.buildActivity(PlayDrawActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        open.add(play);
        idle(600);
        SketchpadView replay = play.get().findViewById(R.id.play_draw_image);
        ProgressBar bar = play.get().findViewById(R.id.play_draw_play_pb);
        // Replay is finished only when the progress bar has a maximum, has reached it, and the
        // undo stack no longer reports running; checking earlier could read a half-drawn canvas.
        waitFor(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax() && !replay.getmUndoRedoStack().isRunning());
        assertEquals(Color.WHITE, pixel(replay, 120, 60));
        assertEquals(Color.BLACK, pixel(replay, 60, 60));

        // A long press on the eraser, rather than a click, asks for confirmation before clearing;
        // answering yes must empty the stroke list and whiten the canvas.
        activity.findViewById(R.id.c_draw_eraser_img).performLongClick();
        idle(50);
        answerDialog(true);
        assertEquals(0, pad.getmUndoRedoStack().getPenList().size());
        assertEquals(Color.WHITE, shown(pad, 60, 60));
    }

    @Test
    public void savingWritesThePictureAndTheStrokeRecord() throws Exception {
        EventBus.getDefault().register(this);
        NewCanvasDrawActivity activity = launch();
        SketchpadView pad = pad(activity);
        stroke(pad, 40, 200, 60);

        click(activity.findViewById(R.id.c_draw_save_image));
        // The first posted event carries the tag in slot 0 and the saved picture's path in slot 1.
        assertEquals("PIC_main.refresh", posted.get(0)[0]);
        String path = posted.get(0)[1];
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertTrue(new File(path).getParent().endsWith("sketch_book"));
        assertEquals(Color.BLACK, saved.getPixel(120, 60));

        // The database record is written after the save event is posted, so the test polls for it
        // before reading it.
        waitFor(() -> DrawDbUtils.findByPicName(path) != null);
        SketchInfo info = DrawDbUtils.findByPicName(path);
        assertEquals(pad.getCanvasWith(), info.getType());
        // The record's name must hold the stroke data as a JSON array whose entries include a t
        // field equal to 1.
        assertTrue(info.getName().startsWith("[{") && info.getName().contains("\"t\":1"));
        // a second after the success message the screen starts a new drawing
        waitFor(() -> pad.getmUndoRedoStack().getPenList().isEmpty());
    }

    @Test
    public void autosavedStrokesAreOfferedRestoredOnOkAndDroppedOnCancel() {
        Context app = RuntimeEnvironment.getApplication();
        NewCanvasDrawActivity first = launch();
        stroke(pad(first), 40, 200, 60);
        // Idling a little over a second lets the autosave run before the cache name in SketchPrefs
        // is checked.
        idle(1100);
        waitFor(() -> !SketchPrefs.getPicName(app, SketchPrefs.DRAW_CACHE_NEW_CANVAS_FILE).isEmpty());
        // Removing the controller from open before destroying it keeps closeScreens from
        // destroying it again.
        open.remove(0).pause().stop().destroy();

        NewCanvasDrawActivity second = launch();
        idle(1100);
        // Answering yes to the restore prompt must bring back exactly the one saved stroke.
        answerDialog(true);
        SketchpadView pad = pad(second);
        waitFor(() -> pad.getmUndoRedoStack().getPenList().size() == 1);
        idle(50);
        assertEquals(Color.BLACK, pixel(pad, 120, 60));
        // the restored strokes are autosaved again
        waitFor(() -> !SketchPrefs.getPicName(app, SketchPrefs.DRAW_CACHE_NEW_CANVAS_FILE).isEmpty());
        open.remove(0).pause().stop().destroy();

        NewCanvasDrawActivity third = launch();
        idle(1100);
        // Answering no must drop the cache: the stored name becomes an empty string and the pad
        // starts with no strokes.
        answerDialog(false);
        assertEquals("", SketchPrefs.getPicName(app, SketchPrefs.DRAW_CACHE_NEW_CANVAS_FILE));
        assertEquals(0, pad(third).getmUndoRedoStack().getPenList().size());
    }

    @Test
    public void penSettingsComeBackAndShapeNewStrokes() {
        NewCanvasDrawActivity activity = launch();
        SketchpadView pad = pad(activity);
        // The first tap on this button only switches the stroke type; a second tap opens the pen
        // settings screen.
        click(activity.findViewById(R.id.c_draw_fun1));
        assertEquals(4, pad.getmStrokeType());
        click(activity.findViewById(R.id.c_draw_fun1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawPenSetActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<DrawPenSetActivity> penSet = Robolectric.buildActivity(DrawPenSetActivity.class, intent).setup();
        ((SeekBar) penSet.get().findViewById(R.id.draw_pen_set_seekBar_size)).setProgress(30);
        ((SeekBar) penSet.get().findViewById(R.id.draw_pen_set_seekBar_alpha)).setProgress(128);
        // Going back from the settings screen is what carries the chosen size and alpha back to
        // the pad.
        penSet.get().onBackPressed();
        penSet.pause().stop().destroy();
        assertEquals(30, pad.getmMarkeDrawPenSize());
        assertEquals(128, pad.getMarkePenAplha());

        stroke(pad, 40, 200, 60);
        assertNotNull(pad.getmUndoRedoStack().getPenList().get(0));
        assertEquals(30, pad.getmUndoRedoStack().getPenList().get(0).getW());
        // An alpha of 128 is 0x80 in hex, so the stroke's colour string starts with "#80".
        assertTrue(pad.getmUndoRedoStack().getPenList().get(0).getC().startsWith("#80"));
        int marked = pixel(pad, 120, 60);
        // Black at alpha 128 blended over white gives a red channel of about 127, so a value
        // between 100 and 160 shows the translucent ink reached the canvas.
        assertTrue(Color.red(marked) > 100 && Color.red(marked) < 160);
    }
}
