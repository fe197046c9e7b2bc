/*
 * Shows a month calendar of ECG reports and turns day selections into updates for registered
 * observers. Scrolling, the refresh button, becoming visible again and switching kin all go
 * through onMonthScroll. That method delays the month query by one second through the main-thread
 * Handler, and a newer scroll replaces a pending one. The query results arrive in the view
 * callbacks: onMonthOneDayPdfReport adds events and onComplete picks the day to select. Selecting
 * a day with events stores it in mSelectedDate and sends its first report to every observer, and
 * the progress dialog closes once each observer has answered through feedback.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract;
import com.sollatix.demo.contract.historyECG.ReportECGPresenterImpl;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.widget.ProgressDialog;
import com.obdero.custom.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarModul extends DataModul implements CompactCalendarView.CompactCalendarViewListener, IHistoryECGContract.IHistoryECGView, Handler.Callback, SwitchKinListener {
    private final static String                   TAG                                = "CalendarModul";
    /**
     * Calendar widget; findView assigns it during the superclass constructor, and every later
     * method relies on it being set.
     */
    private CompactCalendarView                   mCompactCalendarView;
    /**
     * Day whose reports were last sent to observers. It stays null until a day with events is
     * chosen, and onComplete clears it when the displayed month has no events.
     */
    private Date                                  mSelectedDate;
    /**
     * 当前时间的文本控件
     */
    private TextView                              mCurrentDateTv;
    private SimpleDateFormat                      mMonthFormat;
    /**
     * 获取到每月第一天的字符串
     */
    private SimpleDateFormat                      mFirstDayOfNewMonthFormat;
    /**
     * Main-looper handler with this class as its callback. Message 1 hides the loading views and
     * message 2 carries the first day of the month to query; both are sent with a 1000 ms delay.
     */
    private Handler mHandler;

    private ReportECGPresenterImpl mHistoryReportImpl;
    /**
     * Fields with initializers, such as this one, are assigned only after DataModul's constructor
     * has already run firstInit and findView. State that those two methods set up is therefore
     * kept in fields without initializers, such as mHandler, the formats and the views.
     */
    private List<ReportEntity>                    reports                            = new ArrayList<>();
    /**
     * 查询时间切换月份
     */
    private Date                                  queryMonthEcgPdfReportDate;
    private List<DataObserver>                    observers                          = new ArrayList<>();

    /**
     * Counts feedback calls since the last notifyObserver; when it reaches the observer count, the
     * dialog is scheduled to close.
     */
    private int                                   feedbackCount                      = 0;
    private Dialog                                progressDialog;
    private DataCallback                          dataCallback;
    private TextView                              refreshCalendar;
    private Drawable                              refreshDrawable;
    private Animatable                            refreshAnimatable;
    /**
     * While false, showLoading does nothing, so no dialog appears while the card is hidden.
     */
    private boolean                               onVisible                          = true;

    /**
     * 最后一次有事件信息的日期
     */
    private Date                                  lastEventInfoDate;
    /**
     * 是否是首次切换by kin
     */
    private boolean                               isSwitchKinFirstLoadMonthData      = false;
    /**
     * Only the first month query after creation or after a kin switch shows the progress dialog;
     * later month queries run without it.
     */
    private boolean                               isFirstLoading                     = true;

    /**
     * 日历数据状态回调
     */
    public interface DataCallback {
        /**
         * 版本
         *
         * @param isVersionLow 报告的App版本是否低于2.7
         * @param date 选中的日期
         */
        void onDataVersion(boolean isVersionLow, Date date);

        void onDataLoadError(String msg);

        /**
         * @param isMonthEmpty 是否是空月份
         */
        void onMonthEmpty(boolean isMonthEmpty);
    }

    public CalendarModul(Context context) {
        super(context);
    }

    public CalendarModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarModul(Context context, AttributeSet attrs, int styleAttr, int def) {
        super(context, attrs, styleAttr, def);
    }

    @Override
    public void firstInit(Context context) {
        // Created here because findView calls onMonthScroll during construction, and onMonthScroll
        // needs the handler.
        mHandler=new Handler(Looper.getMainLooper(),this);
        // The month title uses "MMM yyyy" unless the context is Chinese, in which case it uses a
        // year-month pattern with Chinese characters.
        if (!AppUtils.isZh(context)) {
            mMonthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        } else {
            mMonthFormat = new SimpleDateFormat("yyyy年M月", Locale.getDefault());
        }
        // Formats the yyyy-MM-dd start day that is sent to the month query, and is also used in
        // log lines.
        mFirstDayOfNewMonthFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        mHistoryReportImpl = new ReportECGPresenterImpl(this);
        mHistoryReportImpl.setCalendarDesignVersion(ReportECGPresenterImpl.CALENDAR_DESIGN_VERSION_V2);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_calendar_layout;
    }

    @Override
    public void findView() {
        Logger.d(TAG, "[ECG数据详情]findView() called...");
        mCompactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        mCompactCalendarView.setUseThreeLetterAbbreviation(true);
        mCompactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        mCompactCalendarView.setListener(this);
        mCompactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);

        mCurrentDateTv = (TextView) findViewById(R.id.currentDate_tv);
        // Sets the title for the month shown at start and schedules its first query, which later
        // ends in onComplete selecting a day.
        onMonthScroll(mCompactCalendarView.getFirstDayOfCurrentMonth());

        refreshCalendar = (TextView) this.findViewById(R.id.refresh_calendar);
        loadRefreshDrawable();
        refreshCalendar.setCompoundDrawables(refreshDrawable, null, null, null);
        refreshCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh re-queries the displayed month; _hideLoading stops the spinning icon
                // when the loading ends.
                onMonthScroll(mCompactCalendarView.getFirstDayOfCurrentMonth());
                refreshAnimatable.start();
            }
        });
    }

    private void loadRefreshDrawable() {
        refreshDrawable = ContextCompat.getDrawable(getContext(), R.drawable.refresh_rotate);
        // Bounds are set here because setCompoundDrawables uses the drawable's own bounds. The
        // cast requires refresh_rotate to be Animatable, since the refresh button starts it and
        // _hideLoading stops it.
        refreshDrawable.setBounds(0, 0, refreshDrawable.getMinimumWidth(), refreshDrawable.getMinimumHeight());
        refreshAnimatable = (Animatable) refreshDrawable;
    }

    public void setDataCallback(DataCallback callback) {
        dataCallback = callback;
    }

    // ================= CompactCalendarViewListener start ================= //
    @Override
    public void onDayClick(Date dateClicked) {
        // Also called from onComplete and tryLoadAgain, which makes this the single path that
        // selects a day and notifies observers.
        Logger.d(TAG, "[ECG数据详情]onDayClick()called:mSelectedDate = " + mSelectedDate + ",dateClicked = " + dateClicked);
        if (dateClicked != null) {
            RetrofitManger.readScreen(dateClicked);
        }
        List<Event> events = mCompactCalendarView.getEvents(dateClicked);
        // A day without events is not selected and a toast names the day. The highlight returns to
        // the previous selection when it is in the same month; otherwise it moves to the tapped
        // day without the selected background.
        if (events == null || events.size() == 0) {
            ToastUtils.makeText(getContext(), StringUtils.getString(R.string.selected_date_no_data, FFDateUtils.getMonthDay(dateClicked)));
            if (mSelectedDate != null && FFDateUtils.isSameYearMonth(mSelectedDate, dateClicked)) {
                mCompactCalendarView.setCurrentDate(mSelectedDate, true);
            } else {
                mCompactCalendarView.setCurrentDate(dateClicked, false);
            }
            return;
        }
        mSelectedDate = dateClicked;
        mCompactCalendarView.setCurrentDate(dateClicked, true);
        // reports is rebuilt from the clicked day's events, with each event's data cast to
        // ReportEntity; only the first entry goes on to the callback and the observers.
        reports.clear();
        for (Event event : events) {
            reports.add((ReportEntity) event.getData());
        }
        if (!reports.isEmpty() && reports.get(0) != null) {
            ReportEntity entity = reports.get(0);
            // The selected circle uses the level-3 color when the first report is confirmed bad,
            // and the normal selected color otherwise.
            mCompactCalendarView.setCurrentSelectedDayBackgroundColor(entity.isConfirmBad() ? ContextCompat.getColor(getContext(), R.color.calendar_event_level_3) : ContextCompat.getColor(getContext(), R.color.calendar_event_selected_circle_bg_color));
            if (dataCallback != null) {
                dataCallback.onDataVersion(StringUtils.isAppVersionLower2_7(entity.getApp_ver()), mSelectedDate);
            }
            notifyObserver(mSelectedDate, entity);
        }
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        Logger.d(TAG, "[ECG数据详情]onMonthScroll()called:" + mFirstDayOfNewMonthFormat.format(firstDayOfNewMonth));
        // Removing a pending message 2 means that scrolling through three months within a second
        // queries only the last month, 1000 ms after the final scroll. The title still changes at
        // once.
        mHandler.removeMessages(2);
        mCurrentDateTv.setText(mMonthFormat.format(firstDayOfNewMonth));
        Message message = mHandler.obtainMessage(2);
        message.obj = firstDayOfNewMonth;
        mHandler.sendMessageDelayed(message, 1000);
    }

    // ================= CompactCalendarViewListener end ================= //

    @Override
    public void onBegin() {
    }

    @Override
    public void onMonthOneDayPdfReport(Event event) {
        hideLoading();
        if (mCompactCalendarView == null) return;
        // Events at the same timestamp are removed first, so querying a month again replaces its
        // day events instead of adding copies.
        mCompactCalendarView.removeEvents(event.getTimeInMillis());
        mCompactCalendarView.addEvent(event, true);
    }

    @Override
    public void onComplete() {
        Logger.d(TAG, "[ECG数据详情]onComplete()called:" + "lastEventInfoDate = " + lastEventInfoDate + ",mSelectedDate = " + FFDateUtils.dateToString(mSelectedDate, "yyyy-MM-dd") + ",isSwitchKinFirstLoadMonthData = " + isSwitchKinFirstLoadMonthData + ",FirstDayOfCurrentMonth = " + FFDateUtils.dateToString(mCompactCalendarView.getFirstDayOfCurrentMonth(), "yyyy-MM-dd"));
        hideLoading();
        // A pending jump from setLastEventInfoDate takes priority and is consumed here. Otherwise
        // the day to select is derived from the events of the displayed month.
        if (lastEventInfoDate != null) {
            onDayClick(lastEventInfoDate);
            lastEventInfoDate = null;
        } else if (mSelectedDate == null) {
            List<Event> events = mCompactCalendarView.getEventsForMonth(mCompactCalendarView.getFirstDayOfCurrentMonth());
            if (events != null && events.size() > 0) {
                // With nothing selected yet, the event at the end of the month's list is selected.
                Date date = new Date(events.get(events.size() - 1).getTimeInMillis());
                mCompactCalendarView.setCurrentDate(date);
                isSwitchKinFirstLoadMonthData = false;
                onDayClick(date);
            } else {
                // An empty month is reported to the callback and the selected background is
                // hidden; mSelectedDate remains null.
                if (dataCallback != null) {
                    dataCallback.onMonthEmpty(true);
                }
                mCompactCalendarView.setShouldDrawSelectedDayBg(false);
            }
        } else {
            List<Event> events = mCompactCalendarView.getEventsForMonth(mCompactCalendarView.getFirstDayOfCurrentMonth());
            if (events != null && events.size() > 0) {
                Date date = new Date(events.get(events.size() - 1).getTimeInMillis());
                // The current selection is kept when it is in the same month as the displayed
                // events; otherwise the last event of that month is selected.
                if (FFDateUtils.isSameYearMonth(mSelectedDate, date)) {
                    onDayClick(mSelectedDate);
                } else {
                    onDayClick(date);
                }
            } else {
                if (dataCallback != null) {
                    dataCallback.onMonthEmpty(true);
                }
                // Clearing the selection makes the next month with events behave like a first
                // load.
                mSelectedDate = null;
                mCompactCalendarView.setShouldDrawSelectedDayBg(false);
            }
        }
    }

    @Override
    public void onError(String msg) {
        // Shows the message and schedules the dialog to close; no day is selected.
        Logger.e(TAG, "[ECG数据详情]" + msg);
        ToastUtils.makeText(getContext(), msg);
        hideLoading();
    }

    @Override
    public void registerObserver(DataObserver observer) {
        // Duplicates are ignored, so each observer receives one update and sends one feedback per
        // round, which the count in feedback depends on.
        if (!observers.contains(observer))
            observers.add(observer);
    }

    @Override
    public void unRegisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObserver(Date date, ReportEntity report) {
        // Resetting the count starts a new round in which every registered observer is expected to
        // answer once.
        showLoading();
        feedbackCount = 0;
        for (DataObserver observer : observers) {
            observer.update(date, report);
        }
    }

    private void showLoading() {
        if (!onVisible) return;
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getContext());
        if (!progressDialog.isShowing())
            progressDialog.show();
        // Cancels a hide that is already scheduled, so a dialog opened for a new round is not
        // closed by a hide queued earlier.
        mHandler.removeMessages(1);
    }

    private void hideLoading() {
        // Closing waits 1000 ms and is never queued twice; a showLoading call in between cancels
        // it.
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void _hideLoading() {
        // Runs on message 1; it also stops the refresh icon animation that the refresh button
        // started.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
        if (refreshAnimatable != null)
            refreshAnimatable.stop();
    }

    @Override
    public void feedback(DataObserver dataObserver, boolean pass, String message) {
        Logger.d(TAG, "[ECG数据详情]feedback()called:observer = " + dataObserver.getClass() + ",status = " + pass + ",msg = " + message);
        // The dialog closes only after every registered observer has answered; with two observers,
        // the second call hides it. A failure is passed to the callback on every call, whatever
        // the count.
        if (++feedbackCount == observers.size()) {
            hideLoading();
        }
        if (!pass && dataCallback != null)
            dataCallback.onDataLoadError(message);
    }

    public void tryLoadAgain() {
        // Sends the selected day to the observers again; nothing happens before a day has been
        // selected.
        if (mSelectedDate != null) {
            onDayClick(mSelectedDate);
        }
    }

    @Override
    public void onHistoryReportLoadFinish(List<ECGData> eCGDatas, int epIndex) {

    }

    @Override
    public void onLoadReportData(ReportDataEntity reportEntity, long repId) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        Date date = (Date) msg.obj;
        // Message 1 carries no date, so formatting it throws, and the try keeps the log line from
        // breaking the handler.
        try {
            Logger.d(TAG, "[ECG数据详情]handleMessage()called:" + "what = " + msg.what + ",date = " + mFirstDayOfNewMonthFormat.format(date));
        } catch (Exception e) {
        }
        if (msg.what == 1) {
            _hideLoading();
            return true;
        }
        if (msg.what == 2) {
            // The month is kept so that setOnVisible can run the same query again later.
            queryMonthEcgPdfReportDate = date;
            // The selection highlight stays only while the queried month contains the selected
            // day.
            if (mSelectedDate != null && FFDateUtils.isSameYearMonth(mSelectedDate, date)) {
                mCompactCalendarView.setCurrentDate(mSelectedDate, true);
            } else {
                mCompactCalendarView.setShouldDrawSelectedDayBg(false);
            }
            String startTime = mFirstDayOfNewMonthFormat.format(queryMonthEcgPdfReportDate);
            if (isFirstLoading) {
                isFirstLoading = false;
                showLoading();
            }
            Logger.d(TAG, "[ECG数据详情]handleMessage()called:startDay = " + startTime);
            mHistoryReportImpl.queryMonthEcgPdfReport(startTime);
            return true;
        }
        return true;
    }

    /**
     * 查询后需要定位到对应切换的日期
     */
    public void setLastEventInfoDate(String lastDate) {
        Logger.d(TAG, "[ECG数据详情]setLastEventInfoDate() called:date = " + lastDate);

        // lastDate must be in yyyy-MM-dd form; replacing its last two characters with 01 gives the
        // first day of the month, so yyyy-MM-17 becomes yyyy-MM-01. If either string fails to
        // parse, the call does nothing.
        String lastMonthDate = lastDate.substring(0, lastDate.length() - 2) + "01";
        Date _lastMonthDate = FFDateUtils.StringToDate(lastMonthDate, "yyyy-MM-dd");
        Date _lastEventInfoDate = FFDateUtils.StringToDate(lastDate, "yyyy-MM-dd");
        if (_lastEventInfoDate == null || _lastMonthDate == null) return;
        // The date is stored before the month query is scheduled, so that onComplete selects it
        // instead of deriving a day.
        this.lastEventInfoDate = _lastEventInfoDate;
        mCompactCalendarView.setCurrentDate(this.lastEventInfoDate);
        onMonthScroll(_lastMonthDate);
    }

    public void setOnVisible(boolean onVisible) {
        Logger.d(TAG, "[ECG数据详情]setOnVisible()called:onVisible = " + onVisible + ",queryMonthEcgPdfReportDate = " + FFDateUtils.dateToString(queryMonthEcgPdfReportDate, "yyyy-MM-dd") + ",lastEventInfoDate = " + lastEventInfoDate);
        this.onVisible = onVisible;
        // Becoming visible runs the last month query again, unless a jump from
        // setLastEventInfoDate is still waiting, because that jump already scheduled its own
        // query.
        if (this.onVisible && queryMonthEcgPdfReportDate != null && lastEventInfoDate == null) {
            onMonthScroll(queryMonthEcgPdfReportDate);
        }
    }

    @Override
    public void onKinSwitched() {
        Logger.d(TAG, "[ECG数据详情]onKinSwitched() called...");
        // Events of the previous kin are removed and isFirstLoading is reset so the new query
        // shows the dialog. mSelectedDate is kept and checked again in onComplete against the new
        // events.
        mCompactCalendarView.removeAllEvents();
        isSwitchKinFirstLoadMonthData = true;
        isFirstLoading = true;
        onMonthScroll(mCompactCalendarView.getFirstDayOfCurrentMonth());
    }
}
