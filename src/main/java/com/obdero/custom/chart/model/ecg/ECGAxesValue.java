/*
 * Holds the settings of an ECG grid: grid counts, pixels per real millimetre, points per
 * millimetre, millimetres per millivolt and the current zoom. From these it works out how many
 * points fit across the X grid and builds a unit label. It also keeps a separate zoom step
 * counter, which zoomIn and zoomOut move one step at a time. The counter is independent of
 * currentZoom: stepping never writes that field.
 */
package com.obdero.custom.chart.model.ecg;

public class ECGAxesValue {
    public static final float MAX_ZOOM_LIMIT = 1.3f;
    public static final float MIN_ZOOM_LIMIT = 0.3f;
    private int biggerContains;//每一个大格内的小格数
    private int axesXGridCount;
    private int axesYGridCount;
    private float pixelPerRealMM;
    private int pointCountPerMM;
    private int realMMCountPermv;//每 mv 对应的毫米数
    private boolean shader = false;
    private float currentZoom;//当前缩放率
    private int zoomTime = 0;//缩放次数，范围 -2 到 2

    public int getBiggerContains() {
        return biggerContains;
    }

    public void setBiggerContains(int biggerContains) {
        this.biggerContains = biggerContains;
    }

    public int getAxesXGridCount() {
        return axesXGridCount;
    }

    public void setAxesXGridCount(int axesXGridCount) {
        this.axesXGridCount = axesXGridCount;
    }

    public int getAxesYGridCount() {
        return axesYGridCount;
    }

    public void setAxesYGridCount(int axesYGridCount) {
        this.axesYGridCount = axesYGridCount;
    }

    public float getPixelPerRealMM() {
        return pixelPerRealMM;
    }

    public void setPixelPerRealMM(float pixelPerRealMM) {
        this.pixelPerRealMM = pixelPerRealMM;
    }

    public int getPointCountPerMM() {
        return pointCountPerMM;
    }

    public void setPointCountPerMM(int pointCountPerMM) {
        this.pointCountPerMM = pointCountPerMM;
    }

    public int getRealMMCountPermv() {
        return realMMCountPermv;
    }

    public void setRealMMCountPermv(int realMMCountPermv) {
        this.realMMCountPermv = realMMCountPermv;
    }

    /**
     * Multiplies the X grid count by the points per millimetre; for example 50 grid units at 5
     * points per millimetre gives 250 points.
     */
    public int getCanDrawPoints() {
        return axesXGridCount * pointCountPerMM;
    }

    public boolean isShader() {
        return shader;
    }

    public void setShader(boolean shader) {
        this.shader = shader;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }

    /**
     * Divides millimetres per millivolt by currentZoom as a float and rounds the result, then
     * appends the fixed 25mm/s text; for example 10 at zoom 0.5 gives "20mm/mv  25mm/s".
     */
    public String getUnit() {
        return Math.round(realMMCountPermv / currentZoom) + "mm/mv  25mm/s";
    }


    /**
     * Steps down only while the counter is above -2 and returns true; at -2 it returns false and
     * leaves the counter unchanged, so callers can tell whether a step happened.
     */
    public boolean zoomOut() {
        if (zoomTime > -2) {
            zoomTime -= 1;
            return true;
        }
        return false;
    }

    /**
     * The mirror of zoomOut: steps up only below 2, and returns false at 2 without changing
     * anything.
     */
    public boolean zoomIn() {
        if (zoomTime < 2) {
            zoomTime += 1;
            return true;
        }
        return false;
    }


    @Override
    public String toString() {
        // zoomTime is not included in this text.
        return "ECGAxesValue{" +
                "biggerContains=" + biggerContains +
                ", axesXGridCount=" + axesXGridCount +
                ", axesYGridCount=" + axesYGridCount +
                ", pixelPerRealMM=" + pixelPerRealMM +
                ", pointCountPerMM=" + pointCountPerMM +
                ", realMMCountPermv=" + realMMCountPermv +
                ", shader=" + shader +
                ", currentZoom=" + currentZoom +
                '}';
    }
}
