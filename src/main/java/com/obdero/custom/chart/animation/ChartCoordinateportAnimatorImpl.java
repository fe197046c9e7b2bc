/*
 * Animates a line chart's visible range between two Coordinateport values, using a 0-to-1
 * ValueAnimator that this object owns and listens to. startAnimation copies both ports into fields
 * and starts the animator. Each frame then interpolates the four edges linearly into one reused
 * port and passes it to LineChartView.setCurrentCoorport. When the animator ends, the chart gets
 * the target port itself, so the range settles exactly on it, and the optional
 * ChartAnimationListener hears of start and finish.
 */
package com.obdero.custom.chart.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.view.LineChartView;

/**
 * Moves a line chart's visible port from a start port to a target port. Each frame hands the
 * interpolated port to the chart; the end sets the exact target.
 */
public class ChartCoordinateportAnimatorImpl implements ChartCoordinateportAnimator,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private final LineChartView chart;
    private final ValueAnimator animator;
    private final Coordinateport startCoorport = new Coordinateport();
    private final Coordinateport targetCoorport = new Coordinateport();
    /**
     * Reused on every frame, so each update overwrites the values of the previous frame instead of
     * allocating a new port.
     */
    private final Coordinateport newCoorport = new Coordinateport();
    private ChartAnimationListener animationListener;

    public ChartCoordinateportAnimatorImpl(LineChartView chart) {
        this.chart = chart;
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setDuration(FAST_ANIMATION_DURATION);
    }

    @Override
    public void startAnimation(Coordinateport startCoorport, Coordinateport targetCoorport, long duration) {
        // Copies, because the start port is usually the chart's live visible port.
        this.startCoorport.set(startCoorport);
        this.targetCoorport.set(targetCoorport);
        // The duration given here replaces the one set in the constructor, and it stays for later
        // runs.
        animator.setDuration(duration);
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
        float scale = animation.getAnimatedFraction();
        // Each edge is interpolated linearly: a start left of 0, a target left of 100 and a
        // fraction of 0.25 give 0 + 100 * 0.25 = 25. Top, right and bottom follow the same rule.
        float left = startCoorport.left + (targetCoorport.left - startCoorport.left) * scale;
        float top = startCoorport.top + (targetCoorport.top - startCoorport.top) * scale;
        float right = startCoorport.right + (targetCoorport.right - startCoorport.right) * scale;
        float bottom = startCoorport.bottom + (targetCoorport.bottom - startCoorport.bottom) * scale;
        // set(left, top, right, bottom) also copies left and right into startIndex and endIndex,
        // so during frames the index range follows the x range rather than the target's own
        // indices.
        newCoorport.set(left, top, right, bottom);
        chart.setCurrentCoorport(newCoorport);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animationListener != null) {
            animationListener.onAnimationStarted();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled animation still
        // jumps to the target and reports finished. The target copy keeps the target's own
        // startIndex and endIndex.
        chart.setCurrentCoorport(targetCoorport);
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
