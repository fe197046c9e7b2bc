/*
 * Renders heart-rate lines through the line-chart renderer, replacing the normal path step. The
 * replacement walks each drawable line's consecutive point pairs and maps both ends to raw pixel
 * coordinates through dataComputator.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;

import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.view.LineChartView;

/**
 * 心率图的渲染类
 */
public class HeartRateDataRenderer extends LineChartDataRenderer {

    public HeartRateDataRenderer(Context context, LineChartView chartView) {
        super(context, chartView);
    }

    @Override
    public void drawNormalPath(Canvas canvas, Line line, boolean isBash) {
        // canDraw comes from the line-chart renderer and decides whether this line is processed at
        // all.
        if (!canDraw(line)) {
            //如果不能画 直接退出
            return;
        }
        PointValue[] values = line.getValues();
        final int length = values.length;
        // Starting at 1 pairs each point with the one before it. A line with fewer than two points
        // runs no iterations.
        for (int i = 1; i < length; i++) {
            PointValue start = values[i - 1];
            PointValue end = values[i];

            // The chart coordinates of both ends are converted to pixel positions by the shared
            // data computator.
            float startX = dataComputator.computeRawX(start.getCoorX());
            float startY = dataComputator.computeRawY(start.getCoorY());
            float stopX = dataComputator.computeRawX(end.getCoorX());
            float stopY = dataComputator.computeRawY(end.getCoorY());

        }
    }


}
