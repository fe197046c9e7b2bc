package com.albetra.luckychart.provider;

import android.content.Context;

import com.albetra.luckychart.computator.ChartComputator;

/**
 * What the touch handling and the strategies need from a chart: its context, its computator and
 * the gesture strategies.
 */
public interface ChartProvider extends GestureProvider {

    Context getContexter();

    ChartComputator getChartComputator();
}
