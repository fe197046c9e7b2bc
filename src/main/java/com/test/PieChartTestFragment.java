/*
 * Draws fixed sample data in three charts for a test screen. onbind gives the Pie3dChart five
 * fixed values and sets rounded corners and a shadow on a container. It then configures two
 * MPAndroidChart PieCharts the same way and gives both a single shared PieData. That data holds
 * the same five values, colored by five beat-range colors. getLayoutId supplies the layout, and
 * onLoad and unbind do nothing.
 */
package com.test;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.AbsFragment;
import com.obdero.custom.widget.Pie3dChart;
import com.obdero.extern.qmuiup.UPQMUILinearLayout;

import java.util.ArrayList;

public class PieChartTestFragment extends AbsFragment {

    private UPQMUILinearLayout qmuiBack;
    private PieChart pieChart;
    private PieChart pieChart2;

    @Override
    public void onbind(View contentView) {
        Pie3dChart pie3dChart = contentView.findViewById(R.id.pie3dChart);
        // The same five values are used again as the PieChart entries below, so the 3D chart and
        // the flat charts show the same split.
        int[] percent = new int[]{80,120,100,40,20};
        pie3dChart.setPercent(percent);

        qmuiBack = contentView.findViewById(R.id.qmuiBack);
        // The 15 dp argument is converted to pixels for the current screen before it is passed on.
        qmuiBack.setRadiusAndShadow(-2,QMUIDisplayHelper.dp2px(mActivity,15),3f);

        pieChart = contentView.findViewById(R.id.beatChart);
        // The entries sum to 360 (80+120+100+40+20), so each slice spans as many degrees as its
        // value: 80 gives an 80 degree slice, or about 22.2 percent.
        pieChart.setUsePercentValues(true);              //启用百分比值（而不是使用值）
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawHoleEnabled(false);               //不要绘制饼图中心的孔
        pieChart.setDrawEntryLabels(false);              //在饼图上不写标签
        // Since 0 degrees starts at three o'clock, -90 starts the first slice at twelve o'clock.
        pieChart.setRotationAngle(-90);                   //0°表示右方开始绘制（3点钟方向）
        pieChart.setRotationEnabled(false);              //禁止旋转整个饼图
        pieChart.setHighlightPerTapEnabled(false);       //不突出显示点击的片段。
        Legend legend = pieChart.getLegend();            //配置图   //左下方的标签，关闭掉
        legend.setEnabled(false);

        // Configured line for line like the first chart; a setting changed on only one of them
        // makes the two differ.
        pieChart2 = contentView.findViewById(R.id.beatChart2);
        pieChart2.setUsePercentValues(true);              //启用百分比值（而不是使用值）
        pieChart2.getDescription().setEnabled(false);
        pieChart2.setDrawHoleEnabled(false);               //不要绘制饼图中心的孔
        pieChart2.setDrawEntryLabels(false);              //在饼图上不写标签
        pieChart2.setRotationAngle(-90);                   //0°表示右方开始绘制（3点钟方向）
        pieChart2.setRotationEnabled(false);              //禁止旋转整个饼图
        pieChart2.setHighlightPerTapEnabled(false);       //不突出显示点击的片段。
        Legend legend2 = pieChart2.getLegend();            //配置图   //左下方的标签，关闭掉
        legend2.setEnabled(false);

        ArrayList<PieEntry> entries = new ArrayList<>();  //数据集

        // Labels are empty because entry labels, values and the legend are all turned off, so
        // nothing textual is drawn.
        entries.add(new PieEntry(80, "", null));
        entries.add(new PieEntry(120, "", null));
        entries.add(new PieEntry(100, "", null));
        entries.add(new PieEntry(40, "", null));
        entries.add(new PieEntry(20, "", null));

        // The set label would appear only in the legend, which is disabled on both charts.
        PieDataSet dataSet = new PieDataSet(entries, StringUtils.getString(R.string.beat_unit));  //第二个参数是标注的数据意思
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false); //在数据分区中间绘制数据 ,十分难看
        // With tapping highlights off, a zero shift keeps slices from moving outward.
        dataSet.setSelectionShift(0f);

        // Colors are applied to entries in order: 80 gets beat_low_40, 120 gets
        // beat_between_40_60, and so on down to 20 with beat_high_120.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(),R.color.beat_low_40));
        colors.add(ContextCompat.getColor(getContext(),R.color.beat_between_40_60));
        colors.add(ContextCompat.getColor(getContext(),R.color.beat_between_60_100));
        colors.add(ContextCompat.getColor(getContext(),R.color.beat_between_100_120));
        colors.add(ContextCompat.getColor(getContext(),R.color.beat_high_120));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        pieChart.highlightValues(null);  //撤销所有突出显示的值
        pieChart.invalidate();           //使变更生效

        // The same PieData object is shared, so a later change to data or dataSet shows up in both
        // charts.
        pieChart2.setData(data);
        pieChart2.highlightValues(null);  //撤销所有突出显示的值
        pieChart2.invalidate();           //使变更生效

    }

    @Override
    public int getLayoutId() {
        return R.layout.test_piechart_fragment_layout;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }
}
