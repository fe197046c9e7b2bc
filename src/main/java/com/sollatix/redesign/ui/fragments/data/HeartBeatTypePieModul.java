/*
 * Shows the counts of three beat categories as a pie chart. findView() sets the chart up once as a
 * static, non-interactive pie with no hole, labels, legend, values or description. setData() turns
 * a three-element count array into one data set in the order normal, abnormal, other, gives it
 * colors in that same order and redraws. setData() needs findView() to have run first.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;

/**
 * 心搏类型占比饼图。
 */
public class HeartBeatTypePieModul extends DataModul {
    private static final String TAG = "BeatTypeModul";
    /**
     * Set in findView(); setData() uses it without a null check.
     */
    private PieChart pieChart;

    public HeartBeatTypePieModul(Context context) {
        super(context);
    }

    public HeartBeatTypePieModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartBeatTypePieModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeartBeatTypePieModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void findView() {
        pieChart = findViewById(R.id.beatChart);
        // Slices are sized by each entry's share of the total: with counts normal 30, abnormal 10
        // and other 2, the normal slice covers 30/42 of the circle.
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawEntryLabels(false);

        // -90 degrees starts the first slice, the normal count, at the top of the circle.
        pieChart.setRotationAngle(-90f);
        pieChart.setRotationEnabled(false);  //禁止旋转
        pieChart.setHighlightPerTapEnabled(false);

        Legend l = pieChart.getLegend();    //取消显示相关说明数据
        l.setEnabled(false);
    }

    /**
     * beat[0]：异常，beat[1]：其它，beat[2]：正常
     */
    public void setData(int[] beat) {
        // Input needs at least three elements and a combined count of at least 12. Anything else,
        // such as {5, 3, 2} summing to 10, is replaced by three zeros, so the chart still gets
        // three entries.
        if (beat == null || beat.length < 3 || beat[0] + beat[1] + beat[2] < 12) {
            Logger.w(TAG, "setData() called error.");
            beat = new int[]{0, 0, 0};
        }
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        // Entries are added as beat[2], beat[0], beat[1], which is not the array order; the color
        // list below must follow this same order.
        pieEntries.add(new PieEntry(beat[2], StringUtils.getString(R.string.beat_type_normal), null));
        pieEntries.add(new PieEntry(beat[0], StringUtils.getString(R.string.beat_type_abnormal), null));
        pieEntries.add(new PieEntry(beat[1], StringUtils.getString(R.string.beat_type_other), null));

        PieDataSet dataSet = new PieDataSet(pieEntries, StringUtils.getString(R.string.beat_type_unit));   //饼块名称
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), R.color.beatype_pie_color_normal));
        colors.add(ContextCompat.getColor(getContext(), R.color.beatype_pie_color_abnormal));
        colors.add(ContextCompat.getColor(getContext(), R.color.beatype_pie_color_other));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);

        pieChart.setData(pieData);
        // Clears any earlier highlight before the chart redraws with the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();

    }

    @Override
    public void firstInit(Context context) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analysed_beattype_layout;
    }
}
