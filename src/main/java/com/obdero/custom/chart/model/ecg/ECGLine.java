/*
 * Holds the ECGPointValue items of one ECG trace, with two drawing flags, for R peaks and noise,
 * that both start false. Unlike Line, it has no update or finish methods for animating its values.
 */
package com.obdero.custom.chart.model.ecg;

import com.albetra.luckychart.model.ECGPointValue;
import com.obdero.custom.chart.model.AbsValueContainer;

public class ECGLine extends AbsValueContainer<ECGPointValue> {
    private boolean drawRPeak;
    private boolean drawNoise;

    public ECGLine() {

    }

    public ECGLine(ECGPointValue[] points) {
        super(points);
    }

    public boolean isDrawRPeak() {
        return drawRPeak;
    }

    public void setDrawRPeak(boolean drawRPeak) {
        this.drawRPeak = drawRPeak;
    }

    public boolean isDrawNoise() {
        return drawNoise;
    }

    public void setDrawNoise(boolean drawNoise) {
        this.drawNoise = drawNoise;
    }
}
