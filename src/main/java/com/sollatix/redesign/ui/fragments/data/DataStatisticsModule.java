/*
 * A card that loads screening statistics for each report it is sent and opens a detail screen for
 * them. update requests the result by report id. On success it keeps the result and shows the
 * button; on failure it shows the error text. In both cases it sends feedback to the source so the
 * source can close its loading dialog. The button starts DataStatisticsActivity with the stored
 * statistic and the day in yyyy-MM-dd form.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.DayStatistic;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.DataStatisticsActivity;
import com.obdero.extern.network.ApiException;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.Date;

public class DataStatisticsModule extends DataModul {

    private static final String TAG = "DataStatisticsModule";

    private LinearLayout viewDayStatisticsBtn;
    private DayStatistic dayStatistic;
    private Date date;
    private TextView dataStatisticsError;

    public DataStatisticsModule(Context context) {
        super(context);
    }

    public DataStatisticsModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataStatisticsModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void firstInit(Context context) {}

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_data_statistics_layout;
    }

    @Override
    public void findView() {
        viewDayStatisticsBtn = (LinearLayout) findViewById(R.id.viewDayStatisticsBtn);
        dataStatisticsError = (TextView) findViewById(R.id.dataStatisticsError);
        // The intent carries the last successful result and the last day that update received.
        viewDayStatisticsBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getContext(), DataStatisticsActivity.class);
                intent.putExtra(DataStatisticsActivity.class.getSimpleName(), dayStatistic);
                intent.putExtra(DataStatisticsActivity.class.getSimpleName() + "-date", FFDateUtils.format(date, "yyyy-MM-dd"));
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void update(Date date, ReportEntity report) {
        super.update(date, report);
        this.date = date;
        // Each update starts a new request, and dayStatistic holds the result of whichever
        // successful request finished last.
        RetrofitManger.loadScreenResult(report.getRepId(), new HttpResObserver<DayStatistic>() {
            @Override
            public void onRequestResult(DayStatistic result) {
                dayStatistic = result;
                dataStatisticsError.setVisibility(GONE);
                viewDayStatisticsBtn.setVisibility(VISIBLE);
                if (null != dataObservable) {
                    dataObservable.feedback(DataStatisticsModule.this, true, "");
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable t) {
                Logger.e(TAG, "loadScreenResult()error:", t);
                dataStatisticsError.setVisibility(VISIBLE);
                viewDayStatisticsBtn.setVisibility(GONE);
                // The error text is replaced only for ApiException failures; for any other failure
                // it keeps the text it already had.
                if (t.source instanceof ApiException) {
                    dataStatisticsError.setText(t.message);
                }
                if (null != dataObservable) {
                    // Failure feedback carries an empty message, so the source's error callback
                    // receives an empty string.
                    dataObservable.feedback(DataStatisticsModule.this, false, "");
                }
                return true;
            }
        });
    }
}
