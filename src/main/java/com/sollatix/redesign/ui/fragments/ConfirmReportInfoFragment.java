/*
 * Shows a confirmation screen for a report over a chosen number of days and lets the user submit
 * it with a voucher. onbind reads the fragment arguments (day count, voucher id, start and end
 * day, per-day reports), warns when reports are sparse, and draws daily valid duration in hours: a
 * bar chart for 7 or 14 days, a line chart for 30. onLoad fetches summary text from the server and
 * bindData fills it in. Submitting opens a confirm dialog that creates an analysis order when a
 * voucher id is held. Otherwise it opens a purchase flow (goods list, order activity, then a
 * voucher reload) that stores a new id in the shared mVoucherId for the next submit.
 */
package com.sollatix.redesign.ui.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.AnalysisReportPreviewInfoEntity;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.order.purchase.VerifyOrderActivity;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.DisplayUtils;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description: 确认报告
 */
public class ConfirmReportInfoFragment extends AbsFragment {
    /**
     * Tag passed to every Logger call in this fragment.
     */
    public static final String TAG = "ConfirmReportInfoFragment";
    /**
     * Formats the start and end days shown in the report date line.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    /**
     * Shared by the bar chart's x-axis formatter, which calls it on each redraw to turn a day
     * offset into a label.
     */
    private SimpleDateFormat mXAxisLableFormat = new SimpleDateFormat("MM/dd");
    /**
     * Chart palette, parsed once per instance. gridColor is used both for horizontal grid lines
     * and for the x-axis line, so the axis blends with the grid.
     */
    private int gridColor = Color.parseColor("#F1F4FB");
    private int yTextColor = Color.parseColor("#7A8FAC");
    private int xTextColor = Color.parseColor("#8E9091");
    private int shadowColor = Color.parseColor("#F2F2F2");
    private int barColor = Color.parseColor("#98B8F6");

