package com.albetra.luckychart.model.container;

import com.albetra.luckychart.model.ECGPointValue;

/**
 * The points of an ECG recording plus whether R peaks (with their annotation) and noise are drawn
 * in the points' own colours. Both flags are off after create.
 */
public class ECGPointContainer {
    private ECGPointValue[] values;
    private boolean drawRpeak;
    private boolean drawNoise;

    private ECGPointContainer(ECGPointValue[] values) {
        this.values = values;
    }

    public static ECGPointContainer create(ECGPointValue[] values) {
        return new ECGPointContainer(values);
    }

    public ECGPointValue[] getValues() {
        return values;
    }

    public void setValues(ECGPointValue[] values) {
        this.values = values;
    }

    public int size() {
        return values == null ? 0 : values.length;
    }

    public boolean isDrawRpeak() {
        return drawRpeak;
    }

    public void setDrawRpeak(boolean drawRpeak) {
        this.drawRpeak = drawRpeak;
    }

    public boolean isDrawNoise() {
        return drawNoise;
    }

    public void setDrawNoise(boolean drawNoise) {
        this.drawNoise = drawNoise;
    }
}
