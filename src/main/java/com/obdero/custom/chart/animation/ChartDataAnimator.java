package com.obdero.custom.chart.animation;

/**
 * Interface for object capable of animating data for chart object.
 */
public interface ChartDataAnimator {

    /** default chart data change animation duration */
    public static final long DEFAULT_ANIMATION_DURATION = 500;

    /**
     * Animates chart data over the given duration; DEFAULT_ANIMATION_DURATION is the default.
     */
    public void startAnimation(long duration);

    public void cancelAnimation();

    public boolean isAnimationStarted();

    public void setChartAnimationListener(ChartAnimationListener listener);
}
