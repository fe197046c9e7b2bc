/*
 * Keeps an integer-indexed window of ECG samples inside the full data range, sized to the number
 * of points the axes can draw. Progress, reset, zoom and explicit settings all pass through
 * constrainViewport, which clamps the window to the data end and resizes it toward that point
 * count.
 */
package com.obdero.custom.chart.computator;

import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.ecg.ECGAxesValue;

public class ECGDataComputator extends AbsVisiblePortComputator {
    public ECGDataComputator(ChartComputator chartComputator) {
        super(chartComputator);
    }

    /**
     * 设置当前显示的位置
     *
     * @param p 0-1之间的数
     */
    public void setProgress(float p) {
        // Progress maps to a start index: max count 1000, visible 200 and p 0.5 give 400.
        float subtract = maxCoorport.count() - visibleCoorport.count();
        float indexLeft = p * subtract;
        resetVisiblePort(Math.round(indexLeft));
    }

    @Override
    public void resetVisiblePort(float startIndex) {
        final float offsetBegin = 0.0f;
        int left = (int) Math.max(offsetBegin, startIndex);
        float right = Math.min(left + (int) visibleCoorport.count(), maxCoorport.endIndex);
        constrainViewport(left, right, offsetBegin);
    }

    @Override
    public float offset(float distanceX) {
        return distanceX / chartComputator.getChartWidth() * getVisibleCount();
    }

    public void setZoomDataport() {
        int centrePosition = (int) ((visibleCoorport.startIndex + visibleCoorport.endIndex) / 2);
        int count = (int) getVisibleCount();
        // Recentres a window of the visible count: start 100, end 300 and count 100 give 150..250.
        // An odd count loses one to integer division, and constrainViewport widens the window back
        // evenly.
        int left = centrePosition - count / 2;
        int right = centrePosition + count / 2;
        constrainViewport(left, right, 0);
    }

    @Override
    public void setVisibleCoorport(Coordinateport port) {
        int left = (int) port.startIndex;
        int right = (int) port.endIndex;
        constrainViewport(left, right, 0);
    }

    @Override
    public float getVisibleCount() {
        float visiblePointNum = 0;
        ECGAxesValue ecgAxes = chartComputator.getEcgAxesValue();
        if (ecgAxes != null) {
            // Stays zero when the axes value is absent.
            visiblePointNum = ecgAxes.getCanDrawPoints();
        }
        return visiblePointNum;
    }

    public int computeStartIndex(int indexOfVisibleList) {
        // Clamps up to the window start; computeEndIndex clamps down to the window end.
        return (int) Math.max(indexOfVisibleList, visibleCoorport.startIndex);
    }

    public int computeEndIndex(int indexOfVisibleList) {
        return (int) Math.min(indexOfVisibleList, visibleCoorport.endIndex);
    }
}
