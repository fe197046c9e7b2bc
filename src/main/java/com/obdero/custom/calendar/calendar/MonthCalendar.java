/*
 * A ViewPager whose pages are months: position 0 is January of START_YEAR, and each following page
 * is the next month, with positionOf and monthOf converting between the two. The adapter creates a
 * MonthView for each page on demand and keeps it in mMonthViews while it is attached, so redraw
 * requests reach every live page. Events and the selected day live here rather than in the pages,
 * and each page reads them through the shared mDayProvider while drawing. After changing them,
 * redrawing the live pages is enough.
 */
package com.obdero.custom.calendar.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obdero.custom.calendar.listener.OnMonthCalendarChangedListener;
import com.obdero.custom.calendar.model.DayEvent;
import com.obdero.custom.calendar.view.MonthView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * 月历：左右滑动切换月份（{@link #START_YEAR} 年 1 月至 {@link #END_YEAR} 年 12 月），初始显示当前月。
 * 点击日期回调 {@link OnMonthCalendarChangedListener#onMonthDayClicked}，换月回调
 * {@link OnMonthCalendarChangedListener#onPagerScrollChanged}。事件按日期保存，
 * {@link #addDayEvent} 后调用 {@link #finishAddEvent} 刷新标记；同一天后加的事件替换先加的。
 */
public class MonthCalendar extends ViewPager {
    public static final int START_YEAR = 1970;
    public static final int END_YEAR = 2099;
    /**
     * 130 years of 12 months each, so 1560 pages.
     */
    private static final int MONTH_COUNT = (END_YEAR - START_YEAR + 1) * 12;

    /**
     * Keyed by LocalDate, so every time of day on a date maps to the same entry.
     */
    private final Map<LocalDate, DayEvent> mEvents = new HashMap<>();
    /**
     * Holds only the pages the pager currently keeps attached; destroyItem removes them again.
     */
    private final Map<Integer, MonthView> mMonthViews = new HashMap<>();
    private OnMonthCalendarChangedListener mListener;
    /**
     * Null until the first tap; the selection stays when the user swipes to another month.
     */
    private LocalDate mSelectedDay;

    private final MonthView.DayProvider mDayProvider = new MonthView.DayProvider() {
        @Override
        public boolean hasEvent(LocalDate day) {
            return mEvents.containsKey(day);
        }

        @Override
        public LocalDate getSelectedDay() {
            return mSelectedDay;
        }

        @Override
        public void onDayClicked(LocalDate day) {
            // A tap on any page changes the selection. All live pages then redraw, so a previous
            // highlight on a neighbouring page goes away too.
            mSelectedDay = day;
            invalidateMonthViews();
            if (mListener != null) {
                mListener.onMonthDayClicked(day.toDateTimeAtStartOfDay());
            }
        }
    };

    public MonthCalendar(Context context) {
        this(context, null);
    }

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new MonthAdapter());
        // Jumps without animation; positionOf clamps a current month outside the range to the
        // first or last page.
        setCurrentItem(positionOf(LocalDate.now()), false);
        // The listener is added after the first setCurrentItem, so showing the initial month does
        // not fire onPagerScrollChanged.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPagerScrollChanged(monthOf(position).toDateTimeAtStartOfDay());
                }
            }
        });
    }

    public void setOnMonthCalendarChangedListener(OnMonthCalendarChangedListener listener) {
        mListener = listener;
    }

    /**
     * @return the page shown now, or null before it has been created
     */
    public MonthView getCurrectMonthView() {
        // Pages are keyed by adapter position, which is what getCurrentItem returns.
        return mMonthViews.get(getCurrentItem());
    }

    /**
     * @return the event on the day of dateTime (its time is ignored), or null
     */
    public DayEvent getDayEvent(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // toLocalDate takes the date in the DateTime's own zone, matching how addDayEvent builds
        // the key.
        return mEvents.get(dateTime.toLocalDate());
    }

    /**
     * Stores the event; it is drawn after {@link #finishAddEvent()}.
     */
    public void addDayEvent(DayEvent dayEvent) {
        if (dayEvent == null || dayEvent.getDateTime() == null) {
            return;
        }
        mEvents.put(dayEvent.getDateTime().toLocalDate(), dayEvent);
    }

    public void finishAddEvent() {
        invalidateMonthViews();
    }

    /**
     * Shows the month of date, given as "yyyy-M" or "yyyy-MM" (a day part is ignored). Dates that
     * cannot be read or lie outside the calendar's range are ignored.
     */
    public void setDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        String[] parts = date.trim().split("-");
        if (parts.length < 2) {
            return;
        }
        try {
            int year = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            // Checked here because positionOf would otherwise clamp an out-of-range year onto an
            // edge page without notice.
            if (year < START_YEAR || year > END_YEAR || month < 1 || month > 12) {
                return;
            }
            // Animates the move, unlike the constructor's first jump.
            setCurrentItem(positionOf(new LocalDate(year, month, 1)), true);
        } catch (NumberFormatException e) {
            // A part that is not a number leaves the current page unchanged.
            e.printStackTrace();
        }
    }

    private void invalidateMonthViews() {
        // Only live pages need this; pages created later read the current state when they first
        // draw.
        for (MonthView view : mMonthViews.values()) {
            view.invalidate();
        }
    }

    private static int positionOf(LocalDate date) {
        // For example, month 3 of START_YEAR + 1 gives 1 * 12 + 3 - 1 = 14.
        int position = (date.getYear() - START_YEAR) * 12 + date.getMonthOfYear() - 1;
        return Math.max(0, Math.min(MONTH_COUNT - 1, position));
    }

    private static LocalDate monthOf(int position) {
        // Inverse of positionOf: position 14 gives 14 / 12 = 1 year past START_YEAR and month 14 %
        // 12 + 1 = 3.
        return new LocalDate(START_YEAR + position / 12, position % 12 + 1, 1);
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself serves as the adapter's key object, so this is a plain identity
            // check.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = new MonthView(container.getContext(), monthOf(position).toDateTimeAtStartOfDay(), mDayProvider);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Registered so that redraws and getCurrectMonthView can reach this page.
            mMonthViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            mMonthViews.remove(position);
        }
    }
}
