/*
 * Represents one stroke: its stored record and the state needed to draw it live or replay it. Live
 * input goes through touchDown, touchMove and touchUp. Each call appends the raw point to i and
 * extends mPath through toX/toY. When draw finds the path empty, it rebuilds the path from i
 * through buildPath, which is how recorded strokes are replayed. draw sends the path to preview or
 * permanent canvases, with the paint chosen by type and the width from strokeWidth. A fill stroke
 * (type 3) works differently: run flood-fills a bitmap off the drawing path and keeps the pixels,
 * and drawFill later lays them on the front layer. The path methods are synchronized because
 * input, replay and view drawing can reach one pen from different threads.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.oblarel.sketch_book.ui.AppConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its stored record (t type, w width, s duration in ms, c colour, i points), the tool
 * that records live input, and the replay of a recorded stroke. Only t, w, s, c and i have bean
 * accessors, so only they are written by fastjson. Type 3 is a fill started from the first point.
 */
public class DrawPerPen implements Runnable {

    public interface FinishedListener {
        void onFinished(int[] pixels);
    }

    /**
     * Stroke type: 4 and 6 go to the marker layer, 5 and 6 erase, 3 fills, and the others are
     * drawn as ink.
     */
    private int t = 1;
    /**
     * The base width, scaled by drawRate and, in mode 1001, by pressure.
     */
    private int w = 4;
    /**
     * Set by touchUp to the last point's getD minus the first point's getD.
     */
    private long s;
    /**
     * Parsed by parseColor: anything after the first '&' is ignored, and a missing '#' is added.
     */
    private String c = "#FF000000";
    private List<PointBt> i = new ArrayList<>();

    private boolean touchUp;
    /**
     * Becomes true once the stroke is rendered onto a permanent layer. SketchpadView then stops
     * drawing it as a preview, and commitStroke skips a second draw.
     */
    private boolean hasDrawed;
    /**
     * Only mode 1001 scales the width by pressure.
     */
    private int drawMode = 1001;
    /**
     * A value of 0 or less turns off pressure scaling in strokeWidth.
     */
    private int pm = AppConstants.DEFAULT_PRESSURE_MAX;
    private float drawRate = 1f;
    /**
     * The offset is added after scaling. SketchpadView sets it to the paper's position so that
     * layer canvases shifted by the opposite amount line up.
     */
    private float offX;
    private float offY;
    private boolean ios;
    private float iosRate = 1f;
    /** Sum of the point pressures; -111 until a player prepares the pen. */
    private float drawPressure = -111f;
    /**
     * Running totals kept by drawDown and drawMove. strokeWidth uses them only while drawPressure
     * is still -111.
     */
    private float pressureSum;
    private int pressureCount;
    private final Path mPath = new Path();
    /**
     * The number of points in mPath. Zero means the path has not been built and draw must rebuild
     * it from i.
     */
    private int pathPoints;
    /**
     * The scaled first point; a one-point stroke is drawn as a dot here.
     */
    private float firstX;
    private float firstY;

    private Bitmap mBitmap;
    private FinishedListener finishedListener;
    /**
     * The fill result from run, with its size in pixelsWidth and pixelsHeight. It is null when the
     * fill could not start.
     */
    private int[] pixels;
    private int pixelsWidth;
    private int pixelsHeight;

    public DrawPerPen() {
    }

    public DrawPerPen(int t, int w, long s, String c, List<PointBt> i, int pressureMax) {
        this.t = t;
        this.w = w;
        this.s = s;
        this.c = c;
        this.i = i;
        this.pm = pressureMax;
    }

    /**
     * A stroke of the Bluetooth board (type 2) with the given width.
     */
    public DrawPerPen(int w, String c, int pressureMax) {
        this(2, w, 0, c, new ArrayList<PointBt>(), pressureMax);
    }

    public static String int2HexColor(int color) {
        // Alpha is written first, so opaque black gives "#FF000000", the same form as the default
        // c. Negative ints print as their 32-bit hex.
        return String.format("#%08X", color);
    }

    static int parseColor(String c) {
        // A missing or empty colour falls back to black instead of failing.
        if (c == null || c.length() == 0) {
            return Color.BLACK;
        }
        String color = c.split("&")[0];
        // For example, "FF0000" becomes "#FF0000". A string Color.parseColor does not recognise
        // throws IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public List<PointBt> getI() {
        return i;
    }

    public void setI(List<PointBt> i) {
        this.i = i;
    }

    public boolean g_TouchUp() {
        return touchUp;
    }

    public void s_TouchUp(boolean touchUp) {
        this.touchUp = touchUp;
    }

    public boolean g_hasDrawed() {
        return hasDrawed;
    }

    public void s_hasDrawed(boolean hasDrawed) {
        this.hasDrawed = hasDrawed;
    }

    public void s_DrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void s_DrawRate(float rate) {
        this.drawRate = rate;
    }

