/*
 * Maps chart data coordinates to screen pixels for a general chart and sizes its visible window to
 * the chart's column count. Resetting or setting the visible port also rebuilds the left axis
 * labels from the window's vertical range, so the labels follow those changes. Pixel scroll
 * distances convert to data units with the same columns-per-width ratio.
 */
package com.obdero.custom.chart.computator;

import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.view.inters.IChart;

import java.util.ArrayList;
import java.util.List;

public class ChartDataComputator extends AbsVisiblePortComputator {
    private static final String TAG = "ChartDataComputator";
    private IChart mChart;
    private boolean debug = true;

    public ChartDataComputator(IChart chartView) {
        super(chartView.getChartComputator());
        this.mChart = chartView;
    }

    @Override
    public void setVisibleCoorport(Coordinateport coorport) {
        super.setVisibleCoorport(coorport);
        setAxisValues();
    }

    @Override
    public void resetVisiblePort(float start) {
        final float offsetBegin = -0.0f;
        float left = Math.max(start, offsetBegin);
        // Keeps the current window width from the clamped start; constrainViewport then resizes
        // the window to the column count.
        float right = Math.min(visibleCoorport.width() + left, maxCoorport.right);
        constrainViewport(left, right, offsetBegin);
        setAxisValues();
    }

    @Override
    public float offset(float distanceX) {
        // Converts pixels to data units: 200 px on a 1000 px chart with 50 columns gives 10.
        return distanceX * getVisibleCount() / chartComputator.getChartWidth();
    }

    /**
     * 左边侧轴坐标由于用的是坐标点,并不是坐标值对象,所以要根据y相关数据重新设置值
     */
    private void setAxisValues() {
        if (mChart.getChartData() == null) return;
        CoordinateAxis leftAxis = mChart.getChartData().getLeftAxis();
        if (leftAxis == null) return;
        List<CoordinateValue> axisValues = new ArrayList<>(leftAxis.getCoorCount());
        float base = visibleCoorport.bottom;
        // Spreads the labels evenly from bottom to top: bottom 0, height 100 and count 5 give 0,
        // 25, 50, 75, 100.
        float step = visibleCoorport.height() / (leftAxis.getCoorCount() - 1);
        float value;
        CoordinateValue coorValue;
        for (int i = 0; i < leftAxis.getCoorCount(); i++) {
            coorValue = new CoordinateValue();
            value = base + i * step;
            // The label truncates toward zero, so 12.7 shows as "12" while the stored value stays
            // 12.7.
            coorValue.setLable(String.valueOf((int) value));
            coorValue.setValue(value);
            axisValues.add(coorValue);
        }
        leftAxis.setValues(axisValues);
    }

    @Override
    public float getVisibleCount() {
        return chartComputator.getNumColumns();
    }

    public float computeRawX(float valueX) {
        // With visible 10..60 on a 500 px area starting at 20, value 35 maps to 20 + 25 × 10 =
        // 270.
        final float pixelOffset = (valueX - visibleCoorport.left)
                * (chartComputator.getContentRectMinusAllMargins().width() / visibleCoorport.width());
        return chartComputator.getContentRectMinusAllMargins().left + pixelOffset;
    }

    public float computeRawY(float valueY) {
        final float pixelOffset = (valueY - visibleCoorport.bottom)
                * (chartComputator.getContentRectMinusAllMargins().height() / visibleCoorport.height());
        // Subtracted from the bottom because screen y grows downward while data values grow
        // upward.
        return chartComputator.getContentRectMinusAllMargins().bottom - pixelOffset;
    }
}
