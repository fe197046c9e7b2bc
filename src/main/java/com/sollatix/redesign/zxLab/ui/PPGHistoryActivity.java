/*
 * Shows the local user's saved PPG records as a bar chart of average heart rates above a list, and
 * opens a record's detail screen when a row is tapped. findView styles the chart and sets up the
 * list with an empty adapter. startWork then loads the records from PPGRecordSQLManager, hands
 * them to the adapter and charts them through setChartData. startWork relies on findView having
 * run first, because it writes into mAdapter. When the query yields null or no rows, nothing is
 * set, so the list stays empty and the chart shows its red no-data text.
 */
package com.sollatix.redesign.zxLab.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.sollatix.redesign.zxLab.model.PPGRecordSQLManager;
import com.sollatix.redesign.zxLab.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PPGHistoryActivity extends BaseActivity
{

    /**
     * Chart of up to seven average heart rates; initChart styles it once and setChartData gives it
     * its data.
     */
    private BarChart mHeartRateChart;

    private RecyclerView mPPGHistoryRecordList;

    /**
     * Created empty in findView and filled by startWork; a tap on one of its rows opens the detail
     * screen.
     */
    private PPGRecordHistoryAdapter  mAdapter;

    /**
     * Used for both the left-axis grid lines and the x-axis line, so the two match.
     */
    private int gridColor = Color.parseColor("#F1F4FB");

    private int yTextColor = Color.parseColor("#7A8FAC");

    private int xTextColor = Color.parseColor("#8E9091");

    /**
     * Colours the background strip drawn behind each bar, because initChart enables bar shadows;
     * setChartData applies it.
     */
    private int shadowColor = Color.parseColor("#F2F2F2");

    private int barColor = Color.parseColor("#98B8F6");

    @Override
    public int setToolbarColor() {
        return Color.parseColor("#6A749A");
    }

    @Override protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override public int setLayoutId() {
        return R.layout.activity_ppg_history;
    }

    @Override public void findView() {
        setTopTitle(StringUtils.getString(R.string.history_record));
        mHeartRateChart = findViewById(R.id.bar_chart);
        initChart();
        mPPGHistoryRecordList = findViewById(R.id.list_ppg_history_record);
        mAdapter = new PPGRecordHistoryAdapter(R.layout.ppg_record_history_list_item,new ArrayList<>());
        mPPGHistoryRecordList.setAdapter(mAdapter);
        mPPGHistoryRecordList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                PPGRecordEntity entity = (PPGRecordEntity)adapter.getItem(position);
                Intent intent = new Intent(PPGHistoryActivity.this,PPGDetailActivity.class);
                intent.putExtra("mode",PPGDetailActivity.MODE_SHOW_HISTORY_DETAIL);
                // The cast requires PPGRecordEntity to implement Parcelable; otherwise it throws
                // ClassCastException when a row is tapped.
                intent.putExtra("record",(Parcelable) entity);
                startActivity(intent);
            }
        });
    }

    private void initChart() {
        /*
         *   设置图表
         * */
        mHeartRateChart.getDescription().setEnabled(false);//隐藏描述
        mHeartRateChart.setPinchZoom(false);
        mHeartRateChart.setDrawGridBackground(false);

        mHeartRateChart.setDrawValueAboveBar(true);//柱状图上面显示数值
        mHeartRateChart.setDrawGridBackground(false);
        mHeartRateChart.setScaleEnabled(false);//不可缩放
        mHeartRateChart.setHighlightFullBarEnabled(false);

        // Together with setBarShadowColor in setChartData, this draws a light strip behind each
        // bar.
        mHeartRateChart.setDrawBarShadow(true);//设置背景条
        final YAxis axisRight = mHeartRateChart.getAxisRight();
        axisRight.setEnabled(false);
        final Legend legend = mHeartRateChart.getLegend();
        legend.setEnabled(false);



        // Shown only while the chart has no data, which is the case when startWork returns early
        // on an empty query.
        mHeartRateChart.setNoDataText(StringUtils.getString(R.string.history_record_empty));
        mHeartRateChart.setNoDataTextColor(Color.RED);

        /*
        * 设置左y轴属性
        * */
        YAxis yAxis = mHeartRateChart.getAxisLeft();
        yAxis.setAxisMinimum(0f);//最小值为0
        yAxis.setAxisMaximum(160f);
        // Forcing exactly five evenly spaced labels over 0–160 gives ticks at 0, 40, 80, 120 and
        // 160.
        yAxis.setLabelCount(5,true);//限制标签个数
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates to a whole number, so 40.0 prints as "40".
                return ""+(int) value;
            }
        });
        //网格线设置
        yAxis.setDrawGridLines(true);//设置有网格
        yAxis.setGridColor( gridColor);//设置网格颜色
        yAxis.setAxisLineColor(Color.TRANSPARENT);//去掉坐标轴颜色
        yAxis.setTextColor(yTextColor);//设置刻度字体颜色
        yAxis.setGridLineWidth(1f);

        /*
         * 设置x轴
         */
        XAxis xAxis = mHeartRateChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setCenterAxisLabels(false);
        xAxis.setLabelCount(7);
        xAxis.setAxisLineColor( gridColor);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(xTextColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Every x label is blank, so the axis shows no date or index under the bars.
                return "";
            }
        });
    }


    @Override public boolean hasBackButton() {
        return true;
    }

    @Override public void startWork()
    {
        com.sollatix.demo.entity.User user = XUser.getLocalUser(this);
        long userId = user.getUserId();
        List<PPGRecordEntity> entities = PPGRecordSQLManager.getInstance().queryAll(userId);
        // Returning here leaves the chart without data, so its no-data text stays visible.
        if(entities == null || entities.isEmpty()) return;
        mAdapter.setNewData(entities);
        mAdapter.notifyDataSetChanged();
        setChartData(entities);
    }

    /**
     *   设置图表数据
     * */
    public void setChartData(List<PPGRecordEntity> entityList)
    {
        int size = entityList.size();
        ArrayList<BarEntry> values = new ArrayList<>();
        // Always builds exactly seven bars at x = 0..6. Slot i takes the average of the i-th
        // record, and slots past the end of the list get 0. With three records, bars 0–2 hold
        // their averages and bars 3–6 have zero height. Records after the seventh are not charted.
        for(int index = 0; index < 7; index++)
        {
            int avg = 0;
            if(index < size)
            {
                avg = Utils.computeAvgHeartRate(entityList.get(index));
            }
            values.add(new BarEntry(index,avg));
        }
        BarDataSet set = new BarDataSet(values, StringUtils.getString(R.string.available_duration));
        set.setColor(barColor);
        set.setBarShadowColor(shadowColor);

        BarData data = new BarData(set);
        // Value labels above the bars show zero decimals with the ge string appended, so 72 prints
        // as 72 followed by that suffix.
        data.setValueFormatter(new StackedValueFormatter(false, StringUtils.getString(R.string.ge), 0));
        // Width is in x-axis units, so each bar covers 0.4 of its one-unit slot.
        data.setBarWidth(0.4f);//条形宽度
        mHeartRateChart.setData(data);
        // After setData the chart must be notified and invalidated so that it recomputes its
        // ranges and redraws.
        mHeartRateChart.notifyDataSetChanged();
        mHeartRateChart.invalidate();
    }
}
