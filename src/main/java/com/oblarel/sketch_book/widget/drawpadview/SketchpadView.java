/*
 * Shows a drawing "paper" of canvasWidth × canvasHeight centred in the view, and records touch
 * strokes onto layer bitmaps. placePaper computes the paper offset and creates translated
 * canvases. Touch input goes to mCurTool, a DrawPerPen made fresh on each down. commitStroke draws
 * the stroke permanently and hands it to the SketchpadPlayer. onDraw stacks paper, background
 * picture, marker layers and front layer, and draws any not-yet-committed stroke as a preview
 * inside its own layer. An optional refresh thread posts invalidates every 30 ms while playback
 * drawing is on.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblarel.sketch_book.ui.AppConstants;

import java.util.ArrayList;

/**
 * The drawing view. The paper (canvas width x height) lies centred in the view, over it the
 * background picture, the marker layer (types 4 and 6), the temporary marker layer and the front
 * layer (pen, upload and fill strokes, types 1, 2, 3 and 5). Stroke points are kept in paper
 * coordinates; the layer canvases are shifted so that pens draw in view coordinates. Strokes may
 * be drawn from worker threads: those only draw into the layer bitmaps and ask for a redraw.
 */
public class SketchpadView extends View {

    public enum DRAW_MODE {
        TOP, BOTTOM, LEFT, RIGHT
    }

    private final SketchpadPlayer mUndoRedoStack;
    private boolean locked;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * The paper's offset in the view. It is negative when the paper is larger than the view.
     */
    private int paperLeft;
    private int paperTop;
    /**
     * Layer bitmaps and canvases are volatile because worker threads read them while reset and
     * setBtDrawCanvasWh replace them.
     */
    private volatile Bitmap markeBitmap;
    private volatile Bitmap markeTempBitmap;
    private volatile Bitmap frontBitmap;
    private volatile Bitmap editBitmap;
    private volatile Canvas markeCanvas;
    private volatile Canvas markeTempCanvas;
    private volatile Canvas canvasFront;

    private int mStrokeType = 1;
    private int mStrokeColor = Color.BLACK;
    private int mDrawPenSize = 4;
    private int mMarkeDrawPenSize = 20;
    /**
     * The alpha byte (0..255) that setStrokeType puts into marker colours.
     */
    private int markePenAplha = 77;
    private int pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;
    private int myDefaultPressure = AppConstants.DEFAULT_PRESSURE_MAX;
    private int drawMode = 0;

    /**
     * The stroke under the finger. playPen is a stroke being replayed. Both are drawn as previews
     * until their hasDrawed turns true.
     */
    private volatile DrawPerPen mCurTool;
    private volatile DrawPerPen playPen;
    /**
     * Drives both the refresh thread's invalidates and the cursor circle in onDraw.
     */
    private volatile boolean doDrawIng;
    private float cursorX = -1;
    private float cursorY = -1;
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paperPaint = new Paint();

    private Thread refreshThread;
    private volatile boolean refreshing;

    public SketchpadView(Context context) {
        this(context, null);
    }