    public void setReSizeXy(float offX, float offY) {
        this.offX = offX;
        this.offY = offY;
    }

    public void s_Pm(int pm) {
        this.pm = pm;
    }

    public void s_Ios(boolean ios) {
        this.ios = ios;
    }

    public void s_IosRate(float iosRate) {
        this.iosRate = iosRate;
    }

    public void s_DrawPressure(float drawPressure) {
        this.drawPressure = drawPressure;
    }

    public float g_DrawPressure() {
        return drawPressure;
    }

    public Path g_mPath() {
        return mPath;
    }

    public void initPen(int t, int w, String c) {
        this.t = t;
        this.w = w;
        this.c = c;
    }

    private float toX(float x) {
        // For example, with ios on, iosRate 2, drawRate 1.5 and offX 10, x = 4 maps to 4 × 2 × 1.5
        // + 10 = 22.
        return (ios ? x * iosRate : x) * drawRate + offX;
    }

    private float toY(float y) {
        return (ios ? y * iosRate : y) * drawRate + offY;
    }

    // ---- live input: the point is recorded as given and drawn at its scaled, shifted place ----

    public synchronized void touchDown(float x, float y, float p) {
        // The raw point is kept for replay, together with its converted position and the current
        // time. The flags are reset so the new stroke shows as a preview until it is committed.
        i.add(new PointBt(System.currentTimeMillis(), x, y, toX(x), toY(y), p));
        touchUp = false;
        hasDrawed = false;
        drawDown(x, y, p);
    }

    public synchronized void touchMove(float x, float y, float p) {
        i.add(new PointBt(System.currentTimeMillis(), x, y, toX(x), toY(y), p));
        drawMove(x, y, p);
    }

    public synchronized void touchUp(float x, float y, float p) {
        i.add(new PointBt(System.currentTimeMillis(), x, y, toX(x), toY(y), p));
        drawUp(x, y, p);
        // The list has at least one point here because of the add just above.
        s = i.get(i.size() - 1).getD() - i.get(0).getD();
    }

    // ---- replay of stored points ----

    public synchronized void drawDown(float x, float y, float p) {
        // The path restarts on every down, so a replayed stroke never keeps segments from an
        // earlier pass.
        mPath.reset();
        firstX = toX(x);
        firstY = toY(y);
        mPath.moveTo(firstX, firstY);
        pathPoints = 1;
        pressureSum = p;
        pressureCount = 1;
    }

    public synchronized void drawMove(float x, float y, float p) {
        // A move with no prior down starts the path, so the first stored point does not have to
        // come through drawDown.
        if (pathPoints == 0) {
            drawDown(x, y, p);
            return;
        }
        mPath.lineTo(toX(x), toY(y));
        pathPoints++;
        pressureSum += p;
        pressureCount++;
    }

    public synchronized void drawUp(float x, float y, float p) {
        // The up point is added as the last segment before the stroke is flagged as finished.
        drawMove(x, y, p);
        touchUp = true;
    }

    public void drawPlay(Canvas view, Canvas temp, Canvas mark, Canvas front) {
        draw(view, temp, mark, front);
    }

    public void drawFinished(Canvas mark, Canvas front) {
        // This method and drawPoint draw only onto the permanent layers, so each marks the stroke
        // as drawn.
        draw(null, null, mark, front);
    }

    public void drawPoint(Canvas mark, Canvas front) {
        draw(null, null, mark, front);
    }

    /**
     * Draws the stroke onto the given canvases; any of them may be null. view and temp only show
     * the stroke (a live preview); mark and front are the permanent layers, and drawing there marks
     * the stroke as drawn. Marker strokes (4, 6) go to mark, the others to front; without mark the
     * target is a flattened picture, where erasers paint the paper white instead of clearing.
     */
    public synchronized void draw(Canvas view, Canvas temp, Canvas mark, Canvas front) {
        // A fill ignores the preview canvases and the marker layer, and it draws nothing until run
        // has produced pixels.
        if (t == 3) {
            drawFill(front);
            return;
        }
        if (pathPoints == 0) {
            buildPath();
        }
        // A stroke with no stored points draws nothing and keeps hasDrawed false.
        if (pathPoints == 0) {
            return;
        }
        if (view != null) {
            render(view, false);
        }
        if (temp != null) {
            render(temp, false);
        }
        // For example, t = 6 with mark null goes to front, and because flattened is then true, it
        // paints white.
        Canvas target = (t == 4 || t == 6) && mark != null ? mark : front;
        if (target != null) {
            // Drawing here with no mark canvas counts as drawing onto a flattened picture.
            render(target, mark == null);
            hasDrawed = true;
        }
    }

    private void buildPath() {
        for (int k = 0; k < i.size(); k++) {
            PointBt point = i.get(k);
            if (k == 0) {
                // Replay goes through drawDown and drawMove, so the pressure sums are rebuilt
                // along with the path.
                drawDown(point.getX(), point.getY(), point.getP());
            } else {
                drawMove(point.getX(), point.getY(), point.getP());
            }
        }
    }

