/*
 * Holds the point values of one chart line, together with its drawing flags: cubic, filled, filled
 * below, gradient to transparent and touch selection. Every flag starts true except touch
 * selection. The update and finish calls pass straight to each PointValue, so whatever drives the
 * animation needs only one call per frame on the line, then one final call to settle every point.
 */
package com.obdero.custom.chart.model;

public class Line extends AbsValueContainer<PointValue> implements IValueChanged {
    private boolean isCubic = true;
    private boolean isFilled = true;
    private boolean hasGradientToTransparent = true;
    private boolean canTouchSelected = false;
    private boolean filledBelow = true;

    public Line() {
        super();
    }

    public Line(PointValue[] points) {
        super(points);
    }

    public boolean isCubic() {
        return isCubic;
    }

    /**
     * Returns this so setCubic and setFilled can be chained; the other setters return void and
     * cannot.
     */
    public Line setCubic(boolean cubic) {
        isCubic = cubic;
        return this;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public Line setFilled(boolean filled) {
        isFilled = filled;
        return this;
    }

    public boolean isFilledBelow() {
        return filledBelow;
    }

    public void setFilledBelow(boolean filledBelow) {
        this.filledBelow = filledBelow;
    }

    public boolean isHasGradientToTransparent() {
        return hasGradientToTransparent;
    }

    public void setHasGradientToTransparent(boolean hasGradientToTransparent) {
        this.hasGradientToTransparent = hasGradientToTransparent;
    }

    public boolean isCanTouchSelected() {
        return canTouchSelected;
    }

    public void setCanTouchSelected(boolean canTouchSelected) {
        this.canTouchSelected = canTouchSelected;
    }

    @Override
    public void update(float scale) {
        // Guarded by the inherited isSet() check, so a container that is not set does nothing;
        // each PointValue gets the same scale.
        if (isSet()) {
            for (PointValue pointValue : values) {
                pointValue.update(scale);
            }
        }
    }

    @Override
    public void finish() {
        if (isSet()) {
            for (PointValue pointValue : values) {
                pointValue.finish();
            }
        }
    }
}
