/*
 * Holds one serializable recorded touch sample: its position, an origin position set only by the
 * full constructor, a timestamp d and an integer pressure p.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import java.io.Serializable;

public class PointBt implements Serializable{
    private float x;
    private float y;
    private float oX;
    private float oY;

    protected long d;
    private int p;

    public PointBt() {

    }

    public long getD() {
        return d;
    }

    public int getP() {
        return p;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setD(long d) {
        this.d = d;
    }

    public void setP(int p) {
        this.p = p;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public PointBt(long timestamp, float x, float y, float originX, float originY, float pressure) {
        super();
        this.d = timestamp;
        this.x = x;
        this.y = y;
        this.oX = originX;
        this.oY = originY;
        // The cast truncates toward zero, so a pressure of 0.9 is stored as 0 and 255.7 as 255.
        this.p = (int) pressure;
    }

}
