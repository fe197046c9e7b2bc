/*
 * Drives one reusable 0-to-1 ValueAnimator and maps each frame onto the chart by linear
 * interpolation between the stored start and target values. startAnimation records both endpoints
 * before starting. The update callback writes each interpolated value through
 * chart.setCurrentverticalCount. The end callback writes the exact target and then notifies the
 * optional ChartAnimationListener.
 */
package com.obdero.custom.chart.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.obdero.custom.chart.view.inters.IECGChart;

@Deprecated
public class ECGChartDataAnimatorImpl implements ECGChartDataAnimator,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private final IECGChart chart;
    private ValueAnimator animator;
    private float startpixelPerRealMM;
    private float targetpixelPerRealMM;
    private ChartAnimationListener animationListener;

    public ECGChartDataAnimatorImpl(IECGChart chart) {
        this.chart = chart;
        // Created once and reused by every startAnimation call, so only the duration and the
        // endpoints change between runs.
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animationListener != null) {
            animationListener.onAnimationStarted();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Writes the exact target so the last frame's fraction cannot leave the chart short of it.
        // Android also calls this after cancel, so cancelling snaps the chart to the target as
        // well.
        chart.setCurrentverticalCount(targetpixelPerRealMM);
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

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        final float scale = animator.getAnimatedFraction();
        // Linear blend: start 2, target 4 and fraction 0.25 give 2.5.
        float offset = startpixelPerRealMM + (targetpixelPerRealMM - startpixelPerRealMM) * scale;
        chart.setCurrentverticalCount(offset);
    }

    @Override
    public void startAnimation(float startPixelPerRealMM, float targetPixelPerRealMM, long duration) {
        // Both endpoints must be stored before start(), because the update callbacks read them.
        startpixelPerRealMM = startPixelPerRealMM;
        targetpixelPerRealMM = targetPixelPerRealMM;
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean isAnimationStarted() {
        if (animator != null) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public void setChartAnimationListener(ChartAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

}
