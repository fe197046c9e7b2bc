/*
 * Displays one day's statistics in four custom views from the layout. startWork reads a
 * DayStatistic passed as a Serializable extra under "DataStatisticsActivity" and the date title
 * under "DataStatisticsActivity-date". It then hands the summary, heart-rate and Lorenz data to
 * the views found in findView, so findView must have run first. CustomAdapt sets screen adaptation
 * to a 360dp-wide design.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.DayStatistic;
import com.sollatix.redesign.ui.fragments.data.HeartBeatModul;
import com.sollatix.redesign.ui.fragments.data.HeartBeatPieModul;
import com.sollatix.redesign.ui.fragments.data.LorenzModul;
import com.sollatix.redesign.ui.fragments.data.SummaryBasicModul;

import me.jessyan.autosize.internal.CustomAdapt;

public class DataStatisticsActivity extends BaseActivity implements CustomAdapt{

    public static final String TAG = DataStatisticsActivity.class.getSimpleName();

    @Override
    public int setLayoutId() {
        return R.layout.activity_design_data_statistics_layout;
    }

    private SummaryBasicModul summaryBasicModule;
    private HeartBeatModul heartBeatModule;
    private HeartBeatPieModul heartBeatPieModul;
    private LorenzModul lorenzModule;

    @Override
    public void findView() {

        summaryBasicModule = (SummaryBasicModul) findViewById(R.id.summaryBasicModule);
        heartBeatModule = (HeartBeatModul) findViewById(R.id.heartBeatModule);
        heartBeatPieModul = (HeartBeatPieModul) findViewById(R.id.heartBeatPieModul);
        lorenzModule = (LorenzModul) findViewById(R.id.lorenzModule);
    }

    @Override
    public void startWork() {
        Intent intent = getIntent();

        DayStatistic dayStatistic = (DayStatistic) intent.getSerializableExtra("DataStatisticsActivity");
        setTopTitle(intent.getStringExtra("DataStatisticsActivity-date"));
        summaryBasicModule.setDayStatistic(dayStatistic);
        // The same heart-rate data feeds both the heart-rate module and the pie module.
        heartBeatModule.setData(dayStatistic.getHr());
        heartBeatPieModul.setData(dayStatistic.getHr());
        lorenzModule.setData(dayStatistic.getLorenz());
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }


    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public boolean isBaseOnWidth() {
        // Under AutoSize, true scales layouts by screen width, and getSizeInDp gives the 360dp
        // design width that the screen width is mapped to.
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
