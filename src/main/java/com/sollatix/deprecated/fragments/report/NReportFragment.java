/*
 * Shows ECG reports on a month calendar. onLoad asks the presenter for the month the calendar
 * shows, and onQueryMonthReportResponse turns each returned report into a DayEvent on its start
 * date and adds it to the calendar. Tapping a day fills the summary views from that day's report.
 * Paging to another month retitles the header and runs onLoad again, and the date button opens a
 * year-month picker that moves the calendar. The presenter's start and finish callbacks only log,
 * while its errors are shown as a toast.
 */
package com.sollatix.deprecated.fragments.report;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.picker.DatePicker;

import com.sollatix.demo.R;
import com.sollatix.demo.contract.report.IReportContract;
import com.sollatix.demo.contract.report.ReportPresenterImpl;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.obdero.custom.calendar.calendar.MonthCalendar;
import com.obdero.custom.calendar.listener.OnMonthCalendarChangedListener;
import com.obdero.custom.calendar.model.DayEvent;
import com.obdero.custom.calendar.view.MonthView;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.HumpTextView;
import com.obdero.custom.widget.ShadowLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

@Deprecated
public class NReportFragment extends AbsFragment implements OnMonthCalendarChangedListener, View.OnClickListener, IReportContract.IReportView {
    private static final String TAG = "NReportFragment";

    private ImageButton dateImgbtn;

    private TextView dateTitle;

    private MonthCalendar monthCalendar;

    private TextView dateTv;

    private HumpTextView wearTimeHtv;

    private HumpTextView wearValidateTimeHtv;

    private TextView aveHeartRateTv;

    private HumpTextView abnSlightHtv;
    private HumpTextView abnSeverHtv;

    private ShadowLayout doctorReportMore;

    /**
     * Created in onCreate with this fragment as its view; query results come back through the
     * IReportView methods below.
     */
    private ReportPresenterImpl mReportPresenterImpl;

    @Override
    public int getLayoutId() {
        return R.layout.deprecated_fragment_nreport_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReportPresenterImpl = new ReportPresenterImpl(this);
    }

    @Override
    public void onbind(View rootView) {
        dateTitle = (TextView) rootView.findViewById(R.id.kbTitle_tv);

        dateImgbtn = (ImageButton) rootView.findViewById(R.id.kbDate_imgBtn);

        monthCalendar = (MonthCalendar) rootView.findViewById(R.id.monthCalender);
        // This fragment receives both day taps and month page changes from the calendar.
        monthCalendar.setOnMonthCalendarChangedListener(this);

        dateImgbtn.setOnClickListener(this);

        dateTv = (TextView) rootView.findViewById(R.id.date_tv);
        wearTimeHtv = (HumpTextView) rootView.findViewById(R.id.wearTime_htv);
        wearValidateTimeHtv = (HumpTextView) rootView.findViewById(R.id.wearValidateTime_htv);
        aveHeartRateTv = (TextView) rootView.findViewById(R.id.aveHeartRate_tv);

        abnSlightHtv = (HumpTextView) rootView.findViewById(R.id.abn_slight_htv);
        abnSeverHtv = (HumpTextView) rootView.findViewById(R.id.abn_sever_htv);

        doctorReportMore = (ShadowLayout) rootView.findViewById(R.id.doctorReport_more);
        doctorReportMore.setOnClickListener(this);

        // No field keeps the transfer button; onClick tells its taps apart by view id.
        rootView.findViewById(R.id.transfer_btn).setOnClickListener(this);
    }

    @Override
    public void onLoad() {
        Logger.v(TAG, "onLoad() called...");
        // Posting to the calendar runs the query after work already queued on its thread; if the
        // month view or its initial date is still null, the query is skipped with a warning and
        // nothing loads until the next onLoad.
        monthCalendar.post(new Runnable() {
            @Override
            public void run() {
                MonthView currectMonthView = monthCalendar.getCurrectMonthView();
                if(null==currectMonthView){
                    Logger.w(TAG, "onLoad: current monthView is null.");
                    return;
                }
                DateTime initialDateTime = currectMonthView.getInitialDateTime();
                if (null==initialDateTime){
                    Logger.w(TAG, "onLoad: current monthView initialDateTime is null.");
                    return;
                }
                // Joda's pattern turns a date such as 1 March 2018 into "2018-03-01", the string
                // passed to the presenter.
                String date = initialDateTime.toString("yyyy-MM-dd");
                mReportPresenterImpl.queryMonthReport(date);
            }
        });
    }

