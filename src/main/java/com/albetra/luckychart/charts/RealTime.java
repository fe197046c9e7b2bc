package com.albetra.luckychart.charts;

/**
 * A live ECG chart as seen by the data parsers: they can mark a beat on a point that already
 * left their buffer for the chart.
 */
public interface RealTime {
    /**
     * @param position  offset of the point from the next point to be plotted; -1 is the last
     *                  plotted point, 0 the next one
     * @param rIndicator beat type
     * @param typeAnno  beat annotation drawn at the peak
     * @param repair    true when an earlier beat is being typed rather than a new peak found;
     *                  either way the point is marked as an R peak (never a noise point)
     */
    void repairPointRPeak(int position, int rIndicator, String typeAnno, boolean repair);

    int getEcgLineCount();
}
