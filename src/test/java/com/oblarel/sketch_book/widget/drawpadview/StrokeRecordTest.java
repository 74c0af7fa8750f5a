/*
 * Checks how sketch strokes survive storage and restoring. DrawPerPen lists written with fastjson
 * keep only their short stored keys, and DrawDbUtils.loadPerPenData reads them back, either from
 * SketchPrefs or from the record itself, through a single callback. A SketchpadView's undo stack
 * then redraws restored strokes scaled and placed on its paper. Native graphics mode makes the
 * view draw real pixels, so the tests can read colours from its canvas snapshot.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.draw.DrawTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeRecordTest {

    /**
     * Builds one black horizontal stroke of 11 points at height y, with x running from 20 to 20 +
     * 10 * 16 = 180; index only shifts the first PointBt argument, so strokes built in a loop
     * differ there.
     */
    private static DrawPerPen line(int type, float y, int index) {
        List<PointBt> points = new ArrayList<>();
        for (int k = 0; k <= 10; k++) {
            points.add(new PointBt(1000 + index * 100 + k, 20 + k * 16, y, 0, 0, 1023));
        }
        return new DrawPerPen(type, 4, 10, "#000000", points, 1023);
    }

    @Test
    public void strokeJsonKeepsOnlyTheStoredFieldsAndReadsBackUnprepared() {
        DrawPerPen pen = new DrawPerPen(4, 12, 0, DrawPerPen.int2HexColor(0x80FF0000), new ArrayList<PointBt>(), 900);
        pen.touchDown(10, 20, 300);
        pen.touchMove(30, 40, 600);
        pen.touchUp(50, 60, 900);
        List<DrawPerPen> list = new ArrayList<>();
        list.add(pen);

        // Without DisableCircularReferenceDetect fastjson may write repeated objects as $ref
        // references; with it each object is written out in full.
        String json = JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect);
        // Sorting the keys in a TreeSet makes the check independent of fastjson's field order.
        assertEquals("[c, i, s, t, w]", new TreeSet<>(JSON.parseArray(json).getJSONObject(0).keySet()).toString());
        assertEquals("[d, p, x, y]", new TreeSet<>(JSON.parseArray(json).getJSONObject(0).getJSONArray("i").getJSONObject(0).keySet()).toString());

        DrawPerPen back = JSON.parseArray(json).getObject(0, DrawPerPen.class);
        assertEquals(4, back.getT());
        assertEquals(12, back.getW());
        assertEquals("#80FF0000", back.getC());
        assertEquals(pen.getS(), back.getS());
        // One point each for touchDown, touchMove and touchUp; index 1 is the move at (30, 40)
        // with 600.
        assertEquals(3, back.getI().size());
        assertEquals(40f, back.getI().get(1).getY(), 0f);
        assertEquals(600, back.getI().get(1).getP());
        // Drawing pressure is not among the stored keys, so a stroke read back holds -111 rather
        // than anything taken from its points.
        assertEquals(-111f, back.g_DrawPressure(), 0f);
    }

    private static List<DrawPerPen> load(SketchInfo info) throws InterruptedException {
        final List<DrawPerPen> result = new ArrayList<>();
        // The callback may arrive on another thread, hence the atomic counter and the latch.
        final AtomicInteger calls = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        DrawDbUtils.loadPerPenData(info, new DrawDbUtils.DrawLoadCallback() {
            @Override
            public void onPerPenLoaded(SketchInfo drawInfo, List<DrawPerPen> perPens) {
                calls.incrementAndGet();
                result.addAll(perPens);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The extra 200 ms gives a second callback time to arrive, so a double delivery fails the
        // count check.
        Thread.sleep(200);
        assertEquals(1, calls.get());
        return result;
    }

    @Test
    public void largeRecordsLoadOnceInOrderFromTheirPrefsFileAndEmptyOnesLoadEmpty() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        List<DrawPerPen> pens = new ArrayList<>();
        for (int n = 0; n < 250; n++) {
            pens.add(line(1, n, n));
        }
        String path = "/pictures/large.png";
        // 250 strokes are saved under the picture path, each with y equal to its number, so the
        // loop below checks both count and order.
        SketchPrefs.saveCachePicInfo(app, "uuid-large", 300, 400,
                JSON.toJSONString(pens, SerializerFeature.DisableCircularReferenceDetect), path, 1023);

        List<DrawPerPen> loaded = load(new SketchInfo(300, 400, 0, path, path, 1023));
        assertEquals(250, loaded.size());
        for (int n = 0; n < 250; n++) {
            assertEquals(n, loaded.get(n).getI().get(0).getY(), 0f);
        }

        // strokes kept in the record itself, also when it has no path
        assertEquals(1, load(new SketchInfo(300, 400, 0, JSON.toJSONString(pens.subList(0, 1)), "", 1023)).size());
        // a record whose prefs file is gone, and one with no stroke text
        assertEquals(0, load(new SketchInfo(300, 400, 0, "/pictures/gone.png", "/pictures/gone.png", 1023)).size());
        // Stroke text "null" also loads as an empty list through the same single callback.
        assertEquals(0, load(new SketchInfo(300, 400, 0, "null", "/pictures/none.png", 1023)).size());
    }

    private static SketchpadView laidOut(int w, int h) {
        SketchpadView view = new SketchpadView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        // Exact measure and layout, followed by idling, let the view finish any size-dependent
        // work it posted before strokes are restored.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static int pixel(SketchpadView view, int x, int y) {
        Bitmap snapshot = view.getFinalCanvasSnapshot();
        return snapshot.getPixel(x, y);
    }

    @Test
    public void restoredStrokesAreFittedIntoTheViewAndLineUpWithThePaper() {
        // a 400x200 recording shrinks by half into a 200x200 view, centred vertically
        SketchpadView wide = laidOut(200, 200);
        List<DrawPerPen> pens = new ArrayList<>();
        pens.add(line(1, 100, 0));
        // Halving fits the 400x200 recording into 200x100, centred with (200 - 100) / 2 = 50 above
        // it: y 100 maps to 50 + 50 = 100 and x 20..180 maps to 10..90.
        wide.getmUndoRedoStack().restorePens(1023, 400, 200, 200, 200, pens);
        assertEquals(Color.BLACK, pixel(wide, 50, 100));
        // x 120 lies past the shrunken line's end at 90, so it stays white.
        assertEquals(Color.WHITE, pixel(wide, 120, 100));

        // a paper smaller than the view sits centred in it; restored strokes keep their place on it,
        // and a finger stroke drawn over them with an eraser meets them there
        SketchpadView small = laidOut(200, 200);
        small.setBtDrawCanvasWh(160, 100);
        List<DrawPerPen> more = new ArrayList<>();
        more.add(line(1, 50, 0));
        // The recording matches the 160x100 paper, so the line needs no scaling and stays at paper
        // height 50, where the snapshot shows it.
        small.getmUndoRedoStack().restorePens(1023, 160, 100, 200, 200, more);
        assertEquals(Color.BLACK, pixel(small, 100, 50));
        small.setLocked(false);
        small.setStrokeType(5, false);
        DrawTestSupport.stroke(small, 110, 130, 100);
        // The eraser stroke, given in view coordinates, lands on the restored line near x 100 and
        // clears it there, while the part at x 60 stays black.
        assertEquals(Color.WHITE, pixel(small, 100, 50));
        assertEquals(Color.BLACK, pixel(small, 60, 50));
    }
}