    private void render(Canvas canvas, boolean flattened) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth());
        // On a separate layer, CLEAR makes pixels transparent so the layers below show through. On
        // a flattened picture nothing lies below, so white stands in for the paper.
        if (t == 5 || t == 6) {
            if (flattened) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        } else {
            paint.setColor(parseColor(c));
        }
        // A path holding only a moveTo renders nothing, so a single-point stroke is drawn as a
        // round-capped point.
        if (pathPoints == 1) {
            canvas.drawPoint(firstX, firstY, paint);
        } else {
            canvas.drawPath(mPath, paint);
        }
    }

    /**
     * In mode 1001 the width follows the mean pressure against the pressure maximum.
     */
    private float strokeWidth() {
        float width = w * drawRate;
        // Once drawPressure is set, it is taken as the sum over all stored points, so it is
        // divided by i.size().
        float sum = drawPressure != -111f ? drawPressure : pressureSum;
        int count = drawPressure != -111f ? i.size() : pressureCount;
        if (drawMode == 1001 && pm > 0 && count > 0) {
            // For example, with w = 4, drawRate 1, pm 1000 and a mean pressure of 500, the factor
            // is 0.5 and the width 2. A mean of 40 gives 0.04, which is raised to the 0.1 floor,
            // giving 0.4 and then the 1-pixel minimum.
            width = width * Math.min(1f, Math.max(0.1f, sum / count / pm));
        }
        return Math.max(1f, width);
    }

    // ---- type 3: fill ----

    public void setmBitmap(Activity activity, Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setFinishedListener(FinishedListener listener) {
        this.finishedListener = listener;
    }

    public void s_Pixels(int[] pixels) {
        this.pixels = pixels;
    }

    /**
     * Fills the area of the bitmap given by setmBitmap that has the colour of the first point,
     * and hands the fill (the colour there, transparent elsewhere) to the listener.
     */
    @Override
    public void run() {
        int[] result = null;
        if (mBitmap != null && !i.isEmpty()) {
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // The seed is the first stored point scaled by drawRate only; offX, offY and iosRate
            // are not applied.
            int sx = (int) (i.get(0).getX() * drawRate);
            int sy = (int) (i.get(0).getY() * drawRate);
            // A seed outside the bitmap leaves result null, and the listener still receives that
            // null.
            if (sx >= 0 && sy >= 0 && sx < bw && sy < bh) {
                int[] source = new int[bw * bh];
                mBitmap.getPixels(source, 0, bw, 0, 0, bw, bh);
                result = new int[bw * bh];
                // Each pixel is marked as soon as it is queued, so it is pushed at most once.
                // Without this, the loop could revisit pixels indefinitely.
                boolean[] seen = new boolean[bw * bh];
                // Pixels join the fill only if their ARGB matches the seed pixel exactly; there is
                // no tolerance.
                int seed = source[sy * bw + sx];
                int color = parseColor(c);
                // An explicit stack is used instead of recursion, so a large area cannot exhaust
                // the thread's call stack.
                ArrayDeque<Integer> todo = new ArrayDeque<>();
                todo.push(sy * bw + sx);
                seen[sy * bw + sx] = true;
                while (!todo.isEmpty()) {
                    int k = todo.pop();
                    result[k] = color;
                    int x = k % bw;
                    // The column checks stop the left and right neighbours from wrapping onto the
                    // next or previous row. Neighbours above and below that fall off the bitmap
                    // are caught by the bounds test.
                    int[] next = {x > 0 ? k - 1 : -1, x < bw - 1 ? k + 1 : -1, k - bw, k + bw};
                    for (int n : next) {
                        if (n >= 0 && n < source.length && !seen[n] && source[n] == seed) {
                            seen[n] = true;
                            todo.push(n);
                        }
                    }
                }
                pixelsWidth = bw;
                pixelsHeight = bh;
            }
        }
        pixels = result;
        // The bitmap is released after one run, so another run needs a new setmBitmap call, or it
        // yields null.
        mBitmap = null;
        if (finishedListener != null) {
            // The listener runs on whatever thread executed run.
            finishedListener.onFinished(result);
        }
    }

    private synchronized void drawFill(Canvas front) {
        if (pixels == null || front == null) {
            return;
        }
        Bitmap fill = Bitmap.createBitmap(pixels, pixelsWidth, pixelsHeight, Bitmap.Config.ARGB_8888);
        // The pixels are those of the picture, so they are laid over it without the layer's offset.
        front.save();
        front.setMatrix(new Matrix());
        front.drawBitmap(fill, 0, 0, null);
        front.restore();
        // Fill pixels are drawn only onto front, and a new bitmap is made from them on each call.
        hasDrawed = true;
    }
}