    public SketchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUndoRedoStack = new SketchpadPlayer(this, 1);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.GRAY);
        paperPaint.setColor(Color.WHITE);
    }

    /**
     * Maps a raw pressure (0..pressureMax) through the curve of the level, 1 (hard) .. 4 (soft),
     * 3 being linear. The result is on the same scale; 0 and negative values are passed through.
     */
    public static float adjustPressure(int level, int pressureMax, float raw) {
        if (raw <= 0 || pressureMax <= 0) {
            return raw;
        }
        double[] exponents = {2.0, 1.5, 1.0, 0.6};
        // The level is clamped to 1..4, so 0 acts as 1 and 9 acts as 4.
        int index = Math.max(1, Math.min(4, level)) - 1;
        float fraction = Math.min(1f, raw / pressureMax);
        // For example, with pressureMax 1000 and raw 500, level 1 gives 1000 × 0.5² = 250 and
        // level 4 gives 1000 × 0.5^0.6 ≈ 660. Raw values above the maximum come out as exactly
        // pressureMax.
        return (float) (pressureMax * Math.pow(fraction, exponents[index]));
    }

    public SketchpadPlayer getmUndoRedoStack() {
        return mUndoRedoStack;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // ---- sizes ----

    public void setBtDrawCanvasWh(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
        // Dropping all three bitmaps makes placePaper create blank ones of the new size. Earlier
        // strokes return only through rebuildCanvases(true).
        markeBitmap = null;
        frontBitmap = null;
        markeTempBitmap = null;
        placePaper();
    }

    public int getCanvasWith() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getmViewWith() {
        return getWidth();
    }

    public int getmViewHeight() {
        return getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until a paper size is given, the paper takes the view's own size.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            setBtDrawCanvasWh(w, h);
        } else {
            placePaper();
        }
    }

    /**
     * Centres the paper in the view and (re)makes the layer canvases, with new blank bitmaps when
     * there are none of the paper's size.
     */
    private synchronized void placePaper() {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        // For example, a 1080-wide view with 800-wide paper gives 140. Before layout the width is
        // 0 and the offset stays 0.
        paperLeft = getWidth() > 0 ? (getWidth() - canvasWidth) / 2 : 0;
        paperTop = getHeight() > 0 ? (getHeight() - canvasHeight) / 2 : 0;
        // The three bitmaps are always created and dropped together, so checking frontBitmap is
        // enough.
        if (frontBitmap == null) {
            markeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            markeTempBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            frontBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
        // The canvases are always remade so they carry the current offset, while existing bitmaps
        // keep their content.
        markeCanvas = layerCanvas(markeBitmap);
        markeTempCanvas = layerCanvas(markeTempBitmap);
        canvasFront = layerCanvas(frontBitmap);
        redraw();
    }

    private Canvas layerCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // With paperLeft 140, a pen point at view x 140 lands on bitmap column 0.
        canvas.translate(-paperLeft, -paperTop);
        return canvas;
    }

    /**
     * Clears the layers (making them if dropped); with redrawStrokes every stroke of the undo stack
     * is drawn again.
     */
    public void rebuildCanvases(boolean redrawStrokes) {
        if (frontBitmap == null) {
            placePaper();
        } else {
            // The layers are cleared in place, so the canvases already handed out stay valid.
            markeBitmap.eraseColor(Color.TRANSPARENT);
            markeTempBitmap.eraseColor(Color.TRANSPARENT);
            frontBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (redrawStrokes) {
            mUndoRedoStack.redrawAll();
        }
        redraw();
    }

    public Canvas getmMarkeCanvas() {
        return markeCanvas;
    }

    public Canvas getmCanvasFront() {
        return canvasFront;
    }

    public Canvas getmMarkeCanvas_temp() {
        return markeTempCanvas;
    }

    public void setEditBitmap(Bitmap bitmap) {
        editBitmap = bitmap;
        redraw();
    }

    // ---- pen settings ----

    public void setPressureMax(int pressureMax) {
        this.pressureMax = pressureMax;
    }

    public int getPressureMax() {
        return pressureMax;
    }

    public void setMyDefaultPressure(int pressure) {
        this.myDefaultPressure = pressure;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * With newTool a new stroke of the type starts, with the current colour, size and alpha; an
     * eraser stroke (5, 6) records the paper's white, so that a copy replayed as ink erases.
     */
    public void setStrokeType(int type, boolean newTool) {
        mStrokeType = type;
        if (newTool) {
            boolean marker = type == 4 || type == 6;
            // For example, alpha 77 (0x4D) with red 0xFFFF0000 gives 0x4DFF0000. Erasers record
            // white whatever the chosen colour is.
            int color = type == 4 ? (markePenAplha << 24) | (mStrokeColor & 0xFFFFFF)
                    : type == 5 || type == 6 ? Color.WHITE : mStrokeColor;
            DrawPerPen tool = new DrawPerPen(type, marker ? mMarkeDrawPenSize : mDrawPenSize, 0,
                    DrawPerPen.int2HexColor(color), new ArrayList<PointBt>(), pressureMax);
            tool.s_DrawMode(drawMode);
            // This offset matches the layer canvases' translation, so paper coordinates land on
            // the paper both in the bitmaps and in the view.
            tool.setReSizeXy(paperLeft, paperTop);
            mCurTool = tool;
        }
    }

    public int getmStrokeType() {
        return mStrokeType;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public int getmStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeSize(int size, int type) {
        if (type == 4 || type == 6) {
            mMarkeDrawPenSize = size;
        } else {
            mDrawPenSize = size;
        }
    }

    public int getmDrawPenSize() {
        return mDrawPenSize;
    }

    public int getmMarkeDrawPenSize() {
        return mMarkeDrawPenSize;
    }

    public void setMarkePenAplha(int alpha) {
        markePenAplha = alpha;
    }

    public int getMarkePenAplha() {
        return markePenAplha;
    }

    // ---- strokes ----

    public DrawPerPen getmCurTool() {
        return mCurTool;
    }

    /**
     * Ends the current stroke: draws it onto its layer unless done, and adds it to the undo stack.
     */
    public void commitStroke() {
        DrawPerPen tool = mCurTool;
        if (tool == null) {
            return;
        }
        // A live stroke normally has only been previewed, so this is where it first reaches its
        // permanent layer.
        if (!tool.g_hasDrawed()) {
            tool.draw(null, null, markeCanvas, canvasFront);
        }
        mUndoRedoStack.addPen(tool);
        // The tool is cleared after it is stored, so onDraw stops previewing it and relies on the
        // layer bitmap.
        mCurTool = null;
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // While locked, touches go to the base View and no stroke is recorded.
            return super.onTouchEvent(event);
        }
        // Points are recorded in paper coordinates; the pen adds the offset again when drawing.
        float x = event.getX() - paperLeft;
        float y = event.getY() - paperTop;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setStrokeType(mStrokeType, true);
                // Touch strokes always use myDefaultPressure; the event's own pressure is not
                // read.
                mCurTool.touchDown(x, y, myDefaultPressure);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurTool != null) {
                    // Batched historical samples are fed first, in order, so fast moves keep every
                    // point and not only the latest one.
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        mCurTool.touchMove(event.getHistoricalX(h) - paperLeft, event.getHistoricalY(h) - paperTop, myDefaultPressure);
                    }
                    mCurTool.touchMove(x, y, myDefaultPressure);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is committed just like a normal lift.
            case MotionEvent.ACTION_CANCEL:
                if (mCurTool != null) {
                    mCurTool.touchUp(x, y, myDefaultPressure);
                    commitStroke();
                }
                break;
        }
        invalidate();
        return true;
    }

    public void setDrawPerPen(DrawPerPen pen) {
        playPen = pen;
    }

    public void setDoDrawIng(boolean doDrawIng) {
        this.doDrawIng = doDrawIng;
    }

    public void setCursorPosition(float x, float y) {
        cursorX = x;
        cursorY = y;
        postInvalidate();
    }

    /** Undo, the undo buttons' call. */
    public void undo() {
        mUndoRedoStack.undo();
    }

    /** Faster playback. */
    public void speedUp() {
        mUndoRedoStack.speedUp();
    }

    /** Slower playback. */
    public void slowDown() {
        mUndoRedoStack.slowDown();
    }

    /** Play or pause the playback. */
    public void togglePlay(RelativeLayout title, ProgressBar bar, ImageView playBtn) {
        mUndoRedoStack.togglePlay(title, bar, playBtn);
    }

    public void clearAll() {
        mUndoRedoStack.clear();
        mCurTool = null;
        rebuildCanvases(false);
    }

    public void reset() {
        stopRefreshThread();
        mUndoRedoStack.clear();
        mCurTool = null;
        playPen = null;
        editBitmap = null;
        // The canvases stay, so a worker still drawing only draws into the dropped bitmaps.
        markeBitmap = null;
        markeTempBitmap = null;
        frontBitmap = null;
        redraw();
    }

    // ---- showing ----

    public void redraw() {
        postInvalidate();
    }

    public void startRefreshThread() {
        // A second start while the thread is alive does nothing, so only one refresher runs.
        if (refreshThread != null && refreshThread.isAlive()) {
            return;
        }
        refreshing = true;
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (refreshing) {
                    if (doDrawIng) {
                        postInvalidate();
                    }
                    try {
                        // A 30 ms sleep gives roughly 33 redraw requests a second while doDrawIng
                        // is set.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread at once, without waiting
                        // for the flag check.
                        return;
                    }
                }
            }
        });
        // A daemon thread does not keep the process from exiting if stop is never called.
        refreshThread.setDaemon(true);
        refreshThread.start();
    }

    public void stopRefreshThread() {
        refreshing = false;
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    /** A new bitmap of the paper with all layers flattened; the caller recycles it. */
    public Bitmap getFinalCanvasSnapshot() {
        // The size is at least 1 because Bitmap.createBitmap rejects a width or height of 0.
        Bitmap snapshot = Bitmap.createBitmap(Math.max(1, canvasWidth), Math.max(1, canvasHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.drawColor(Color.WHITE);
        // Each volatile field is read once, so a concurrent reset cannot null a layer between its
        // check and its use.
        Bitmap edit = editBitmap, marke = markeBitmap, front = frontBitmap;
        if (edit != null) {
            // The order matches onDraw, but the temporary marker layer and uncommitted strokes are
            // left out.
            canvas.drawBitmap(edit, null, fitted(edit, 0, 0), null);
        }
        if (marke != null) {
            canvas.drawBitmap(marke, 0, 0, null);
        }
        if (front != null) {
            canvas.drawBitmap(front, 0, 0, null);
        }
        return snapshot;
    }

    public Bitmap getCanvasSnapshot() {
        return getFinalCanvasSnapshot();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap edit = editBitmap, marke = markeBitmap, markeTemp = markeTempBitmap, front = frontBitmap;
        // Before any layer exists, not even the paper is drawn.
        if (front == null) {
            return;
        }
        Rect paper = new Rect(paperLeft, paperTop, paperLeft + canvasWidth, paperTop + canvasHeight);
        canvas.drawRect(paper, paperPaint);
        if (edit != null) {
            canvas.drawBitmap(edit, null, fitted(edit, paperLeft, paperTop), null);
        }
        drawLayer(canvas, paper, marke, markeTemp, true);
        drawLayer(canvas, paper, front, null, false);
        DrawPerPen tool = mCurTool;
        // The cursor appears only during playback drawing and only when no live stroke is in
        // progress.
        if (doDrawIng && tool == null && cursorX >= 0) {
            canvas.drawCircle(cursorX + paperLeft, cursorY + paperTop, 6, cursorPaint);
        }
    }

    /**
     * The place of the background picture: as large as fits on the paper, centred.
     */
    private Rect fitted(Bitmap picture, int left, int top) {
        // For example, 800 × 600 paper and a 400 × 400 picture give scale min(2, 1.5) = 1.5, so
        // the picture fills 600 × 600 starting 100 pixels in from left.
        float scale = Math.min(canvasWidth / (float) picture.getWidth(), canvasHeight / (float) picture.getHeight());
        int w = Math.round(picture.getWidth() * scale);
        int h = Math.round(picture.getHeight() * scale);
        int l = left + (canvasWidth - w) / 2;
        int t = top + (canvasHeight - h) / 2;
        return new Rect(l, t, l + w, t + h);
    }

    /**
     * A layer with the strokes in progress that belong to it; an eraser in progress clears only
     * within this layer.
     */
    private void drawLayer(Canvas canvas, Rect paper, Bitmap layer, Bitmap temp, boolean marker) {
        // The offscreen layer confines the CLEAR of an eraser preview to this layer's pixels.
        // restoreToCount then composites the result onto the view.
        int saved = canvas.saveLayer(paper.left, paper.top, paper.right, paper.bottom, null);
        canvas.drawBitmap(layer, paperLeft, paperTop, null);
        if (temp != null) {
            canvas.drawBitmap(temp, paperLeft, paperTop, null);
        }
        for (DrawPerPen pen : new DrawPerPen[]{mCurTool, playPen}) {
            // A pen is previewed only in the layer that matches its type, and only until its
            // strokes are on the permanent bitmap. This avoids drawing them twice.
            if (pen != null && !pen.g_hasDrawed() && (pen.getT() == 4 || pen.getT() == 6) == marker) {
                pen.draw(canvas, null, null, null);
            }
        }
        canvas.restoreToCount(saved);
    }
}
