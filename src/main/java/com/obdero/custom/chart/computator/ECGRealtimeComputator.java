package com.obdero.custom.chart.computator;

import com.albetra.luckychart.model.ECGPointValue;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.ecg.ECGLine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the stream of live ECG points into the array a chart plots. The array holds
 * plotMaxPointCount slots, one per drawable point.
 * <ul>
 * <li>Mode 1 (translation): new points enter at the right and the trace moves left.</li>
 * <li>Mode 2 (sweep): a write cursor runs from left to right over the old trace and wraps; the
 * few slots just after the cursor are left empty so the old and new trace stay apart.</li>
 * </ul>
 * Every plotted point gets a running sequence number. repairPointRPeak addresses a point by its
 * offset from the next point to be plotted: -1 is the last plotted point, 0 the next one. Offsets
 * of points not plotted yet are kept and applied when those points arrive.
 */
public class ECGRealtimeComputator {
    public static final int MODE_TRANSLATION = 1;
    public static final int MODE_SWEEP = 2;
    /**
     * Empty slots kept after the sweep cursor.
     */
    private static final int SWEEP_GAP = 10;

    private int mode = MODE_TRANSLATION;
    private int plotMaxPointCount;
    private ECGPointValue[] plotPoints = new ECGPointValue[0];
    /**
     * Sequence number of each slot's point, -1 for an empty slot.
     */
    private long[] plotSequences = new long[0];
    /**
     * Translation mode: number of filled slots (they are the rightmost ones).
     * Sweep mode: index of the next slot to write.
     */
    private int cursor;
    private long plottedCount;
    private boolean drawNoise;
    private boolean drawRPeak;
    private final Map<Long, PendingPeak> pendingPeaks = new HashMap<>();
    private final EcgChartData<ECGLine> chartData = new EcgChartData<>();
    private final ECGLine line = new ECGLine();

    public ECGRealtimeComputator() {
        chartData.setValueContainer(line);
    }

    /**
     * Resizes the plot to count slots; a new size starts an empty plot, the same size keeps it.
     */
    public synchronized void setPlotMaxPointCount(int count) {
        count = Math.max(0, count);
        if (count != plotMaxPointCount) {
            plotMaxPointCount = count;
            plotPoints = new ECGPointValue[count];
            plotSequences = new long[count];
            clearPlot();
        }
    }

    public int getPlotMaxPointCount() {
        return plotMaxPointCount;
    }

    /**
     * 1 selects translation, anything else sweep. A change of mode starts an empty plot.
     */
    public synchronized void setMode(int mode) {
        int newMode = mode == MODE_TRANSLATION ? MODE_TRANSLATION : MODE_SWEEP;
        if (newMode != this.mode) {
            this.mode = newMode;
            clearPlot();
        }
    }

    public int getMode() {
        return mode;
    }

    public synchronized void reset() {
        clearPlot();
        plottedCount = 0;
        pendingPeaks.clear();
    }

    private void clearPlot() {
        for (int i = 0; i < plotPoints.length; i++) {
            plotPoints[i] = null;
            plotSequences[i] = -1;
        }
        cursor = 0;
    }

    public void setDrawNoise(boolean drawNoise) {
        this.drawNoise = drawNoise;
        line.setDrawNoise(drawNoise);
    }

    public void setDrawRPeak(boolean drawRPeak) {
        this.drawRPeak = drawRPeak;
        line.setDrawRPeak(drawRPeak);
    }

    public boolean isDrawNoise() {
        return drawNoise;
    }

    public boolean isDrawRPeak() {
        return drawRPeak;
    }

    public synchronized EcgChartData shiftPointToPlot(List<ECGPointValue> points) {
        if (points != null) {
            for (ECGPointValue point : points) {
                plot(point);
            }
        }
        return snapshot();
    }

    public synchronized EcgChartData shiftPointToPlot(ECGPointValue... pointValues) {
        if (pointValues != null) {
            for (ECGPointValue point : pointValues) {
                plot(point);
            }
        }
        return snapshot();
    }

    /**
     * The plot slots in drawing order, left to right; empty slots are null.
     */
    public synchronized ECGPointValue[] getPlotPoints() {
        return plotPoints.clone();
    }

    /**
     * Marks a point as an R peak of the given type and annotation (a noise point is left alone).
     * repair is true when the call types an earlier beat rather than a newly found peak; both are
     * drawn the same way.
     *
     * @param position offset from the next point to plot; negative values are plotted points
     */
    public synchronized void repairPointRPeak(int position, int rIndicator, String typeAnno, boolean repair) {
        long sequence = plottedCount + position;
        if (sequence < 0) {
            return;
        }
        PendingPeak peak = new PendingPeak(rIndicator, typeAnno);
        if (sequence >= plottedCount) {
            pendingPeaks.put(sequence, peak);
            return;
        }
        ECGPointValue point = findPlotted(sequence);
        if (point != null) {
            peak.applyTo(point);
        }
    }

    private ECGPointValue findPlotted(long sequence) {
        for (int i = 0; i < plotSequences.length; i++) {
            if (plotSequences[i] == sequence) {
                return plotPoints[i];
            }
        }
        return null;
    }

    private void plot(ECGPointValue point) {
        long sequence = plottedCount++;
        if (point != null && !pendingPeaks.isEmpty()) {
            PendingPeak peak = pendingPeaks.remove(sequence);
            if (peak != null) {
                peak.applyTo(point);
            }
            // Anything older than the plotted window can never be applied.
            Iterator<Long> it = pendingPeaks.keySet().iterator();
            while (it.hasNext()) {
                if (it.next() < sequence) {
                    it.remove();
                }
            }
        }
        int count = plotPoints.length;
        if (count == 0) {
            return;
        }
        if (mode == MODE_TRANSLATION) {
            System.arraycopy(plotPoints, 1, plotPoints, 0, count - 1);
            System.arraycopy(plotSequences, 1, plotSequences, 0, count - 1);
            plotPoints[count - 1] = point;
            plotSequences[count - 1] = sequence;
            cursor = Math.min(count, cursor + 1);
        } else {
            if (cursor >= count) {
                cursor = 0;
            }
            plotPoints[cursor] = point;
            plotSequences[cursor] = sequence;
            cursor++;
            for (int i = 0; i < SWEEP_GAP && i < count - 1; i++) {
                int gap = (cursor + i) % count;
                plotPoints[gap] = null;
                plotSequences[gap] = -1;
            }
        }
    }

    private EcgChartData snapshot() {
        line.setValues(plotPoints.clone());
        line.setDrawNoise(drawNoise);
        line.setDrawRPeak(drawRPeak);
        return chartData;
    }

    private static final class PendingPeak {
        final int type;
        final String typeAnno;

        PendingPeak(int type, String typeAnno) {
            this.type = type;
            this.typeAnno = typeAnno;
        }

        /**
         * Noise points are never marked as R peaks.
         */
        void applyTo(ECGPointValue point) {
            if (point.isNoise()) {
                return;
            }
            point.setRPeak(true);
            point.setType(type);
            point.setTypeAnno(typeAnno);
        }
    }
}
