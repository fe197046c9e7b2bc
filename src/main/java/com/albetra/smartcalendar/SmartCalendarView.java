/*
 * Shows a span of months as a vertical RecyclerView with one MonthView per row, driven by three
 * controllers and an optional state callback. Nothing is listed until initController stores the
 * controllers and attaches the adapter. The adapter maps each list position to a year and month
 * counted from the show controller's first month. It hands each month the current selection from
 * the selected controller. After a tap, every month is rebound, so all of them redraw from the
 * updated selection.
 */
package com.albetra.smartcalendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.albetra.smartcalendar.controller.DrawerController;
import com.albetra.smartcalendar.controller.SelectedController;
import com.albetra.smartcalendar.controller.ShowController;
import com.albetra.smartcalendar.utils.CalendarUtils;

import java.util.Calendar;

/**
 * Vertical list of months, from the show controller's first to its last month. A tapped day goes
 * to the selected controller, then to the callback; the callback also hears which months are in
 * view while scrolling and when the list comes to rest.
 */
public class SmartCalendarView extends RecyclerView {
    /**
     * Weeks start on Sunday, as the weekday header does.
     */
    private static final int WEEK_START = Calendar.SUNDAY;

    private DrawerController drawerController;
    private SelectedController selectedController;
    private ShowController showController;
    private CalendarStateCallback calendarStateCallback;
    private final MonthAdapter adapter = new MonthAdapter();
    /**
     * Kept in a field because reportVisibleMonths asks it for the first and last visible
     * positions.
     */
    private final LinearLayoutManager layoutManager;

    public SmartCalendarView(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        // Registered in the constructor, before any controller exists. reportVisibleMonths returns
        // early until both showController and the callback are set.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Idle means the list has come to rest, so the final range is reported once
                    // per stop.
                    reportVisibleMonths(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs for every scroll step, so the callback may hear the same range many times
                // in a row.
                reportVisibleMonths(false);
            }
        });
    }

    public void initController(DrawerController drawerController, SelectedController selectedController, ShowController showController) {
        this.drawerController = drawerController;
        this.selectedController = selectedController;
        this.showController = showController;
        // The adapter is attached only after the controllers are stored, since view creation and
        // binding read them.
        setAdapter(adapter);
        showController.init(this);
    }

    public void setCalendarStateCallback(CalendarStateCallback callback) {
        this.calendarStateCallback = callback;
    }

    /**
     * Redraws the months, e.g. after the selection or the events changed.
     */
    public void notifyDataChanged() {
        // Rebinds every month, and each bind reads the selection afresh from the selected
        // controller.
        adapter.notifyDataSetChanged();
    }

    /**
     * {year, zero-based month} of the given list position.
     */
    private int[] yearMonthAt(int position) {
        int[] from = showController.fromYearMonth();
        // Position counts months from the first shown month; the sum is then split into years and
        // a month. Example: from {2023, 10} (November), position 3 gives 13, so {2024, 1}, which
        // is February 2024.
        int months = from[1] + position;
        return new int[]{from[0] + months / 12, months % 12};
    }

    private void reportVisibleMonths(boolean idle) {
        if (calendarStateCallback == null || showController == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION comes back when no item is laid out, for example with zero months; nothing
        // is reported then.
        if (first == NO_POSITION || last == NO_POSITION) {
            return;
        }
        int[] start = yearMonthAt(first);
        int[] end = yearMonthAt(last);
        if (idle) {
            calendarStateCallback.onScrollIdelDateRanger(start[0], start[1], end[0], end[1]);
        } else {
            calendarStateCallback.onScrollingDateRanger(start[0], start[1], end[0], end[1]);
        }
    }

    /**
     * Store first, then report, then redraw: both the callback's range query and the rebind read
     * the selection the controller now holds.
     */
    private void onDayClicked(CalendarDay day) {
        if (selectedController != null) {
            selectedController.setSlectedDay(day);
        }
        if (calendarStateCallback != null) {
            calendarStateCallback.onDayOfMonthSelected(day.year, day.month, day.day);
            // The range is reported only when the controller says start and end form one, and only
            // when a callback is set.
            if (selectedController != null && selectedController.isRanged()) {
                calendarStateCallback.onDateRangeSelected(selectedController.getSelectedSatrt(), selectedController.getSelectedEnd());
            }
        }
        notifyDataChanged();
    }

    private static final class MonthHolder extends ViewHolder {
        final MonthView monthView;

        MonthHolder(MonthView monthView) {
            super(monthView);
            this.monthView = monthView;
        }
    }

    private final class MonthAdapter extends Adapter<MonthHolder> implements MonthView.OnDayClickListener {

        @Override
        public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every month shares the one drawer controller, so row sizes and colours come from it.
            MonthView monthView = new MonthView(getContext(), drawerController);
            // Full width; the height is left to MonthView's own measuring.
            monthView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            monthView.setOnDayClickListener(this);
            return new MonthHolder(monthView);
        }

        @Override
        public void onBindViewHolder(MonthHolder holder, int position) {
            int[] yearMonth = yearMonthAt(position);
            CalendarDay start = selectedController == null ? null : selectedController.getSelectedSatrt();
            CalendarDay end = selectedController == null ? null : selectedController.getSelectedEnd();
            // Month is passed before year, in the order setMonthParams takes them.
            holder.monthView.setMonthParams(start, end, yearMonth[1], yearMonth[0], WEEK_START);
            // A recycled holder may have shown another month, so it is measured and drawn again
            // for the new one.
            holder.monthView.requestLayout();
            holder.monthView.invalidate();
        }

        @Override
        public int getItemCount() {
            // Zero until initController has run. Math.max turns a last month before the first into
            // zero: from {2024, 5} to {2024, 3} counts (3 − 5) + 1 = −1, so the list shows 0
            // months.
            if (showController == null || drawerController == null) {
                return 0;
            }
            return Math.max(0, CalendarUtils.getMonthCount(showController.fromYearMonth(), showController.toYearMonth()));
        }

        @Override
        public void onDayClick(MonthView view, CalendarDay day) {
            onDayClicked(day);
        }
    }
}
