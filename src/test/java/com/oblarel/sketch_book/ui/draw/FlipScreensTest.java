/*
 * Tests the photo screens: turning a photo into line art, cropping a detected sheet with OpenCV,
 * drawing over a picture, reloading stored strokes and sharing. Every input photo is made here: a
 * dark 300 by 400 PNG in the cache directory, optionally with a white sheet turned about its
 * centre. The shared Catcher, registered around each test, keeps only the latest bitmap and the
 * latest string array posted on EventBus. Waits run the main looper while sleeping in real time,
 * because detection and sketching happen off the main thread.
 */
package com.oblarel.sketch_book.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.bar.TitleBar;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.PointBt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Photo to sketch, edge crop, drawing over a picture and sharing, each with a photo made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipScreensTest {

    /** Receives what the screens post on EventBus. */
    public static class Catcher {
        /**
         * Overwritten by each bitmap post; the crop tests treat null as nothing posted yet.
         */
        public Bitmap bitmap;
        public String[] event;

        @Subscribe
        public void onBitmap(Bitmap b) {
            bitmap = b;
        }

        @Subscribe
        public void onEvent(String[] e) {
            event = e;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Catcher catcher = new Catcher();

    @Before
    public void register() {
        EventBus.getDefault().register(catcher);
    }

    @After
    public void unregister() {
        // lets ButterKnife's click debounce, shared by all screens, open again
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(catcher);
    }

    /** A dark photo, with a light sheet turned by the given degrees when sheet is true. */
    private String photo(String name, boolean sheet, float degrees) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // The background is 0xFF202020. The optional sheet is 180 by 260, centred on (150, 200),
        // so rotating about that point keeps it centred.
        canvas.drawColor(0xFF202020);
        if (sheet) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.rotate(degrees, 150, 200);
            canvas.drawRect(60, 70, 240, 330, paint);
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Runs the main looper while worker threads finish, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms of looper time and 10 ms of sleep before the
        // final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A single midpoint move between the down and the up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private FlipPhotoActivity openPhoto(String path) {
        // The photo screen is opened with imageType 6002 and the file path.
        Intent intent = new Intent(app, FlipPhotoActivity.class).putExtra("imageType", 6002).putExtra("imagePath", path);
        return Robolectric.buildActivity(FlipPhotoActivity.class, intent).setup().get();
    }

    private FlipCropImageActivity openCrop(String path, boolean auto) {
        // OpenCV has to be loaded before the crop screen detects edges.
        OpenCVLoader.initDebug();
        Intent intent = new Intent(app, FlipCropImageActivity.class).putExtra("imagePath", path).putExtra("auto_recognize", auto);
        return Robolectric.buildActivity(FlipCropImageActivity.class, intent).setup().get();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so the check separates "no dialog" from a dialog
        // with other text.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id._message)).getText().toString() : null;
    }

    @Test
    public void photoBecomesLineArtThatFlipsAndSaves() throws Exception {
        FlipPhotoActivity activity = openPhoto(photo("p.png", true, 0));
        assertEquals(300, activity.cropedImage.getImageBitmap().getWidth());
        idle(500);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlipCropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Shortly after opening, the photo screen hands the picture to the crop screen with
        // automatic detection on.
        assertTrue(crop.getBooleanExtra("auto_recognize", false));

        // the cropped photo comes back: grey with a dark line
        Bitmap cropped = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFFB0B0B0);
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        new Canvas(cropped).drawLine(20, 150, 180, 150, paint);
        EventBus.getDefault().post(cropped);
        // The sketch is made after the cropped bitmap arrives; this much time lets it finish.
        idle(300 + 2500);
        Bitmap sketch = activity.cropedImage.getImageBitmap();
        assertFalse(sketch == cropped);
        // black outlines along the line, white elsewhere
        assertEquals(Color.WHITE, sketch.getPixel(100, 50));
        assertEquals(Color.BLACK, sketch.getPixel(100, 145));
        // The 3-pixel line at y 150 becomes black edges on both sides, at 145 and 155, on a white
        // field.
        assertEquals(Color.BLACK, sketch.getPixel(100, 155));

        activity.findViewById(R.id.crop_flip_image).performClick();
        // The flip button swaps between the cropped bitmap and the sketch by identity, and swaps
        // back on a second tap.
        assertTrue(activity.cropedImage.getImageBitmap() == cropped);
        idle(100);
        activity.findViewById(R.id.crop_flip_image).performClick();
        assertTrue(activity.cropedImage.getImageBitmap() == sketch);

        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        assertEquals("PIC_main.add", catcher.event[0]);
        Bitmap saved = BitmapFactory.decodeFile(catcher.event[1]);
        assertEquals(activity.cropedImage.getWidth(), saved.getWidth());
        // The saved file is as wide as the view and white at the top centre.
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, 5));
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePhotoStopsBeforeCropping() {
        FlipPhotoActivity activity = openPhoto(new File(app.getCacheDir(), "none.png").getPath());
        idle(600);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("图片接收错误", dialogText());
    }

    @Test
    public void detectedSheetIsStraightenedAndPosted() throws Exception {
        FlipCropImageActivity activity = openCrop(photo("sheet.png", true, 10), true);
        waitFor(() -> catcher.bitmap != null);

        // the corners found lie near the turned sheet's, in the shown picture's pixels
        float scale = activity.sourceImageView.getDrawingCache().getWidth() / 300f;
        Map<Integer, PointF> points = activity.polygonView.getPoints();
        double rad = Math.toRadians(10);
        float[][] sheet = {{60, 70}, {240, 70}, {60, 330}, {240, 330}};
        for (int i = 0; i < 4; i++) {
            double dx = sheet[i][0] - 150;
            double dy = sheet[i][1] - 200;
            // Each corner is turned 10° about (150, 200). For (60, 70): dx −90, dy −130, so x ≈
            // 150 − 88.6 + 22.6 = 83.9 and y ≈ 200 − 15.6 − 128.0 = 56.4, each then multiplied by
            // scale, with a tolerance of 6.
            double x = (150 + dx * Math.cos(rad) - dy * Math.sin(rad)) * scale;
            double y = (200 + dx * Math.sin(rad) + dy * Math.cos(rad)) * scale;
            assertEquals(x, points.get(i).x, 6);
            assertEquals(y, points.get(i).y, 6);
        }
        // upright, inside the sheet, in the sheet's proportions
        Bitmap result = catcher.bitmap;
        // The posted crop keeps 180/260 ≈ 0.69 to within 0.1. It is white at every tenth pixel, so
        // it lies wholly inside the sheet.
        assertEquals(180 / 260f, result.getWidth() / (float) result.getHeight(), 0.1);
        for (int x = 0; x < result.getWidth(); x += 10) {
            for (int y = 0; y < result.getHeight(); y += 10) {
                assertEquals(Color.WHITE, result.getPixel(x, y));
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidShapeIsRefusedAndTheCropKeepsTheQuadSize() throws Exception {
        // The plain photo has no sheet and detection is off, so the polygon becomes visible for
        // manual dragging.
        FlipCropImageActivity activity = openCrop(photo("plain.png", false, 0), false);
        waitFor(() -> activity.polygonView.getVisibility() == View.VISIBLE);
        int w = activity.sourceImageView.getDrawingCache().getWidth();
        int h = activity.sourceImageView.getDrawingCache().getHeight();
        // Handles are offset by scanPadding, so the top-left corner is at (pad, pad).
        float pad = activity.getResources().getDimension(R.dimen.scanPadding);

        // the top-left corner dragged next to the bottom-right one
        drag(activity.polygonView, pad, pad, pad + w - 10, pad + h - 10);
        // Dropping a corner beside another leaves three points. Saving is then refused with the
        // not-valid dialog, and nothing is posted.
        assertEquals(3, activity.polygonView.getPoints().size());
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.titleBar);
        titleBar.getRightView().performClick();
        idle(100);
        assertEquals(activity.getString(R.string.crop_image_not_valid), dialogText());
        assertNull(catcher.bitmap);

        // The corner is dragged back to (0, 0), which restores four points. The crop then spans
        // the full shown image, w by h.
        drag(activity.polygonView, pad + w - 10, pad + h - 10, 0, 0);
        titleBar.getRightView().performClick();
        waitFor(() -> catcher.bitmap != null);
        assertEquals(w, catcher.bitmap.getWidth());
        assertEquals(h, catcher.bitmap.getHeight());
    }

    @Test
    public void editedPhotoIsDrawnOverAndSaved() throws Exception {
        FlipPhotoActivity photo = openPhoto(photo("e.png", false, 0));
        // The crop launch is taken off the queue first, so the next started activity is the edit
        // screen.
        shadowOf(photo).getNextStartedActivity();
        photo.findViewById(R.id.crop_edit_image).performClick();
        waitFor(() -> photo.isFinishing());
        Intent edit = shadowOf(photo).getNextStartedActivity();
        assertEquals(FlipDrawActivity.class.getName(), edit.getComponent().getClassName());

        FlipDrawActivity activity = Robolectric.buildActivity(FlipDrawActivity.class, edit).setup().get();
        // The picture has loaded into the pad once its dark background shows at (150, 250).
        waitFor(() -> activity.mImageView.getFinalCanvasSnapshot().getPixel(150, 250) == 0xFF202020);
        drag(activity.mImageView, 20, 100, 200, 100);
        assertEquals(1, activity.mImageView.getmUndoRedoStack().getDrawPerPens().size());

        activity.findViewById(R.id.draw_save_image).performClick();
        assertEquals("PIC_main.add", catcher.event[0]);
        Bitmap saved = BitmapFactory.decodeFile(catcher.event[1]);
        assertEquals(0xFF202020, saved.getPixel(150, 250));
        // The drag along y 100 drew black over the picture; the background is kept elsewhere.
        assertEquals(Color.BLACK, saved.getPixel(100, 100));
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedStrokesLoadAutosaveAndTheirRecordIsSavedAgain() throws Exception {
        String path = photo("r.png", false, 0);
        DrawPerPen pen = new DrawPerPen(1, 8, 100, "#FF0000FF",
                Arrays.asList(new PointBt(0, 20, 40, 20, 40, 1023), new PointBt(50, 180, 40, 180, 40, 1023)), 1023);
        String json = JSON.toJSONString(Arrays.asList(pen));
        // A database row keyed by the photo's path holds one blue stroke, which the draw screen
        // loads when opened with that path.
        DrawDbUtils.saveObjectToDb(new SketchInfo(300, 400, 100, json, path, 1023));

        Intent intent = new Intent(app, FlipDrawActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        FlipDrawActivity activity = Robolectric.buildActivity(FlipDrawActivity.class, intent).setup().get();
        waitFor(() -> activity.mImageView.getmUndoRedoStack().getDrawPerPens().size() == 1);
        waitFor(() -> {
            Bitmap snapshot = activity.mImageView.getFinalCanvasSnapshot();
            int[] pixels = new int[snapshot.getWidth() * snapshot.getHeight()];
            snapshot.getPixels(pixels, 0, snapshot.getWidth(), 0, 0, snapshot.getWidth(), snapshot.getHeight());
            // More than 500 blue pixels means the stored stroke has been redrawn, not just loaded
            // into the stack.
            return Arrays.stream(pixels).filter(p -> p == Color.BLUE).count() > 500;
        });
        // where it was drawn on the picture
        assertEquals(Color.BLUE, activity.mImageView.getFinalCanvasSnapshot().getPixel(100, 40));

        // the autosave, 3 s on, keeps the strokes under the picture's path
        idle(3000);
        // The autosave cache is matched against the picture path and holds the stroke JSON, blue
        // colour included.
        waitFor(() -> SketchPrefs.getPicInfoIfMatch(app, "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE", path).getName() != null);
        assertTrue(SketchPrefs.getPicInfoIfMatch(app, "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE", path).getName().contains("#FF0000FF"));

        drag(activity.mImageView, 20, 200, 200, 200);
        activity.findViewById(R.id.draw_save_image).performClick();
        String savedPath = catcher.event[1];
        waitFor(() -> DrawDbUtils.findByPicName(savedPath) != null);
        // The saved record holds the stored stroke plus the new one.
        assertEquals(2, JSON.parseArray(DrawDbUtils.findByPicName(savedPath).getName()).size());
        idle(1000);
        waitFor(activity::isFinishing);
    }

    @Test
    public void shareHandsTheImageToTheChooser() throws Exception {
        FlipPhotoActivity activity = openPhoto(photo("s.png", false, 0));
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.crop_share_image).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing wraps ACTION_SEND in a chooser and grants read access to a content URI, which
        // decodes back to the 300-pixel-wide photo.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
