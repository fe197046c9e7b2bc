/*
 * Owns a 0-to-1 ValueAnimator and is registered as both its update and lifecycle listener, so the
 * chart's data transition is driven only through startAnimation and cancelAnimation. The optional
 * ChartAnimationListener hears of start and finish around the chart's own callbacks.
 */
package com.obdero.custom.chart.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.obdero.custom.chart.view.inters.ILineChart;

/**
 * Drives a line chart's data animation: each frame passes the animated fraction (0..1) to
 * animationDataUpdate, and the end calls animationDataFinished.
 */
public class ChartDataAnimatorImpl implements ChartDataAnimator, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {
    private final ILineChart chart;
    private final ValueAnimator animator;
    private ChartAnimationListener animationListener;

    public ChartDataAnimatorImpl(ILineChart chart) {
        this.chart = chart;
        // No duration is set here, because startAnimation sets one on every run.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addListener(this);
        animator.addUpdateListener(this);
    }

    @Override
    public void startAnimation(long duration) {
        // A negative duration falls back to the default: -1 runs for DEFAULT_ANIMATION_DURATION,
        // while 0 is kept as it is.
        animator.setDuration(duration >= 0 ? duration : DEFAULT_ANIMATION_DURATION);
        animator.start();
    }

    @Override
    public void cancelAnimation() {
        animator.cancel();
    }

    @Override
    public boolean isAnimationStarted() {
        return animator.isStarted();
    }

    @Override
    public void setChartAnimationListener(ChartAnimationListener listener) {
        this.animationListener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        chart.animationDataUpdate(animation.getAnimatedFraction());
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animationListener != null) {
            animationListener.onAnimationStarted();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs after cancelAnimation, since ValueAnimator calls onAnimationEnd after
        // onAnimationCancel. The chart finishes its data first, and only then does the listener
        // hear of it.
        chart.animationDataFinished();
        if (animationListener != null) {
            animationListener.onAnimationFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
