/*
 * Plots pairs of integers as a fixed-scale scatter chart. findView() sets up a chart that ignores
 * touch, hides the legend, right axis and grid lines, and pins both axes to 0–2000 with four
 * labels. setData() hands the array to an RxJava chain that builds scatter data through
 * initChartData() under the schedulers TransformerFactory applies. The result is posted to the
 * chart to set and redraw, so findView() must run before setData().
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * 洛伦兹图，以散点图形式显示。
 */

public class LorenzModul extends DataModul {
    private static final String TAG = "LorenzModul";
    private ScatterChart chart;

    public LorenzModul(Context context) {
        super(context);
    }

    public LorenzModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LorenzModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LorenzModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void findView() {
        chart = findViewById(R.id.lorenzRR);
        chart.getDescription().setEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // Highlight distance and the visible-value limit are set here even though touch is off and
        // values are not drawn.
        chart.setMaxHighlightDistance(50f);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setMaxVisibleValueCount(200);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setAxisMinimum(0f);
        // Both axes share the range 0–2000, so the two values of one row sit on equal scales;
        // values outside it fall beyond the axis range.
        yAxis.setAxisMaximum(2000f);
        yAxis.setLabelCount(4);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(2000f);
        xAxis.setLabelCount(4);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

    }

    /**
     * @param data : rr, rr
     */
    public void setData(int[][] data) {
        if (data == null) {
            Logger.w(TAG, "setData()called error.");
            // A null array becomes an empty one, which initChartData() turns into a single point
            // at (0, 0).
            data = new int[0][0];
        }
        Logger.v(TAG, "setData() called with data.len = " + data.length);
        // Observable.just emits the array once and map builds the chart data. chart.post() then
        // runs setData() and invalidate() on the view's UI thread, whatever thread the subscriber
        // is called on.
        Observable.just(data)
                .map(ints -> initChartData(ints))
                .compose(TransformerFactory.applySchedulers())
                .subscribe(scatterData -> chart.post(()->{
                    chart.setData(scatterData);
                    chart.invalidate();
                }));
    }

    private ScatterData initChartData(int[][] data) {
        ArrayList<Entry> yValues = new ArrayList<>();
        // An empty input still yields one entry at the origin, so the data set always has at least
        // one point.
        if (data.length == 0){
            yValues.add(new Entry(0,0));
        }
        for (int[] rr : data) {
            // Each row must hold at least two values: rr[0] becomes x and rr[1] becomes y, so the
            // row {800, 820} plots at (800, 820). Any further values are ignored.
            yValues.add(new Entry(rr[0], rr[1]));
        }

        ScatterDataSet set1 = new ScatterDataSet(yValues, "散点图");
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set1.setDrawValues(false);
        // The hole and the outline use the same color value, so each point is drawn in one color
        // at size 1.
        set1.setScatterShapeHoleColor(-5715969);    //内圈颜色
        set1.setScatterShapeHoleRadius(1);
        set1.setColor(-5715969); //外圈的颜色
        set1.setScatterShapeSize(1f);
        return new ScatterData(set1);

    }

    @Override
    public void firstInit(Context context) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analys_lorenz_layout;
    }
}