    @Override
    public void onMonthDayClicked(DateTime clickDateTime) {
        // The event comes from those added in onQueryMonthReportResponse; for a day without one it
        // is null, and the summary views keep their previous values.
        DayEvent dayEvent = monthCalendar.getDayEvent(clickDateTime);
        if(null!=dayEvent){
            // The cast holds because every DayEvent added to the calendar here is built with a
            // ReportEntity as its object.
            ReportEntity reportEntity = ( ReportEntity) dayEvent.getObj();
            // "M月dd日" prints the month without a leading zero and the day with one, so 3 March
            // shows as "3月03日".
            dateTv.setText(clickDateTime.toLocalDate().toString("M月dd日"));

            // validDuration is in milliseconds; dividing by 1000 and then by 60 gives whole
            // minutes, so 5,430,000 ms becomes 90.
            long validDuration = reportEntity.getValidDuration() / 1000 / 60;
            // The minutes are split into hours and the remainder, so 90 gives "1" and "30".
            wearValidateTimeHtv.setNumbers(String.valueOf(validDuration/60), String.valueOf(validDuration%60));

            //总的时间暂时还没有接口方法，我们先使用有效时间进行模拟显示
            wearTimeHtv.setNumbers(String.valueOf(validDuration/60), String.valueOf(validDuration%60));

            //心率暂时没有数据支撑
            aveHeartRateTv.setText("--");

            abnSeverHtv.setNumbers(String.valueOf(reportEntity.getAbnNum()));
            abnSlightHtv.setNumbers(String.valueOf(reportEntity.getAbnNum()));
        }
    }

    @Override
    public void onPagerScrollChanged(DateTime currentMonthFirstdateTime) {
        // The title shows the year and month, for example "2018年03月", and onLoad then queries
        // whatever month view the calendar now holds.
        dateTitle.setText(currentMonthFirstdateTime.toLocalDate().toString("yyyy年MM月"));
        onLoad();
    }

    @Override
    public void onBegin() {
        Logger.v(TAG, "onBegin() called...");
    }

    @Override
    public void onComplete() {
        Logger.v(TAG, "onComplete() called...");
    }

    @Override
    public void onError(String message) {
        // Presenter errors appear as a short toast with the message text.
        ToastUtils.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQueryMonthReportResponse(List<ReportEntity> reportEntities) {
        // No scheduler is set, so the whole chain runs on the calling thread and finishes before
        // this method returns, adding the events in list order.
        Observable.fromIterable(reportEntities)
                .filter(new Predicate<ReportEntity>() {
                    @Override
                    public boolean test(ReportEntity reportEntity) throws Exception {
                        // Null entries in the list are dropped before mapping.
                        return null!=reportEntity;
                    }
                })
                .map(new Function<ReportEntity, DayEvent>() {
                    @Override
                    public DayEvent apply(ReportEntity reportEntity) throws Exception {
                        // Each report's ecgStartTime, for example "2018-03-05 08:30:00", is parsed
                        // with mReportTimeFormat into a DateTime that places the event on that
                        // day.
                        DateTime dateTime = new DateTime(mReportTimeFormat.parse(reportEntity.getEcgStartTime()).getTime());
                        return new DayEvent(dateTime, reportEntity);
                    }
                })
                .subscribe(new Observer<DayEvent>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DayEvent s) {
                        monthCalendar.addDayEvent(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A parse failure in map ends the stream here: the reports after it are
                        // not added and finishAddEvent is not called.
                        Logger.e(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                        // Runs once after all events are added, as the last step of a pass with no
                        // error.
                        monthCalendar.finishAddEvent();
                    }
                });
    }

    /**
     * Declared after the methods that use it, but as a field initializer it is set when the
     * fragment is constructed, before any response can arrive.
     */
    private SimpleDateFormat mReportTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    @Override
    public void unbind() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.kbDate_imgBtn){

            directToDate();
        }else if(v.getId() == R.id.doctorReport_more){

        }else if(v.getId() == R.id.transfer_btn){

        }
    }

    private void directToDate() {
        // mode 1: year and month wheels only
        DatePicker picker = new DatePicker(getActivity(), 1);
        // The picker sits at the bottom of the screen and spans its full width.
        picker.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        picker.setWidth(picker.getScreenWidthPixels());
        // The wheels run from January 2017 to December 2099 and open at June 2017, whatever month
        // the calendar shows.
        picker.setDateRangeStart(2017, 1);
        picker.setDateRangeEnd(2099, 12);
        picker.setSelectedItem(2017, 6);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setAnimationStyle(R.style.pickerStyle);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // The picked year and month strings are joined with a hyphen and passed to the
                // calendar's setDate.
                monthCalendar.setDate(year+"-"+month);
            }
        });
        picker.show();
    }
}
