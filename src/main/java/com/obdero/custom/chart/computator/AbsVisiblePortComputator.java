package com.obdero.custom.chart.computator;

import android.graphics.Point;

import com.obdero.custom.chart.model.Coordinateport;

/**
 * Keeps the visible coorport inside the maximum coorport. Subclasses supply the visible count, the
 * pixel-to-coordinate offset and the reset logic.
 */
public abstract class AbsVisiblePortComputator {
    protected ChartComputator chartComputator;
    protected Coordinateport maxCoorport;
    protected Coordinateport visibleCoorport;

    public AbsVisiblePortComputator(ChartComputator chartComputator) {
        maxCoorport = new Coordinateport();
        visibleCoorport = new Coordinateport();
        this.chartComputator = chartComputator;
    }

    public Coordinateport getMaxCoorport() {
        return maxCoorport;
    }

    public void setMaxCoorport(Coordinateport port) {
        maxCoorport.set(port);
    }

    public Coordinateport getVisibleCoorport() {
        return visibleCoorport;
    }

    public void setVisibleCoorport(Coordinateport port) {
        visibleCoorport.set(port);
    }

    public void resetVisiblePort(float start) {

    }

    /**
     * Converts a pixel distance into coordinate units; the base returns 0.
     */
    public float offset(float distanceX) {
        return 0;
    }

    /**
     * Clamps the given range to the maximum coorport and, where possible, adjusts its width to the visible count,
     * then stores it as the visible coorport.
     */
    protected void constrainViewport(float left, float right, float offset) {

        // Forces the supplied bounds to be within the current set maximum View
        // bounds
        // and causes sensible behavior should the supplied bounds exceed the
        // maximum.
        if (left >= offset && right <= maxCoorport.endIndex) {
            // Nothing to adjust

        } else if (left >= offset && right > maxCoorport.endIndex) {
            // Too far right, so align the right View bound with the maximum
            // View bound
            left = Math.max(offset, left - (right - maxCoorport.endIndex));
            right = maxCoorport.endIndex;

        } else if (left < offset && right <= maxCoorport.endIndex) {
            // Too far left, so align the left View bound with the maximum View
            // bound
            right = Math.min(right + (offset - left), maxCoorport.endIndex);
            // Right grows by the shift offset - left: left -3, right 7, offset 0, end 100 gives
            // 0..10.
            left = offset;

        } else if (left < offset && right > maxCoorport.endIndex) {
            // The current View is wider than, or equal in width to the maximum
            // View.
            // Align ends with those of the maximum View, effectively preventing
            // all
            // scroll and zoom behavior
            right = maxCoorport.endIndex;
            left = offset;
        }

        final float currentWidth = right - left;
        // Second pass resizes the range toward getVisibleCount() while staying within
        // offset..endIndex. This uses an exact float comparison.
        if (currentWidth != getVisibleCount()) {

            // When left sits at offset, right becomes offset plus the visible count: count 50,
            // offset 0, end 100 gives 0..50.
            if (left == offset && right == maxCoorport.endIndex) {
                // Nothing to adjust

            } else if (left == offset && right < maxCoorport.endIndex) {
                // The start position of current visible sample is at the start
                // of chart data sample, so extend the end up to the visible count
                right =
                        Math.min(offset + getVisibleCount(), maxCoorport.endIndex);

            } else if (left > offset && right == maxCoorport.endIndex) {
                // The end position of current visible sample is at the end
                // of chart data sample, so move the start back by the visible count
                left = Math.max(offset, right - getVisibleCount());

            } else if (left > offset && right < maxCoorport.endIndex) {
                // Resize evenly on both sides towards the visible count

                final float difference = (getVisibleCount() - currentWidth) / 2.0f;
                // Splits the difference across both ends: width 40, count 50 moves each side out
                // by 5. Each side is clamped separately, so the result can stay narrower.
                left = Math.max(offset, left - difference);
                right =
                        Math.min(maxCoorport.endIndex, right + difference);
            }
        }

        // Index and bound fields get the same values; top and bottom are not changed here.
        visibleCoorport.startIndex = left;
        visibleCoorport.left = left;
        visibleCoorport.endIndex = right;
        visibleCoorport.right = right;
    }

    public ChartComputator getChartComputator() {
        return chartComputator;
    }

    public float getVisibleCount() {
        // Base returns 0; subclasses define how many units the visible range should span.
        return 0;
    }

    public void computeScrollSurfaceSize(Point out) {
        // Scales the content rect by max/visible: max width 1000, visible 100, content 300 px
        // gives 3000 px. A zero visible width becomes Integer.MAX_VALUE after the int cast.
        int calculateWidth =
                (int) ((maxCoorport.width() * chartComputator.getContentRectMinusAllMargins().width()) / visibleCoorport.width());
        int calculateHeight =
                (int) ((maxCoorport.height() * chartComputator.getContentRectMinusAllMargins().height())
                        / visibleCoorport.height());
        out.set(calculateWidth, calculateHeight);
    }
}
