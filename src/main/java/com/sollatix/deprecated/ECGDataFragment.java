/*
 * Calendar screen that marks days with ECG reports and shows the summary of a chosen day. onLoad
 * creates the two presenters and queries the shown month; the history presenter hands back each
 * day as an Event through onMonthOneDayPdfReport. A day tap (onDayClick) takes the first report of
 * that day, asks for its summary, which returns in onLoadReportData and is drawn by bindData, and
 * builds the intent for the PDF screen. The view-report button has the PDF presenter prepare the
 * file, whose download callbacks drive a progress dialog until onPdfPrepareComplete starts that
 * intent. mCurrentDate, mCurrentReport and pdfReportIntent are shared by these steps and reset on
 * every day tap.
 */
package com.sollatix.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract;
import com.sollatix.demo.contract.historyECG.ReportECGPresenterImpl;
import com.sollatix.demo.contract.pdfReport.PdfReportContract;
import com.sollatix.demo.contract.pdfReport.PdfReportPreparePresentImpl;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.ReportSummaryEntity;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.ui.activity.PdfReportActivity;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.activity.SegmentListActivity;
import com.obdero.custom.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: {@link ECGDataFragment}
 * @Description:日历历史报告界面
 */
@Deprecated
public class ECGDataFragment extends AbsFragment implements View.OnClickListener, CompactCalendarView.CompactCalendarViewListener
        , IHistoryECGContract.IHistoryECGView, PdfReportContract.PdfReportPrepareView {
    public static final String TAG = "ReportsFragment";//日志标记

    private CompactCalendarView mCompactCalendarView;

    /**
     * Query key format: onLoad, onMonthScroll and onMoreWork send the first day of a month in this
     * form, and onDayClick logs with it.
     */
    private SimpleDateFormat mFirstDayOfNewMonthFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Header label format; onCreate replaces it with a "MMM yyyy" pattern when AppUtils.isZh is
     * false.
     */
    private SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy年M月", Locale.getDefault());

    private TextView mCurrentDateTv;//当前日历所对应月
    private TextView selectDateTv;//当前所选的日期

    private View mSummaryLayout;//摘要数据视图布局
    private View mNoReportLayout;//所选日期无报告数据时的提示布局

    /**
     * ======摘要=====
     */
    private TextView mECGStartTimeTv;//摘要
    private TextView mECGEndTimeTv;
    private TextView mTotalTimeTv;
    private TextView mValidTimeTv;
    private TextView mSegmenetCountTv;
    private TextView mHeartRateMaxTv;
    private TextView mHeartRateMinTv;
    private TextView mTotalHeartTv;
    private TextView mHeartRateAverageTv;
    private TextView mOriginDataTv;
    private Button mViewReportBtn;//查看详细报告
    /**
     * 当前日历所选中的日期
     */
    private Date mCurrentDate = new Date();

    private ReportEntity mCurrentReport = null;//当前日历选择的报告，如果有多份，只取第一份

    private ReportECGPresenterImpl mHistoryReportImpl;//加载报告数据
    private PdfReportContract.PdfReportPreparePresnter mPdfPreparePresenter;//加载pdf文件
    /**
     * Created on first use by showProgress and reused for every later download.
     */
    private PercentProgressDialog mDownloadProgressDialog;

    /**
     * Time of the last progress push; onPdfDownloadProgress updates the dialog only when more than
     * 100 ms have passed since it, and onPdfPrepareComplete sets it to 0 so the next download's
     * first update is not held back.
     */
    long lastTime = System.currentTimeMillis();

    @Override
    public int getLayoutId() {
        return R.layout.deprecated_activity_report;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //非中文环境下使用其他月份格式
        if (!AppUtils.isZh(mActivity)) {
            mMonthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        }
    }

    @Override
    public void onbind(View contentView) {
        ((TextView) contentView.findViewById(R.id.kbTitle_tv)).setText(StringUtils.getString(R.string.data));
        selectDateTv = ((TextView) contentView.findViewById(R.id.selectDateTv));
        mCompactCalendarView = ((CompactCalendarView) contentView.findViewById(R.id.compactcalendar_view));

        //设置日历
        mCompactCalendarView.setUseThreeLetterAbbreviation(true);//使用三字母缩写
        mCompactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);//星期从星期一开始
        mCompactCalendarView.setListener(this);//设置监听
        mCompactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        mSummaryLayout = contentView.findViewById(R.id.layout_summary_content);
        mNoReportLayout = contentView.findViewById(R.id.layout_no_report_data);

        //初始化当前年月
        mCurrentDateTv = (TextView) contentView.findViewById(R.id.currentDate_tv);
        // Header starts on the month the calendar shows; onMonthScroll keeps it in step after each
        // swipe.
        mCurrentDateTv.setText(mMonthFormat.format(mCompactCalendarView.getFirstDayOfCurrentMonth()));

        /**
         * 初始化摘要视图
         */
        mECGStartTimeTv = ((TextView) contentView.findViewById(R.id.tv_ecg_start_time));
        mECGEndTimeTv = ((TextView) contentView.findViewById(R.id.tv_ecg_end_time));
        mTotalTimeTv = ((TextView) contentView.findViewById(R.id.tv_total_time));
        mValidTimeTv = ((TextView) contentView.findViewById(R.id.tv_valid_time));
        mSegmenetCountTv = ((TextView) contentView.findViewById(R.id.tv_segment_count));
        mHeartRateMaxTv = ((TextView) contentView.findViewById(R.id.tv_max_heart_rate));
        mHeartRateMinTv = ((TextView) contentView.findViewById(R.id.tv_min_heart_rate));
        mHeartRateAverageTv = ((TextView) contentView.findViewById(R.id.tv_average_heart_rate));
        mTotalHeartTv = ((TextView) contentView.findViewById(R.id.tv_total_heart_count));
        mOriginDataTv = ((TextView) contentView.findViewById(R.id.tv_origin_data));
        mOriginDataTv.setOnClickListener(this);
        mViewReportBtn = ((Button) contentView.findViewById(R.id.btn_view_report));// 查看详细报告按钮
        mViewReportBtn.setOnClickListener(this);

    }

    @Override
    public void onLoad() {
        // Both presenters get this fragment as their view, so their results come back through the
        // callback methods below.
        mPdfPreparePresenter = new PdfReportPreparePresentImpl(this);
        mHistoryReportImpl = new ReportECGPresenterImpl(this);
        mHistoryReportImpl.setCalendarDesignVersion(ReportECGPresenterImpl.CALENDAR_DESIGN_VERSION_V2);
        //初始化日历
        mHistoryReportImpl.queryMonthEcgPdfReport(mFirstDayOfNewMonthFormat.format(mCompactCalendarView.getFirstDayOfCurrentMonth()));
    }

    @Override
    public void onClick(View v) {
        // Formatted on every click though only the raw-data branch uses it; the fixed locale keeps
        // the yyyyMMdd key apart from the device locale.
        String dateString = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(mCurrentDate);
        switch (v.getId()) {
            case R.id.btn_view_report:// 查看报告
                if (mCurrentReport == null) {
                    Logger.e(TAG, "mCurrentReport == null，不能查看详细报告");
                    return;
                }
                // Results arrive through onPdfDownloadBegin, onPdfDownloadProgress,
                // onPdfDownloadComplete and then onPdfPrepareComplete or onPdfPrepareError.
                mPdfPreparePresenter.preparePdf(mCurrentReport);//加载pdf文件
                break;
            case R.id.tv_origin_data:// 查看原始数据
                Intent intent = new Intent(mActivity, SegmentListActivity.class);
                // The selected day goes to the raw-data screen as a yyyyMMdd string under the key
                // "date".
                intent.putExtra("date", dateString);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    public void onComplete() {
        // Called when a presenter finishes: with no date it selects today; with a date but no
        // report it runs the day selection again, which reads the calendar events afresh;
        // otherwise it reloads the current report's summary.
        if (mCurrentDate == null) {//初始化，提示选择日期
            onDayClick(new Date());
        } else {//查看历史报告
            if (mCurrentReport == null) {//所选日期没报告，重新按所选日期刷新
                onDayClick(mCurrentDate);
            } else {
                mHistoryReportImpl.loadReportData(mCurrentReport.getRepId());//加载报告概要数据
            }
        }
    }

    @Override
    public void onError(String message) {
        ToastUtils.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDayClick(Date dateClicked) {
        // Each tap clears the previous report and PDF intent first, so a day without events leaves
        // the view-report button and the PDF launch with nothing to act on.
        mCurrentDate = dateClicked;
        pdfReportIntent = null;
        mCurrentReport = null;
        // These events are the ones added in onMonthOneDayPdfReport; the loop below casts each
        // event's data to ReportEntity.
        List<Event> events = mCompactCalendarView.getEvents(dateClicked);
        if (events == null || events.size() == 0) {
            Logger.v(TAG, mFirstDayOfNewMonthFormat.format(dateClicked) + " 暂无报告.");
            mNoReportLayout.setVisibility(View.VISIBLE);
            mSummaryLayout.setVisibility(View.GONE);
        } else {
            // Only the first report is summarised, but the whole list goes into the PDF intent. If
            // that first entry is null the method returns and both layouts keep their previous
            // visibility.
            List<ReportEntity> mReports = new ArrayList<>(events.size());
            for (Event e : events) {
                mReports.add((ReportEntity) e.getData());
            }
            if (mReports.isEmpty()) return;
            if (mReports.get(0) == null) return;
            mNoReportLayout.setVisibility(View.GONE);
            mCurrentReport = mReports.get(0);
            // The summary returns in onLoadReportData.
            mHistoryReportImpl.loadReportData(mCurrentReport.getRepId());//加载报告概要数据

            //打开pdf文件的intent
            pdfReportIntent = new Intent(getActivity(), PdfReportActivity.class);
            // The cast holds because mReports is built as an ArrayList; the intent is only kept
            // here and is started in onPdfPrepareComplete once the PDF is ready.
            pdfReportIntent.putParcelableArrayListExtra("report", (ArrayList<? extends Parcelable>) mReports);
        }
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        String month = mFirstDayOfNewMonthFormat.format(firstDayOfNewMonth);
        mCurrentDateTv.setText(mMonthFormat.format(firstDayOfNewMonth));
        mHistoryReportImpl.queryMonthEcgPdfReport(month);
    }

    @Override
    public void onMonthOneDayPdfReport(Event reportEvent) {
        if (mCompactCalendarView == null) return;
        // Removing any event at the same time first makes a repeated query for a day replace its
        // marker instead of stacking another; the true argument asks the calendar to redraw.
        mCompactCalendarView.removeEvents(reportEvent.getTimeInMillis());
        mCompactCalendarView.addEvent(reportEvent, true);
    }

    @Override
    public void onLoadReportData(ReportDataEntity reportDataEntity, long reportId) {
        bindData(reportDataEntity);
        if (reportDataEntity.getReportSummary() != null) mSummaryLayout.setVisibility(View.VISIBLE);
    }

    private void bindData(ReportDataEntity reportData) {
        ReportSummaryEntity summaryEntity = reportData.getReportSummary();
        // Without a summary the day is shown as having no report, and the selected-date label
        // keeps its old text.
        if (summaryEntity == null) {
            mSummaryLayout.setVisibility(View.GONE);
            mNoReportLayout.setVisibility(View.VISIBLE);
            return;
        }
        selectDateTv.setText(FFDateUtils.dateToString(mCurrentDate, "yyyy-MM-dd"));

        // Each text field falls back to "--" when its value is null or empty.
        mECGStartTimeTv.setText(TextUtils.isEmpty(summaryEntity.getBeginTime()) ? "--" : summaryEntity.getBeginTime() );
        mECGEndTimeTv.setText(TextUtils.isEmpty(summaryEntity.getEndTime()) ? "--" : summaryEntity.getEndTime());
        mTotalTimeTv.setText(TextUtils.isEmpty(summaryEntity.getRecordTimes()) ? "--" : summaryEntity.getRecordTimes());
        mValidTimeTv.setText(TextUtils.isEmpty(summaryEntity.getAnalysisTimes()) ? "--" : summaryEntity.getAnalysisTimes());
        // Prefixing "" turns the number into text that is never empty, so this field and the beat
        // count always show the number itself.
        mSegmenetCountTv.setText(TextUtils.isEmpty("" + summaryEntity.getEcgNums()) ? "--" : summaryEntity.getEcgNums() + "");
        String min = summaryEntity.getMinRate();
        String max = summaryEntity.getMaxRate();
        try {
            // Rates are read from text such as "72 bpm" by parsing what comes before "bpm"; a
            // minimum of 32767 or a maximum of 0 is shown as "--". If parsing throws, the stack
            // trace is printed and the rest is skipped: a minimum of "abc bpm" throws before the
            // maximum is checked, so both raw strings are shown.
            if (TextUtils.isEmpty(min) || Integer.parseInt(min.split("bpm")[0].trim()) == 32767) {
                min = "--";
            }
            if (TextUtils.isEmpty(max) || Integer.parseInt(max.split("bpm")[0].trim()) == 0) {
                max = "--";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHeartRateMaxTv.setText(max);
        mHeartRateMinTv.setText(min);

        mHeartRateAverageTv.setText(TextUtils.isEmpty(summaryEntity.getAvgRate()) ? "--" : summaryEntity.getAvgRate() );
        mTotalHeartTv.setText((TextUtils.isEmpty("" + summaryEntity.getBeatNum()) ? "--" : summaryEntity.getBeatNum() + ""));
        mSummaryLayout.setVisibility(View.VISIBLE);
        mNoReportLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPdfDownloadBegin() {
        Logger.d(TAG, "onPdfDownloadBegin thread=" + Thread.currentThread());
        showProgress();
    }

    @Override
    public void onPdfStatus(int status, ReportEntity report) {
        return;
    }

    @Override
    public void onPdfDownloadProgress(long maxSize, long downloadSize) {
        long curTime = System.currentTimeMillis();
        // At most one dialog update per 100 ms, as a whole percent: 512 of 2048 bytes gives 25. A
        // maxSize of 0 makes the float division give infinity or NaN, which the int cast turns
        // into Integer.MAX_VALUE or 0.
        if (curTime - lastTime > 100) {
            int progress = (int) (downloadSize / (float) maxSize * 100);
            // updateProgress posts to the UI thread, so this callback may run on any thread.
            updateProgress(progress);
            lastTime = curTime;
        }
    }

    @Override
    public void onPdfDownloadComplete() {
        Log.d(TAG, "onPdfDownloadComplete thread=" + Thread.currentThread());
        dismissProgress();

    }

    @Override
    public void onPdfPrepareComplete(ReportEntity report) {
        Log.d(TAG, "onPdfPrepareComplete reportEntity=" + report);
        dismissProgress();

        lastTime = 0;
        // The intent is null when the current day had no report, so nothing opens then.
        if (pdfReportIntent == null) return;
        mActivity.startActivity(pdfReportIntent);
        onPdfStatus(40, report);
    }

    @Override
    public void onPdfPrepareError(String msg) {
        Logger.d(TAG, "onPdfPrepareError thread=" + Thread.currentThread());
        showToast(msg);
        dismissProgress();
    }

    private void showProgress() {
        // The cancel button stops the download through the PDF presenter, shows a toast and closes
        // the dialog.
        if (mDownloadProgressDialog == null) {
            mDownloadProgressDialog = new PercentProgressDialog(mActivity);
            mDownloadProgressDialog.setBtnClickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPdfPreparePresenter.cancelDownloadPdf();
                    showToast(getString(R.string.canceled));
                    dismissProgress();
                }
            });
            mDownloadProgressDialog.setBtnText(mActivity.getResources().getText(R.string.cancel_download).toString());
        }
        // Reset on each show so a reused dialog starts from zero.
        mDownloadProgressDialog.setProgress(0);
        mDownloadProgressDialog.show();
    }

    private void dismissProgress() {
        if (mDownloadProgressDialog == null) return;
        // Cancelled only if showing; the progress is reset either way.
        if (mDownloadProgressDialog.isShowing()) {
            mDownloadProgressDialog.cancel();
        }
        mDownloadProgressDialog.setProgress(0);
    }

    private void updateProgress(final int pro) {
        if (mDownloadProgressDialog == null) return;
        // Progress callbacks may come from a worker thread, so the dialog change is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressDialog.setProgress(pro);
            }
        });
    }

    /**
     * Built in onDayClick when the day has reports, cleared on every tap, and started only after
     * the PDF is prepared.
     */
    private Intent pdfReportIntent = null;

    @Override
    public void onMoreWork() {
        // Queries the month now shown again, with the same key form as onLoad.
        mHistoryReportImpl.queryMonthEcgPdfReport(mFirstDayOfNewMonthFormat.format(mCompactCalendarView.getFirstDayOfCurrentMonth()));
    }

    @Override
    public void onHistoryReportLoadFinish(List<ECGData> dbDatas,int loadState) {

    }
    @Override
    public void unbind() {}

    @Override
    public void onBegin() {}
}
