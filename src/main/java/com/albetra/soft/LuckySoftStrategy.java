package com.albetra.soft;

/**
 * Paper layout of a software-rendered ECG strip: the recording is cut into rows of
 * secondsPerRow() seconds at 25 mm/s and 10 mm/mV, 250 samples per second.
 */
public abstract class LuckySoftStrategy {
    public static final int SAMPLE_RATE = 250;
    public static final int MM_PER_SECOND = 25;
    public static final int MM_PER_MV = 10;
    public static final int MM_PER_BIG_CELL = 5;
    /**
     * Smallest row height: 4 big cells, ±1 mV around the baseline.
     */
    public static final int MIN_ROW_HEIGHT_MM = 20;

    private final int pointCount;

    /**
     * @param pointCount number of samples to lay out
     */
    public LuckySoftStrategy(int pointCount) {
        this.pointCount = Math.max(0, pointCount);
    }

    public abstract int secondsPerRow();

    public int getPointCount() {
        return pointCount;
    }

    public int pointsPerRow() {
        return SAMPLE_RATE * secondsPerRow();
    }

    /**
     * Rows needed for all samples, at least one.
     */
    public int rowCount() {
        int perRow = pointsPerRow();
        if (perRow <= 0) {
            return 1;
        }
        return Math.max(1, (pointCount + perRow - 1) / perRow);
    }

    public int rowWidthMM() {
        return secondsPerRow() * MM_PER_SECOND;
    }

    /**
     * Row height in mm, whole big cells, tall enough for ±maxMv around the baseline.
     */
    public int rowHeightMM(float maxMv) {
        float needed = 2 * Math.abs(maxMv) * MM_PER_MV;
        int cells = (int) Math.ceil(needed / MM_PER_BIG_CELL);
        return Math.max(MIN_ROW_HEIGHT_MM, cells * MM_PER_BIG_CELL);
    }
}
