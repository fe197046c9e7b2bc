package com.obdero.custom.chart.animation;

import com.obdero.custom.chart.model.Coordinateport;

/**
 * Interface for object capable of animating chart coordinates from a start coorport to a target coorport.
 */
public interface ChartCoordinateportAnimator {

    /** default animation duration */
    public static final int FAST_ANIMATION_DURATION = 300;

    /**
     * Animates the chart coordinates from startCoorport to targetCoorport over the given duration.
     */
    public void startAnimation(Coordinateport startCoorport, Coordinateport targetCoorport, long duration);

    public void cancelAnimation();

    public boolean isAnimationStarted();

    public void setChartAnimationListener(ChartAnimationListener listener);
}
