package com.albetra.luckychart.strategy.ecgrender;

/**
 * Layout of the ECG chart. The chart shows ecgLineCount leads stacked from the top, each in a
 * block yCellCounts big cells high, with ecgPortSpace pixels between blocks. A big cell is 5 mm
 * (cellWidth pixels) and holds 5 small 1 mm cells. Paper speed is 25 mm/s at 250 samples/s, so
 * one mm holds 10 samples; the gain is yCellCountsPerMv mm per mV.
 * <p>
 * With one line the chart shows the device's major lead; with more it shows the leads in channel
 * order I, II, III, aVL, aVR, aVF.
 */
public class ECGRenderStrategy {
    public static final int SMALL_CELLS_PER_CELL = 5;
    public static final int SAMPLE_RATE = 250;
    public static final int MM_PER_SECOND = 25;
    public static final int POINTS_PER_MM = SAMPLE_RATE / MM_PER_SECOND;
    public static final int DEFAULT_MM_PER_MV = 10;
    private static final int[] GAINS = {5, 10, 20};
    private static final String[] LEAD_NAMES = {"I", "II", "III", "aVL", "aVR", "aVF"};

    private int ecgLineCount = 1;
    private int yCellCounts = 8;
    private float ecgPortSpace = 0;
    private int majorLeadIndex = 0;
    private int yCellCountsPerMv = DEFAULT_MM_PER_MV;
    private float cellWidth;

    public void setEcgLineCount(int ecgLineCount, int yCellCounts, float ecgPortSpace, int majorLeadIndex) {
        this.ecgLineCount = Math.max(1, ecgLineCount);
        this.yCellCounts = Math.max(1, yCellCounts);
        this.ecgPortSpace = Math.max(0, ecgPortSpace);
        this.majorLeadIndex = Math.max(0, majorLeadIndex);
    }

    public int getEcgLineCount() {
        return ecgLineCount;
    }

    public int getYCellCounts() {
        return yCellCounts;
    }

    public float getEcgPortSpace() {
        return ecgPortSpace;
    }

    public int getMajorLeadIndex() {
        return majorLeadIndex;
    }

    /**
     * Channel of the point values drawn in the given row.
     */
    public int getChannel(int row) {
        return ecgLineCount == 1 ? majorLeadIndex : row;
    }

    public String getLeadIndexName(int row) {
        int channel = getChannel(row);
        return channel >= 0 && channel < LEAD_NAMES.length ? LEAD_NAMES[channel] : String.valueOf(channel + 1);
    }

    /**
     * Pixels of one big (5 mm) cell.
     */
    public float getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public float getPixelPerMM() {
        return cellWidth / SMALL_CELLS_PER_CELL;
    }

    public float getPixelPerPoint() {
        return getPixelPerMM() / POINTS_PER_MM;
    }

    public float getPixelPerMv() {
        return getPixelPerMM() * yCellCountsPerMv;
    }

    /**
     * Pixel height of one lead's block.
     */
    public float getSingleChartHeight() {
        return yCellCounts * cellWidth;
    }

    /**
     * Gain in mm (small cells) per mV.
     */
    public int getYCellCountsPerMv() {
        return yCellCountsPerMv;
    }

    /**
     * Next higher gain (5 → 10 → 20 mm/mV); false at the highest.
     */
    public boolean gainUp() {
        for (int gain : GAINS) {
            if (gain > yCellCountsPerMv) {
                yCellCountsPerMv = gain;
                return true;
            }
        }
        return false;
    }

    /**
     * Next lower gain (20 → 10 → 5 mm/mV); false at the lowest.
     */
    public boolean gainDown() {
        for (int i = GAINS.length - 1; i >= 0; i--) {
            if (GAINS[i] < yCellCountsPerMv) {
                yCellCountsPerMv = GAINS[i];
                return true;
            }
        }
        return false;
    }

    /**
     * Fits the cell size to the given area: real size (5 mm per cell at pixelPerRealMM) unless the
     * stacked blocks would not fit the height, in which case the cells shrink until they do.
     */
    public void layout(float pixelPerRealMM, float availableHeight) {
        float cell = pixelPerRealMM * SMALL_CELLS_PER_CELL;
        float needed = ecgLineCount * yCellCounts * cell + (ecgLineCount - 1) * ecgPortSpace;
        if (availableHeight > 0 && needed > availableHeight) {
            cell = (availableHeight - (ecgLineCount - 1) * ecgPortSpace) / (ecgLineCount * yCellCounts);
        }
        cellWidth = Math.max(0, cell);
    }

    /**
     * Number of samples that fit the given width.
     */
    public int visiblePointCount(float width) {
        float pixelPerPoint = getPixelPerPoint();
        if (pixelPerPoint <= 0) {
            return 0;
        }
        return (int) (width / pixelPerPoint) + 1;
    }
}
