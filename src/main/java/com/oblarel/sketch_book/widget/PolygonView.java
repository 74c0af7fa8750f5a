/*
 * Holds the four crop corners, draws the shape between them and lets the user drag them. Corners
 * go in through setPoints and come back through getPoints, which keys them by position;
 * isValidShape checks a map of that form. Touch coordinates are shifted by the padding into
 * picture pixels before hit-testing and clamping.
 */
package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblarel.sketch_book.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four draggable corners joined by lines, over the picture being cropped. Corners are in picture
 * pixels; the view is the picture plus R.dimen.scanPadding on each side, so handles at the
 * picture's edge still fit.
 */
public class PolygonView extends View {
    /**
     * Index order follows setPoints' keys; onDraw reads index 0 to 3 as top-left, top-right,
     * bottom-left and bottom-right.
     */
    private final List<PointF> corners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    /**
     * The corner under the finger, or null; moving it changes the entry in corners directly.
     */
    private PointF dragged;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.scanPadding);
        // The stroke is a quarter of the padding and the handle radius half of it, so both scale
        // with R.dimen.scanPadding.
        paint.setColor(0xFF2196F3);
        paint.setStrokeWidth(padding / 4);
    }

    /**
     * The corners as orderPoints keys them; fewer than four entries when dragging has left two in
     * one quarter.
     */
    public Map<Integer, PointF> getPoints() {
        // The map holds the same PointF objects as corners, so changing a returned point moves
        // that corner.
        return orderPoints(corners);
    }

    public void setPoints(Map<Integer, PointF> points) {
        corners.clear();
        for (int i = 0; i < 4; i++) {
            // Keys 0 to 3 must all be present; the points are copied, so dragging never alters the
            // caller's objects.
            corners.add(new PointF(points.get(i).x, points.get(i).y));
        }
        invalidate();
    }

    /**
     * Keys each point by its quarter around the points' centre: 0 top-left, 1 top-right,
     * 2 bottom-left, 3 bottom-right. Of two points in one quarter only the later one stays.
     */
    public Map<Integer, PointF> orderPoints(List<PointF> points) {
        float cx = 0;
        float cy = 0;
        for (PointF p : points) {
            // Dividing each term by the count gives the mean. Example: (0,0), (100,0), (0,80) and
            // (100,80) have centre (50,40) and get keys 0, 1, 2 and 3.
            cx += p.x / points.size();
            cy += p.y / points.size();
        }
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : points) {
            // A point exactly on a centre line counts as bottom or right.
            ordered.put((p.y < cy ? 0 : 2) + (p.x < cx ? 0 : 1), p);
        }
        return ordered;
    }

    /**
     * True for four corners that, taken 0, 1, 3, 2, turn clockwise at each one: a convex
     * quadrilateral in that order.
     */
    public boolean isValidShape(Map<Integer, PointF> points) {
        if (points.size() != 4) {
            return false;
        }
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(ring[i]);
            PointF b = points.get(ring[(i + 1) % 4]);
            PointF c = points.get(ring[(i + 2) % 4]);
            // This is the cross product of edge a→b with edge b→c; with y growing downward, a
            // positive value is a clockwise turn on screen. Example: (0,0), (100,0), (100,80)
            // gives 100*80 - 0*0 = 8000. Zero, from three points in a line, also fails.
            if ((b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (corners.size() != 4) {
            return;
        }
        canvas.translate(padding, padding);
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF a = corners.get(ring[i]);
            PointF b = corners.get(ring[(i + 1) % 4]);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            // Each pass draws one edge and the handle at its start, so four passes give every edge
            // and handle.
            canvas.drawCircle(a.x, a.y, padding / 2, paint);
        }
    }

    /**
     * A touch within two paddings of a corner picks it up; moving drags it, kept on the picture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // Only a corner within 2 * padding counts; <= keeps the nearest of several in
                // range.
                float best = 2 * padding;
                for (PointF p : corners) {
                    float d = (float) Math.hypot(p.x - x, p.y - y);
                    if (d <= best) {
                        best = d;
                        dragged = p;
                    }
                }
                // False when no corner is near lets the touch go on to views underneath, and this
                // view then gets no more events of that gesture.
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // The limits are the picture's size, which is the view size minus both
                    // paddings; a finger beyond an edge pins the corner to it.
                    dragged.set(Math.max(0, Math.min(x, getWidth() - 2 * padding)), Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action release the corner.
                dragged = null;
                return true;
        }
    }
}
