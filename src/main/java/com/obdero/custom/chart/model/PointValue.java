package com.obdero.custom.chart.model;

/**
 * One chart point in value space. A point can be animated: setTarget stores where it should end,
 * update(scale) moves it part of the way (0 = origin, 1 = target) and finish() puts it on the
 * target.
 */
public class PointValue {
    private float coorX;
    private float coorY;
    private float originX;
    private float originY;
    private float diffX;
    private float diffY;

    public PointValue() {
        set(0, 0);
    }

    public PointValue(float coorX, float coorY) {
        set(coorX, coorY);
    }

    public PointValue(PointValue value) {
        set(value.coorX, value.coorY);
    }

    /**
     * Places the point with nothing left to animate.
     */
    public PointValue set(float x, float y) {
        this.coorX = x;
        this.coorY = y;
        this.originX = x;
        this.originY = y;
        this.diffX = 0;
        this.diffY = 0;
        return this;
    }

    /**
     * Keeps the current position as the origin and animates towards the target.
     */
    public PointValue setTarget(float targetX, float targetY) {
        set(coorX, coorY);
        this.diffX = targetX - originX;
        this.diffY = targetY - originY;
        return this;
    }

    public void update(float scale) {
        coorX = originX + diffX * scale;
        coorY = originY + diffY * scale;
    }

    public void finish() {
        set(originX + diffX, originY + diffY);
    }

    public float getCoorX() {
        return coorX;
    }

    public void setCoorX(float coorX) {
        this.coorX = coorX;
        this.originX = coorX;
        this.diffX = 0;
    }

    public float getCoorY() {
        return coorY;
    }

    public void setCoorY(float coorY) {
        this.coorY = coorY;
        this.originY = coorY;
        this.diffY = 0;
    }

    @Override
    public String toString() {
        return "PointValue{" + "x=" + coorX + ", y=" + coorY + '}';
    }
}
