package com.obdero.custom.chart.animation;

import java.util.EventListener;

/**
 * Listener notified when a chart animation starts and finishes.
 */
public interface ChartAnimationListener extends EventListener {

    /**
     * Called when animation starts.
     */
    void onAnimationStarted();

    /**
     * Called when animation finished.
     */
    void onAnimationFinished();
}
