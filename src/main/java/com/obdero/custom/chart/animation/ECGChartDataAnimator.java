/*
 * Deprecated contract for animating a chart between a start and a target pixelPerRealMM over a
 * duration, with cancel, a started-state query and a start/finish listener.
 */
package com.obdero.custom.chart.animation;

@Deprecated
public interface ECGChartDataAnimator {

    /** default chart data change animation duration */
    public static final int FAST_ANIMATION_DURATION = 300;

    public void startAnimation(float startPixelPerRealMM, float targetPixelPerRealMM, long duration);

    public void cancelAnimation();

    public boolean isAnimationStarted();

    public void setChartAnimationListener(ChartAnimationListener listener);
}
