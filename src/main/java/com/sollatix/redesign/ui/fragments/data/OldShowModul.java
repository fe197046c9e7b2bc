/*
 * Shows a text summary of one report and opens the segment list for the selected day. update()
 * keeps the date and requests the report data by report id. On success bindData() fills the text
 * views, and its result goes to the parent observable; on error the handled message goes up with a
 * false result. The origin-data button reads the date that update() keeps, so findView() must run
 * first and update() must run before the button is tapped.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.ReportSummaryEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.redesign.ui.activity.SegmentListActivity;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OldShowModul extends DataModul {
    private TextView selectDateTv, mECGStartTimeTv, mECGEndTimeTv, mTotalTimeTv, mValidTimeTv, mSegmenetCountTv,
            mHeartRateMaxTv, mHeartRateMinTv, mHeartRateAverageTv, mTotalHeartTv, mCurrentDateTv;
    private Date mSelectedDate;
    /**
     * Compact year-month-day pattern with no separators, used for the "date" extra.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    public OldShowModul(Context context) {
        super(context);
    }

    public OldShowModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldShowModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.deprecated_design_layout_report_summary_content;
    }

    @Override
    public void findView() {
        selectDateTv = (TextView) findViewById(R.id.selectDateTv);
        mECGStartTimeTv = (TextView) findViewById(R.id.tv_ecg_start_time);
        mECGEndTimeTv = (TextView) findViewById(R.id.tv_ecg_end_time);
        mTotalTimeTv = (TextView) findViewById(R.id.tv_total_time);
        mValidTimeTv = (TextView) findViewById(R.id.tv_valid_time);
        mSegmenetCountTv = (TextView) findViewById(R.id.tv_segment_count);
        mHeartRateMaxTv = (TextView) findViewById(R.id.tv_max_heart_rate);
        mHeartRateMinTv = (TextView) findViewById(R.id.tv_min_heart_rate);
        mHeartRateAverageTv = (TextView) findViewById(R.id.tv_average_heart_rate);
        mTotalHeartTv = (TextView) findViewById(R.id.tv_total_heart_count);

        findViewById(R.id.tv_origin_data).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSelectedDate is set only by update(); a tap before that has no date to format.
                String dateString = format.format(mSelectedDate);
                Intent intent = new Intent(getContext(), SegmentListActivity.class);
                intent.putExtra("date", dateString);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void update(Date date, ReportEntity entity) {
        this.mSelectedDate = date;

        // Both callbacks report to dataObservable, with success coming from bindData() and failure
        // from the handled exception.
        RetrofitManger.loadReportData(entity.getRepId(), new HttpObserver<ReportDataEntity>() {
            @Override
            public void onSuccess(ReportDataEntity reportDataEntity) {
                // bindData catches its own exceptions and returns whether binding finished.
                dataObservable.feedback(OldShowModul.this, bindData(reportDataEntity), "");
            }

            @Override
            public boolean onException(Throwable e) {
                // The raw error is converted to a RequestThrowable, and its message goes upward
                // with a false result.
                RequestExceptionHandler.RequestThrowable requestThrowable = RequestExceptionHandler.handleException(e);
                dataObservable.feedback(OldShowModul.this, false, requestThrowable.message);
                return true;
            }
        });
    }

    /**
     * Returns true when every view was filled and false when any step threw. On failure a toast
     * shows the exception message, and views filled before the failure keep their new text.
     */
    private boolean bindData(ReportDataEntity reportDataEntity) {
        try {
            ReportSummaryEntity reportSummary = reportDataEntity.getReportSummary();
            selectDateTv.setText(FFDateUtils.dateToString(mSelectedDate, "yyyy-MM-dd"));
            // Null or empty text fields show "--" instead.
            mECGStartTimeTv.setText(TextUtils.isEmpty(reportSummary.getBeginTime()) ? "--" : reportSummary.getBeginTime());
            mECGEndTimeTv.setText(TextUtils.isEmpty(reportSummary.getEndTime()) ? "--" : reportSummary.getEndTime());
            mTotalTimeTv.setText(TextUtils.isEmpty(reportSummary.getRecordTimes()) ? "--" : reportSummary.getRecordTimes());
            mValidTimeTv.setText(TextUtils.isEmpty(reportSummary.getAnalysisTimes()) ? "--" : reportSummary.getAnalysisTimes());
            mSegmenetCountTv.setText(TextUtils.isEmpty(reportSummary.getEcgNums() + "") ? "--" : reportSummary.getEcgNums() + "");
            // The number is read from the text before "bpm": "72 bpm" splits to "72 ", trims to 72
            // and is kept as shown. Text that is not a number throws NumberFormatException, which
            // the catch below turns into a false result.
            String minRate = reportSummary.getMinRate();
            String maxRate = reportSummary.getMaxRate();
            // 32767 表示无最小心率，0 表示无最大心率
            if (TextUtils.isEmpty(minRate) || Integer.parseInt(minRate.split("bpm")[0].trim()) == 32767) {
                minRate = "--";
            }
            if (TextUtils.isEmpty(maxRate) || Integer.parseInt(maxRate.split("bpm")[0].trim()) == 0) {
                maxRate = "--";
            }
            // The rate strings, or "--", are shown unchanged, keeping any unit text.
            mHeartRateMaxTv.setText(maxRate);
            mHeartRateMinTv.setText(minRate);
            mHeartRateAverageTv.setText(TextUtils.isEmpty(reportSummary.getAvgRate()) ? "--" : reportSummary.getAvgRate());
            mTotalHeartTv.setText(TextUtils.isEmpty(reportSummary.getBeatNum() + "") ? "--" : reportSummary.getBeatNum() + "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void firstInit(Context context) {
    }
}