    /**
     * Only one of the two charts is assigned, depending on mRanger; the other stays null.
     */
    private BarChart mBarChart;
    private LineChart mLineChart;
    TextView mRecordTimeTv, mValidAnalysisTv;
    TextView mCompanyTv;
    TextView mDoctorTv;
    /**
     * Per-day reports from the arguments. getTime scans this list for every plotted day, and
     * onbind uses its size to decide on the warning.
     */
    List<ReportEntity> mReportEntityList;
    /**
     * Day count of the report (7, 14, 30 and so on). It keeps its value between onbind calls on
     * the same instance, so the next bind can tell whether the range changed. It starts at 0.
     */
    private int mRanger;
    /**
     * Day zero of both charts. Entry index n is plotted for this date plus n days.
     */
    private Date mStartDay;
    /**
     * Created lazily by next() and then reused, so repeated successful submits push the same
     * instance.
     */
    private ReportApplySuccessFragment mNextFragment;
    /**
     * A value above 0 means a usable voucher is held, and submit() branches on that. It comes from
     * the arguments in onbind, or from getVoucherId after a purchase.
     */
    private long mVoucherId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_confirm_report_info;
    }

    @Override
    public void onbind(View rootView) {
        int days = getArguments().getInt("days");
        long mFirstVoucherId= getArguments().getLong("voucher_id");
        Logger.d(TAG,"ranger = "+days+",ranger = "+days+",mRanger = "+mRanger);
        // If the range changed, the argument id replaces the stored one even when it is 0. If the
        // range is the same, a stored id survives unless the argument brings a positive one.
        // Example: bind with days=7 and id=0 gives 0, a purchase sets 55, and a rebind with days=7
        // and id=0 keeps 55. A rebind with days=14 and id=0 resets it to 0.
        if (days != mRanger) {// 天数变化就更新VoucherId
            mVoucherId = mFirstVoucherId;
        } else {
            if(mFirstVoucherId>0){// day相等，判断之前传入的id是否大于0，是则使用
                mVoucherId = mFirstVoucherId;
            }
        }
        // Must be updated after the comparison above and before the header and chart setup, which
        // both read mRanger.
        mRanger = days;
        mStartDay = (Date) getArguments().getSerializable("start_day");
        mReportEntityList = getArguments().getParcelableArrayList("reports");

        // The warning is hidden first, so a rebind starts from a known state. It is shown again
        // when there are no reports, or when there are at most days/2 of them using integer
        // division. For days=7 the cut is 3, so 3 reports warn and 4 do not; for days=30 it is 15.
        rootView.findViewById(R.id.tv_warning).setVisibility(View.GONE);
        if (mReportEntityList == null
                || mReportEntityList.isEmpty()) {
            rootView.findViewById(R.id.tv_warning).setVisibility(View.VISIBLE);
        } else if (mReportEntityList.size() <= (days / 2)) {
            rootView.findViewById(R.id.tv_warning).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The toolbar's navigation icon routes to the activity's back handling instead of popping
        // this fragment directly.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        Date mStartDate = (Date) getArguments().getSerializable("start_day");
        // A missing date shows a fixed placeholder instead of throwing, so the header line always
        // renders.
        String startDay = mStartDate != null ? dateFormat.format(mStartDate) : "--月--日";
        Date mEndDay = (Date) getArguments().getSerializable("end_day");
        String endDay = mEndDay != null ? dateFormat.format(mEndDay) : "--月--日";
        ((TextView) rootView.findViewById(R.id.tv_report_date)).setText(StringUtils.getString(R.string.select_date) + startDay + "-" + endDay);
        ((TextView) rootView.findViewById(R.id.tv_report_header)).setText(getReportHeaderContent(mRanger));
        // Kept as fields because bindData runs later from a network callback and needs them.
        mRecordTimeTv = rootView.findViewById(R.id.tv_record_time);
        mValidAnalysisTv = rootView.findViewById(R.id.tv_valid_time);
        mCompanyTv = rootView.findViewById(R.id.tv_report_org);
        mDoctorTv = rootView.findViewById(R.id.tv_doctor);
        // Chart choice depends on mRanger and mStartDay, both set above, so this call must stay
        // after them.
        initDataDurationChar(rootView);
    }

    @Override
    public void onLoad() {
        // Both dates must be present here. Unlike onbind, there is no placeholder path, and the
        // server receives them as yyyy-MM-dd strings.
        Date mStartDate = (Date) getArguments().getSerializable("start_day");
        Date mEndDate = (Date) getArguments().getSerializable("end_day");
        SimpleDateFormat oriFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDay = oriFormat.format(mStartDate);
        String endDay = oriFormat.format(mEndDate);
        RetrofitManger.analysisReportPreviewInfo(startDay, endDay, new HttpResObserver<AnalysisReportPreviewInfoEntity>() {
            @Override
            public void onRequestResult(AnalysisReportPreviewInfoEntity infoEntity) {
                bindData(infoEntity);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed preview only logs and toasts. The text views keep their layout defaults
                // and the fragment stays usable.
                Logger.e(TAG, "analysisReportPreviewInfo onError e=" + throwable.getMessage());
                showToast(throwable.getMessage());
            }
        });
    }

    @Override
    public void onMoreWork() {
        // The extra-work hook simply repeats the preview request.
        onLoad();
    }

    /**
     * Each view is null-checked because the response can arrive when onbind has not assigned them.
     * An empty doctor name shows "--" rather than a blank.
     */
    private void bindData(AnalysisReportPreviewInfoEntity analysisReportPreviewInfoEntity) {
        if (mRecordTimeTv != null) {
            mRecordTimeTv.setText(analysisReportPreviewInfoEntity.getTotalRecStr());
        }
        if (mValidAnalysisTv != null) {
            mValidAnalysisTv.setText(analysisReportPreviewInfoEntity.getTotalAnaStr());
        }
        if (mCompanyTv != null) {
            mCompanyTv.setText(analysisReportPreviewInfoEntity.getCompany());
        }
        if (mDoctorTv != null) {
            String doctor = analysisReportPreviewInfoEntity.getDoctor();
            mDoctorTv.setText(TextUtils.isEmpty(doctor) ? "--" : doctor);
        }
    }

    private void genAnalysisOrder() {
        Logger.d(TAG,"即将提交分析订单，报告券id："+mVoucherId);
        // Without a positive voucher id, no request is sent and the user only sees a toast.
        if (mVoucherId <= 0) {
            showToast(StringUtils.getString(R.string.voucher_no_toBuy));
        } else {
            // The time part is a quoted literal, so every date is sent as midnight. A start day
            // formats as its yyyy-MM-dd followed by 00:00:00, and both ends use the same pattern.
            SimpleDateFormat oriFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            String startDay = oriFormat.format((Date) getArguments().getSerializable("start_day"));
            String endDay = oriFormat.format((Date) getArguments().getSerializable("end_day"));

            // The voucher id is sent as its decimal string; the fourth parameter is left null.
            RetrofitManger.genAnalysisOrder(mVoucherId + "", startDay, endDay, null, new HttpResObserver<NetResponse>(mActivity, true) {
                @Override
                public void onRequestResult(NetResponse obj) {
                    // Only a non-null response with call result 1 counts as success and moves to
                    // the success screen. Any other result shows the upload-failed text followed
                    // by the server's error message, when a response exists.
                    if (obj != null && obj.getCallResult() == 1) {
                        next();
                    } else {
                        String errorMsg = StringUtils.getString(R.string.upload_fail);
                        if (obj != null) {
                            errorMsg += obj.getErrorMsg();
                        }
                        Logger.e(TAG, String.valueOf(obj));
                        showToast(errorMsg);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // The base handler runs first, then the raw exception message is toasted on
                    // top of it.
                    super.onError(throwable);
                    showToast(throwable.getMessage());
                }
            });

        }
    }

    private void next() {
        if (mNextFragment == null) {
            mNextFragment = new ReportApplySuccessFragment();
        }
        // Replaces the content of R.id.fragment_container with the success fragment.
        startToFragment(mActivity, R.id.fragment_container, mNextFragment);
    }

    /**
     * Charts exist only for 7, 14 and 30 days. For any other range no chart is built and the chart
     * layout's visibility is left as the layout file sets it.
     */
    private void initDataDurationChar(View rootView) {
        switch (mRanger) {
            case 7:
            case 14:
                setChartLayoutVisiable(rootView, true);
                initBarChar(rootView);
                break;
            case 30:
                setChartLayoutVisiable(rootView, true);
                initLineChar(rootView);
                break;
        }
    }

    private void setChartLayoutVisiable(View rootView, boolean visible) {
        rootView.findViewById(R.id.layout_chart).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Configures a static bar chart with no zoom, no legend and no right axis. The left axis is
     * fixed to 0–24 hours with 5 forced labels, which gives 0, 6, 12, 18 and 24, each suffixed
     * with h.
     */
    private void initBarChar(View rootView) {
        mBarChart = rootView.findViewById(R.id.bar_chart);
        Description description = mBarChart.getDescription();
        description.setEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setScaleEnabled(false);
        mBarChart.setHighlightFullBarEnabled(false);
        // Draws a shadow bar behind each value bar, so every day shows the full 24-hour track in
        // shadowColor.
        mBarChart.setDrawBarShadow(true);
        YAxis rigthAxis = mBarChart.getAxisRight();
        rigthAxis.setEnabled(false);
        Legend legend = mBarChart.getLegend();
        legend.setEnabled(false);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(24f);
        leftAxis.setLabelCount(5, true);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "h";
            }
        });
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(gridColor);
        leftAxis.setAxisLineColor(Color.TRANSPARENT);
        leftAxis.setTextColor(yTextColor);
        leftAxis.setGridLineWidth(1f);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setCenterAxisLabels(false);
        // Requests one label per day, though the formatter below may blank some of them.
        xAxis.setLabelCount(mRanger);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(xTextColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // For ranges over 7 days, odd day indices get an empty label so the dates do not
                // crowd. A 14-day chart labels days 0, 2, 4 … 12 only.
                if (mRanger > 7 && value % 2 == 1) {
                    return "";
                }
                // The label is the start day plus the axis value in days. With a start of 03/05,
                // index 3 reads 03/08.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mStartDay);
                calendar.add(Calendar.DAY_OF_YEAR, (int) value);
                return mXAxisLableFormat.format(calendar.getTime());
            }
        });

        List<BarEntry> barEntries = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mStartDay);
        for (int count = 0; count < mRanger; ++count) {
            // getTime's result is divided by 3600 to give hours and then clamped to 0–24 to fit
            // the fixed axis. A value of 27000 plots as 7.5, and 90000 would be cut to 24.
            float duration = getTime(calendar) / 3600.f;
            duration = Math.max(duration, 0);
            duration = Math.min(duration, 24);
            barEntries.add(new BarEntry(count, duration));
            // The calendar advances one day per entry, so entry index and day offset stay equal.
            // The axis formatter relies on this.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        BarDataSet durationBarDataSet = new BarDataSet(barEntries, "有效时长");
        durationBarDataSet.setColor(barColor);
        durationBarDataSet.setBarShadowColor(shadowColor);
        BarData durationBarData = new BarData(durationBarDataSet);
        // Bar value labels use zero decimals with the given suffix appended.
        durationBarData.setValueFormatter(new StackedValueFormatter(false, "个", 0));
        // A 7-day chart gets bars at a quarter of the slot width; 14 days get half.
        durationBarData.setBarWidth(mRanger == 7 ? 0.25f : 0.5f);
        mBarChart.setData(durationBarData);
        // The chart is told the data changed before redrawing, so axis ranges are recomputed from
        // the new entries.
        mBarChart.notifyDataSetChanged();
        mBarChart.invalidate();
        mBarChart.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a 30-day line chart with touch disabled. It uses the same 0–24 hour left axis as the
     * bar chart, but every x label is blank, so no dates appear under it.
     */
    private void initLineChar(View rootView) {
        mLineChart = rootView.findViewById(R.id.line_chart);
        Description description = mLineChart.getDescription();
        description.setEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setTouchEnabled(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setScaleEnabled(false);
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend legend = mLineChart.getLegend();
        legend.setEnabled(false);

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(24f);
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(gridColor);
        leftAxis.setAxisLineColor(Color.TRANSPARENT);
        leftAxis.setTextColor(yTextColor);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "h";
            }
        });

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setCenterAxisLabels(false);
        xAxis.setLabelCount(mRanger);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(xTextColor);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });

        List<Entry> entries = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mStartDay);
        for (int count = 0; count < mRanger; ++count) {
            float duration = getTime(calendar) / 3600.f;
            duration = Math.max(duration, 0);
            // Clamped to 23.99 rather than 24, so a full day's point stays just below the top edge
            // of the axis.
            duration = Math.min(duration, 23.99f);
            entries.add(new Entry(count, duration));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        LineDataSet durationDataSet = new LineDataSet(entries, StringUtils.getString(R.string.available_duration));
        // Passing LINEAR explicitly keeps straight segments between days; a null mode would fall
        // back to cubic Bézier.
        initLineDataSet(durationDataSet, LineDataSet.Mode.LINEAR);
        LineData durationLineData = new LineData(durationDataSet);
        mLineChart.setData(durationLineData);
        mLineChart.invalidate();
        mLineChart.setVisibility(View.VISIBLE);
    }

    /**
     * Styles a line data set with a thin line, small solid circles and no fill. When mode is null
     * it uses CUBIC_BEZIER; otherwise it uses the mode given.
     */
    private void initLineDataSet(LineDataSet lineDataSet, LineDataSet.Mode mode) {
        lineDataSet.setColor(Color.parseColor("#D2DBED"));
        lineDataSet.setCircleColor(Color.parseColor("#3E84E0"));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setDrawCircleHole(false);
        // Both formatter overloads return an empty string, so no numbers are drawn at the points.
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, int valsIndex, ViewPortHandler viewPortHandler) {
                return "";
            }

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });//不显示数据点的数值
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (null == mode) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * Returns the stored valid duration for the calendar's day, which the chart code treats as
     * seconds. The day is formatted as yyyy-MM-dd and matched by substring against each report's
     * date string, and the first match wins. A null list or a day with no report yields 0, so gaps
     * plot at zero.
     */
    private int getTime(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String day = simpleDateFormat.format(calendar.getTime());
        if (mReportEntityList == null) {
            return 0;
        }
        for (ReportEntity temp : mReportEntityList) {
            if (temp.getReportDate().contains(day)) {
                return temp.getValidDuration();
            }
        }
        return 0;
    }


    @Override
    public void unbind() {
    }

    /**
     * Builds the header as one styled string: the report-type label, the day count in bold at 1.5×
     * size, the day unit, a 16 dp gap, and then the count again with a second label at 0.8× in
     * bold.
     */
    private CharSequence getReportHeaderContent(int ranger) {
        SpanUtils spanUtils = new SpanUtils(mActivity);
        return spanUtils.append(StringUtils.getString(R.string.report_type))
                .append(" " + ranger + " ").setForegroundColor(0xFF6E7C8B).setBold().setFontProportion(1.5f)
                .append(StringUtils.getString(R.string.day1)).setForegroundColor(0xFF6E7C8B)
                .appendSpace(DisplayUtils.dp2px(mActivity, 16))
                .append(ranger + StringUtils.getString(R.string.report_type_2)).setFontProportion(0.8f).setBold()
                .create();
    }

    /**
     * 获取可用订单卷
     */
   private void toBuyVoucher(final int ranger) {
        // Starts the purchase flow. It loads the goods list and maps the day range to a goods-name
        // id through GoodsEntity.getVoucherId.
        RetrofitManger.loadGoods(new HttpResObserver<List<GoodsEntity>>() {
            @Override
            public void onRequestResult(List<GoodsEntity> result) {
                int goodsNameId = GoodsEntity.getVoucherId(ranger);
                // A non-positive mapping means no goods exist for this range, so the user is told
                // to buy from the market instead.
                if (goodsNameId > 0) {
                    GoodsEntity goodsItem = null;
                    // The loop does not break, so if several goods match both the name id and
                    // category 1, the last one in the list is used.
                    for (GoodsEntity goodsEntity : result) {
                        if (goodsEntity.getGoodNameId() == goodsNameId && goodsEntity.getCategoryId() == 1l) {
                            goodsItem = goodsEntity;
                        }
                    }
                    if (goodsItem != null) {
                        Intent verify = new Intent(mActivity, VerifyOrderActivity.class);
                        verify.putExtra("goods", (Parcelable) goodsItem);
                        // Request code 0; the result comes back in onActivityResult, which does
                        // not check the code.
                        startActivityForResult(verify, 0);
                    } else {
                        Logger.e(TAG, "toBuyVoucher 找不到对应的goodsNameId days=" + ranger + " ,result=" + result);
                        showToast(StringUtils.getString(R.string.buy_voucher_from_market));
                    }
                } else {
                    Logger.e(TAG, "toBuyVoucher 找不到对应的goodsNameId days=" + ranger);
                    showToast(StringUtils.getString(R.string.buy_voucher_from_market));
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // Returning true marks the error as handled after the toast and log.
                showToast(throwable.message);
                Logger.e(TAG, "loadGoods error:" + throwable.message);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result intent carrying finish=true counts as a completed purchase and triggers a
        // voucher reload. A cancelled activity (null data) or any other result just shows the
        // unfinished-purchase toast.
        if (data != null && data.getBooleanExtra("finish", false)) {
            getVoucherId();
        }else{
            showToast(StringUtils.getString(R.string.buy_unFinish));
        }
    }

    private void getVoucherId() {
        // Reloads the user's vouchers after a purchase to find an id for the current range.
        RetrofitManger.loadVouchers(new HttpResObserver<List<VoucherEntity>>() {
            @Override
            public void onRequestResult(List<VoucherEntity> result) {
                // A null or empty voucher list gives no feedback at all; mVoucherId stays as it
                // was.
                if (result != null && !result.isEmpty()) {
                    int temp = mRanger;
                    VoucherEntity.Detail availableVoucherId = null;
                    // Keeps the first detail of the last voucher group whose day count equals
                    // mRanger and has details. Groups for other ranges and empty groups are
                    // skipped.
                    for (VoucherEntity voucherEntity : result) {
                        if (voucherEntity.getGoodsNameDay() == temp && !voucherEntity.getDetail().isEmpty()) {
                            availableVoucherId = voucherEntity.getDetail().get(0);
                        }
                    }
                    if (availableVoucherId == null) {
                        showToast(StringUtils.getString(R.string.voucher_noAvailable_to_buy));
                    } else {
                        // Storing the id here is what makes the next submit() open the use-voucher
                        // dialog instead of the purchase dialog.
                        mVoucherId = availableVoucherId.getVoucherId();
                        showToast(StringUtils.getString(R.string.buy_voucher_success));
                    }
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                Logger.e(TAG, "loadVouchers error:" + throwable.message);
                return true;
            }
        });
    }


    /**
     * 提交说明
     */
    private void submit() {
        // A held voucher leads to a confirm-and-use dialog; otherwise the purchase dialog opens.
        if (mVoucherId > 0) {
            showReportDialog();
        } else {
            showVoucherDialog();
        }
    }

    private void showReportDialog() {
        // Dialog text in grey with the day count in orange, all at 0.8× size.
        SpannableStringBuilder spanUtils = new SpanUtils(mActivity)
                .append(StringUtils.getString(R.string.voucher_buy_text1)).setForegroundColor(0xFF9F9F9F).setFontProportion(0.8f)
                .append("" + mRanger).setForegroundColor(0xFFFF8028).setFontProportion(0.8f)
                .append(StringUtils.getString(R.string.voucher_buy_text2)).setForegroundColor(0xFF9F9F9F).setFontProportion(0.8f)
                .create();
        // The use-voucher dialog shows the range image from generateCustomView above the text.
        // Only the positive button acts, by creating the analysis order; cancel just closes.
        new PromptDialog.Builder()
                .setContext(mActivity)
                .setContentGravity(Gravity.LEFT)
                .setNegativeBtnEnable(true)
                .setPositiveBtnTextColor(generatePositiveTextColor())
                .setNegativeBtnTextColor(generateNegativeTextColor())
                .setNegativeText(StringUtils.getString(R.string.caceled))
                .setPositiveText(StringUtils.getString(R.string.makeSure_use))
                .setTitleStr(StringUtils.getString(R.string.use_voucher))
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .setPromptInfoText(spanUtils)
                .setCustomView(generateCustomView())
                .setNegativeBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_leftbottom))
                .setPositiveBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_rightbottom))

                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View v) {
                        genAnalysisOrder();
                    }
                }).create().show();
    }


    private void showVoucherDialog() {
        // Title made of a reminder icon, an 8 dp gap and the no-voucher text.
        SpannableStringBuilder title = new SpanUtils(mActivity)
                .appendImage(R.mipmap.ic_remind, 2)
                .appendSpace(DisplayUtils.dp2px(mActivity, 8))
                .append(StringUtils.getString(R.string.voucher_noHas))
                .create();
        // Same grey and orange range text as the use dialog, plus an extra line and a trailing
        // line break.
        SpannableStringBuilder spanUtils = new SpanUtils(mActivity)
                .append(StringUtils.getString(R.string.voucher_buy_text1)).setForegroundColor(0xFF9F9F9F).setFontProportion(0.8f)
                .append("" + mRanger).setForegroundColor(0xFFFF8028).setFontProportion(0.8f)
                .append(StringUtils.getString(R.string.voucher_buy_text2)).setFontProportion(0.8f).setForegroundColor(0xFF9F9F9F)
                .appendLine()
                .append(StringUtils.getString(R.string.voucher_no_toBuy2)).setFontProportion(0.8f).setForegroundColor(0xFF9F9F9F)
                .appendLine()
                .create();
        new PromptDialog.Builder()
                .setContext(mActivity)
                .setContentGravity(Gravity.LEFT)
                .setNegativeBtnEnable(true)
                .setPositiveBtnTextColor(generatePositiveTextColor())
                .setNegativeBtnTextColor(generateNegativeTextColor())
                .setNegativeText(StringUtils.getString(R.string.caceled))
                .setPositiveText(StringUtils.getString(R.string.voucher_get))
                .setTitleStr(title)
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .setPromptInfoText(spanUtils)
                .setNegativeBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_leftbottom))
                .setPositiveBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_rightbottom))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View v) {
                       // The positive button starts the goods lookup and purchase flow for the
                       // current range.
                       toBuyVoucher(mRanger);
                    }

                })
                .create().show();
    }

    /**
     * Dark grey text for both the pressed-and-enabled and the enabled states. The pressed row must
     * stay first, because a ColorStateList returns the first row whose states all match.
     */
    private ColorStateList generateNegativeTextColor() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
                new int[]{android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                0xFF333333,
                0xFF333333
        };
        return new ColorStateList(states, colors);
    }

    /**
     * White text in both states, with the same row order as the negative color list.
     */
    private ColorStateList generatePositiveTextColor() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
                new int[]{android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                0xFFFFFFFF,
                0xFFFFFFFF
        };
        return new ColorStateList(states, colors);
    }

    /**
     * An ImageView sized to its image, centered, with a 24 dp bottom margin, showing the picture
     * for the current range.
     */
    private View generateCustomView() {
        ImageView imageView = new ImageView(mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = DisplayUtils.dp2px(mActivity, 24);
        imageView.setImageResource(getRes());
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Maps day ranges 1, 3, 7, 14 and 30 to their confirm pictures; any other range returns -1.
     */
    private int getRes() {
        int res = -1;
        switch (mRanger) {
            case 1:
                res = R.mipmap.pic_1_day_confirm;
                break;
            case 3:
                res = R.mipmap.pic_3_day_confirm;
                break;
            case 7:
                res = R.mipmap.pic_7_day_confirm;
                break;
            case 14:
                res = R.mipmap.pic_14_day_confirm;
                break;
            case 30:
                res = R.mipmap.pic_30_day_confirm;
                break;
            default:
                break;
        }
        return res;
    }
}
