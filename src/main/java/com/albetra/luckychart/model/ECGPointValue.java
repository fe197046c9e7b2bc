package com.albetra.luckychart.model;

import java.util.Arrays;

/**
 * One ECG sample, with one value (in mV) per channel, plus what the analysis found at it: noise,
 * an R peak with its beat type and annotation, the heart rate reported there (beat), the colour
 * it is drawn in and its absolute sample index.
 * <p>
 * Points are pooled: isIdle is true while a point may be handed out, and init() returns a point
 * to that state.
 */
public class ECGPointValue {
    /**
     * Marks a sample with no value; such a point is not drawn and leaves a gap in the trace.
     */
    public static final float INVALID_Y = Float.NaN;
    /**
     * Colour of an ordinary point.
     */
    public static final int DEFAULT_DRAW_COLOR = 0xFF333333;
    /**
     * Beat value of a point that carries no heart rate.
     */
    public static final int NO_BEAT = Integer.MAX_VALUE;

    public boolean isIdle = true;

    private final float[] values;
    private int coorX;
    private int index;
    private int beat = NO_BEAT;
    private int type;
    private String typeAnno;
    private int drawColor = DEFAULT_DRAW_COLOR;
    private boolean rPeak;
    private boolean noise;
    private boolean newStart;

    public ECGPointValue() {
        this(1);
    }

    /**
     * @param count number of channels (leads), at least 1
     */
    public ECGPointValue(int count) {
        values = new float[Math.max(1, count)];
    }

    /**
     * Clears the point back to its pooled state: values 0, no marks, default colour, idle.
     */
    public void init() {
        Arrays.fill(values, 0f);
        coorX = 0;
        index = 0;
        beat = NO_BEAT;
        type = 0;
        typeAnno = null;
        drawColor = DEFAULT_DRAW_COLOR;
        rPeak = false;
        noise = false;
        newStart = false;
        isIdle = true;
    }

    public int getCount() {
        return values.length;
    }

    /**
     * Value of the given channel; a channel the point does not have reads as INVALID_Y.
     */
    public float getValue(int channel) {
        if (channel < 0 || channel >= values.length) {
            return INVALID_Y;
        }
        return values[channel];
    }

    /**
     * Sets channel 0.
     */
    public void setCoorY(float value) {
        values[0] = value;
    }

    /**
     * Sets the given channel; a channel the point does not have is ignored.
     */
    public void setCoorY(int channel, float value) {
        if (channel >= 0 && channel < values.length) {
            values[channel] = value;
        }
    }

    public int getCoorX() {
        return coorX;
    }

    public void setCoorX(int coorX) {
        this.coorX = coorX;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getBeat() {
        return beat;
    }

    public void setBeat(int beat) {
        this.beat = beat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeAnno() {
        return typeAnno;
    }

    public void setTypeAnno(String typeAnno) {
        this.typeAnno = typeAnno;
    }

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public boolean isRPeak() {
        return rPeak;
    }

    public void setRPeak(boolean rPeak) {
        this.rPeak = rPeak;
    }

    public boolean isNoise() {
        return noise;
    }

    public void setNoise(boolean noise) {
        this.noise = noise;
    }

    public boolean isNewStart() {
        return newStart;
    }

    public void setNewStart(boolean newStart) {
        this.newStart = newStart;
    }

    @Override
    public String toString() {
        return "ECGPointValue{" + Arrays.toString(values) + (rPeak ? ", R " + typeAnno : "") + (noise ? ", noise" : "") + '}';
    }
}
