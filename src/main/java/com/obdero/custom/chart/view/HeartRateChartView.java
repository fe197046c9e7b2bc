/*
 * Non-interactive, non-scrolling heart-rate chart that uses the heart-rate computator and
 * renderer. It acts as the renderer's track-position callback and reports the current progress
 * position, which is Integer.MIN_VALUE until a value is set.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.obdero.custom.chart.deprecated.HeartRateComputator;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.renderer.HeartRateRenderer;

public class HeartRateChartView extends VAbstractChartView<EcgChartData<HeartRateLine>, HeartRateComputator> implements HeartRateRenderer.TrackPosCallback {
    /**
     * Integer.MIN_VALUE marks that no position has been set yet, and callback hands this value to
     * the renderer as is.
     */
    private int currentProgressPos = Integer.MIN_VALUE;

    public HeartRateChartView(Context context) {
        this(context, null);
    }

    public HeartRateChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setDataComputator(new HeartRateComputator(computator));
        setChartDataRenderer(new HeartRateRenderer(context, this));
    }

    @Override
    public int callback() {
        return currentProgressPos;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isScrollEnabled() {
        return false;
    }

    public void setCurrentProgressPos(int currentProgressPos) {
        this.currentProgressPos = currentProgressPos;
        // Posts a redraw so the renderer picks up the new position on the next frame.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
