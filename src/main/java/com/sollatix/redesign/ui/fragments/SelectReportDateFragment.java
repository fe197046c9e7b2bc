/*
 * Lets the user pick the start day of a report period on a calendar and forwards the reports in
 * that period to ConfirmReportInfoFragment. onLoad fetches report entries from the server, and
 * setEventOnCalendar marks each report with a positive valid duration as a coloured event on its
 * day. Tapping a day with an event stores it in mSelectedDay. onDaySelected then collects the
 * reports of the mRnager days starting there, plus the period's end time. Tapping a day without an
 * event restores the earlier selection or clears it. The "days" and "voucher_id" arguments must be
 * set before onbind, and next goes on only once at least one report is collected.
 */
package com.sollatix.redesign.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.albetra.smartcalendar.CalendarDay;
import com.albetra.smartcalendar.CalendarStateCallback;
import com.albetra.smartcalendar.FuckCalendarView;
import com.albetra.smartcalendar.controller.EventController;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.cache.dynamic.DynamicKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectReportDateFragment extends AbsFragment {

    public static final String TAG = SelectReportDateFragment.class.getSimpleName();
    private FuckCalendarView fuckCalendarView;
    /**
     * Length of the report period in days, read from the "days" argument (default 1). It is passed
     * to the calendar's selection controller and sets how many days onDaySelected scans.
     */
    private int mRnager;//报告时长
    private ConfirmReportInfoFragment mNextFragment;//下一个fragment
    /**
     * Parses each ReportEntity report date in setEventOnCalendar; an entry whose date doesn't
     * match this pattern is skipped there.
     */
    public SimpleDateFormat mReportDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Reports found in the selected period, replaced by a new ArrayList on every selection; next
     * relies on it being an ArrayList when it casts it for the Bundle.
     */
    private List<ReportEntity> mSelctedReports = new ArrayList<>();
    /**
     * Last list from the server, kept in the fragment so that onbind can place the events again on
     * a re-created view without fetching.
     */
    private List<ReportEntity> mReportData = new ArrayList<>();//报告时间数据
    /**
     * Last tapped day that has an event, or null until then; restored onto the calendar in onbind
     * and sent as "start_day" by next.
     */
    private CalendarDay mSelectedDay = null;
    /**
     * End of the selected period as computed by onDaySelected, capped at the current time.
     */
    private Date mSelectedEndDay = null;
    private long mVoucherId = -1;
    @Override
    public void onbind(@NonNull View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                next(mVoucherId);
            }
        });
        TextView pointIllustrateView = rootView.findViewById(R.id.tv_point_illustrate);
        pointIllustrateView.setText(getPointIllustrateContent());


        // getArguments must not be null here; a missing "voucher_id" reads as 0 and a missing
        // "days" falls back to 1.
        Bundle bundle = getArguments();
        mVoucherId = bundle.getLong("voucher_id");
        mRnager = bundle.getInt("days", 1);
        fuckCalendarView = rootView.findViewById(R.id.fuckCalendarView);
        fuckCalendarView.getSelectedController().setRanger(mRnager);
        fuckCalendarView.setWeekViewBg(new ColorDrawable(getColorPrimary()));
        fuckCalendarView.setCalendarStateCallback(new CalendarStateCallback() {
            @Override
            public void onDayOfMonthSelected(int year, int month, int day) {
                CalendarDay calendarDay = new CalendarDay(year, month, day);
                // A day is accepted only if setEventOnCalendar placed an event on it.
                Event targetEvent = (Event) fuckCalendarView.getEventController().getEvent(calendarDay);
                if (targetEvent == null) {
                    // With no earlier valid choice the highlight is cleared; otherwise it moves
                    // back to the earlier day. Either way a tap on an empty day leaves
                    // mSelectedDay and mSelctedReports unchanged.
                    if (null == mSelectedDay) {
                        fuckCalendarView.getSelectedController().setSlectedDay(null);
                        fuckCalendarView.notifyDataChanged();
                        showToast(StringUtils.getString(R.string.noHas_data_reSelect));
                    } else {
                        fuckCalendarView.getSelectedController().setSlectedDay(mSelectedDay);
                        fuckCalendarView.notifyDataChanged();
                        showToast(StringUtils.getString(R.string.noHas_data_notSelect));
                    }
                    return;
                }
                mSelectedDay = calendarDay;
                onDaySelected(year, month, day);
            }

            @Override
            public void onDateRangeSelected(CalendarDay start, CalendarDay end) {
            }

            @Override
            public void onScrollingDateRanger(int startYear, int startMonth, int endYear, int endMonth) {
            }

            @Override
            public void onScrollIdelDateRanger(int startYear, int startMonth, int endYear, int endMonth) {
            }
        });
        // 设置日历对应日期事件
        if (mReportData != null && !mReportData.isEmpty())
            setEventOnCalendar(mReportData);
        // On a re-bound view the earlier choice is highlighted again, and its reports are
        // collected again from the events that were just re-added above.
        if (null != mSelectedDay) {
            fuckCalendarView.getSelectedController().setSlectedDay(mSelectedDay);
            onDaySelected(mSelectedDay.year, mSelectedDay.month, mSelectedDay.day);
        }
        fuckCalendarView.invalidate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_report_date;
    }

    @Override
    public void onLoad() {
        // fetchData formats this as yyyy-MM-dd and sends it as startValue, asking for up to 190
        // entries sorted by report_date descending.
        Calendar nextDay = Calendar.getInstance(Locale.CHINA);
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        Date date = nextDay.getTime();
        int pageSize = 190;
        fetchData(date, pageSize);
    }

    @Override
    public void onMoreWork() {
        // Fetches only while nothing has been loaded yet.
        if (mReportData == null || mReportData.isEmpty()) {
            onLoad();
        }
    }

    /**
     * 表示下一步
     */

    private void next(long voucherId) {
        // One ConfirmReportInfoFragment instance is reused, and its arguments are replaced on each
        // call.
        if (mNextFragment == null)
            mNextFragment = new ConfirmReportInfoFragment();
        // An empty list means either that no day was tapped or that the tapped period holds no
        // reports; each case shows its own toast.
        if (mSelctedReports == null || mSelctedReports.isEmpty()) {
            if (null == mSelectedDay)
                showToast(StringUtils.getString(R.string.select_report_date));
            else
                showToast(StringUtils.getString(R.string.select_report_date_hasData));
            return;
        }
        Bundle nextFragmentArgument = new Bundle();
        nextFragmentArgument.putInt("days", mRnager);
        nextFragmentArgument.putLong("voucher_id",voucherId);
        nextFragmentArgument.putParcelableArrayList("reports", (ArrayList<? extends Parcelable>) mSelctedReports);
        // mSelectedDay is set whenever reports have been collected, because collection runs only
        // after a day with an event is tapped.
        nextFragmentArgument.putSerializable("start_day", mSelectedDay.getDate());
        nextFragmentArgument.putSerializable("end_day", mSelectedEndDay);
        mNextFragment.setArguments(nextFragmentArgument);
        startToFragment(mActivity, R.id.fragment_container, mNextFragment);
    }

    private void fetchData(Date date, int pageSize) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(date);
        Map<String, String> map = new HashMap<>();
        map.put("src", "2");
        map.put("startValue", time);
        map.put("pageSize", pageSize + "");
        map.put("sortField", "report_date");
        map.put("sortOrder", "desc");
        map.put("repType", "1");
        RetrofitManger.ecgRepList(map, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&ecglist"))
                .subscribe(new HttpResObserver<List<ReportEntity>>() {
                    @Override
                    public void onRequestResult(List<ReportEntity> data) {
                        // The stored list is replaced and its days are marked on the calendar.
                        mReportData = data;
                        setEventOnCalendar(mReportData);
                    }
                });
    }

    /**
     * Only entries with validDuration > 0 become events. Each event is keyed by the year,
     * zero-based month and day parsed from its report date, and it carries the ReportEntity as
     * data, which onDaySelected reads back.
     */
    private void setEventOnCalendar(List<ReportEntity> data) {
        EventController eventController = fuckCalendarView.getEventController();
        for (ReportEntity report :
                data) {
            int validDuration = report.getValidDuration();
            String reportDate = report.getReportDate();
            if (validDuration > 0) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mReportDateFormat.parse(reportDate));
                    int mYear = calendar.get(Calendar.YEAR);
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                    CalendarDay calendarDay = new CalendarDay(mYear, mMonth, mDay);
                    eventController.addEvent(
                            calendarDay,
                            new Event(
                                    ContextCompat.getColor(AppContext.mAppContext, getEventColor(validDuration)),
                                    0,
                                    report
                            )
                    );
                } catch (ParseException e) {
                    // An unparsable date skips only that entry; the loop goes on with the rest.
                    e.printStackTrace();
                }
            } else {
                Logger.w(TAG, "[报告]该天没有有效分析时长：reportDate=" + reportDate + " ,validDuration=" + validDuration);
            }
        }
        // The calendar is redrawn once, after all events are added.
        fuckCalendarView.notifyDataChanged();
    }

    /**
     * Example with mRnager 3 and tapped day D: the end is D+2 at the current time of day, or now
     * if that is later than now. The loop then looks up D, D+1 and D+2 and keeps the reports
     * found, in day order. Days without an event are logged and skipped, so the list can hold
     * fewer than mRnager entries.
     */
    private void onDaySelected(int year, int month, int day) {
        Calendar startDay = Calendar.getInstance();
        startDay.set(year, month, day);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(startDay.getTime());
        endDay.add(Calendar.DAY_OF_YEAR, mRnager - 1);
        Calendar currentDay = Calendar.getInstance();
        if (currentDay.before(endDay))
            mSelectedEndDay = currentDay.getTime();
        else
            mSelectedEndDay = endDay.getTime();
        EventController eventController = fuckCalendarView.getEventController();
        Event event = null;
        CalendarDay calendarDay;
        // startDay itself is advanced by the loop; endDay was copied from it before the loop
        // starts.
        Calendar calendar = startDay;
        mSelctedReports = new ArrayList<>();
        for (int i = 0; i < mRnager; i++) {
            calendarDay = new CalendarDay();
            calendarDay.setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            event = (Event) eventController.getEvent(calendarDay);
            if (event != null && event.getData() != null) {
                ReportEntity reportEntity = (ReportEntity) event.getData();
                mSelctedReports.add(reportEntity);
                calendar.add(Calendar.DATE, 1);//向后推
            } else {
                Logger.v(TAG, "[报告]该天没有报告：" + calendarDay);
                calendar.add(Calendar.DAY_OF_YEAR, 1);//向后推
            }
        }
    }

    /***
     * 获取主题的colorPrimary
     */
    @ColorInt
    public int getColorPrimary() {
        TypedValue value = new TypedValue();
        // Resolves the theme's colorPrimary attribute, following references, and returns the raw
        // data, which holds the colour when the attribute resolves to a colour value.
        mActivity.getTheme().resolveAttribute(com.qmuiteam.qmui.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * 拿来提示说明内容
     */
    private CharSequence getPointIllustrateContent() {
        // Builds the legend text: the mark string, the grey dot image and then the explanation
        // string.
        SpanUtils spanUtils = new SpanUtils(mActivity);
        spanUtils.append(StringUtils.getString(R.string.mark)).appendImage(R.drawable.ic_point_d8d8d8, 2)
                .append(StringUtils.getString(R.string.currentDay_valid_data));
        return spanUtils.create();
    }

    /**
     * Picks the event colour: below 3600 gives the first colour, above 21600 the second, and 3600
     * to 21600 inclusive the middle one. For example, 7200 falls in the middle band.
     */
    private int getEventColor(int validDuration) {
        int limit1Hour = 3600;
        int limit6Hours = 21600;
        if (validDuration < limit1Hour)
            return R.color.event_color_1h_max;
        else if (validDuration > limit6Hours)
            return R.color.event_color_min_6h;
        else
            return R.color.event_color_min_1h_6h_max;
    }

    @Override
    public void unbind() {
    }

}
