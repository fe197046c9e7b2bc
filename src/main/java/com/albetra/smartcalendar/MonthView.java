/*
 * Draws one month as seven-column rows under a header, and maps taps back to a day. setMonthParams
 * must be called first. It fixes the year, month, week start, selected range, the column of day 1
 * and the row count, and onMeasure, onDraw and hit-testing all read these values. The
 * DrawerController draws the header and each day cell and supplies the row and header heights.
 * This view only works out positions and a range-shape code for each cell. On ACTION_UP a tap
 * becomes a CalendarDay, which reaches the listener only if the controller allows that past or
 * future day.
 */
package com.albetra.smartcalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.albetra.smartcalendar.controller.DrawerController;
import com.albetra.smartcalendar.controller.EventController;
import com.albetra.smartcalendar.utils.CalendarUtils;

/**
 * A calendar-like view displaying a specified month and the appropriate selectable day numbers
 * within the specified month.
 */
public class MonthView extends View {
    public interface OnDayClickListener {
        void onDayClick(MonthView view, CalendarDay day);
    }

    private OnDayClickListener mOnDayClickListener;
    private DrawerController drawerController;

    // 记录当前 当前显示的年月日
    private CalendarDay mCurrent;
    // 选中的开始和结束
    private CalendarDay mSelectedStart, mSelectedEnd;

    protected static final int DEFAULT_NUM_ROWS = 6;
    private int mWidth;
    // 周起始的星期
    private int mWeekStart = 1;
    // 根据某年、月 、有7天的星期进行网格布局
    private int mWeekDays = 7;
    // 天数
    private int mNumDays = mWeekDays;
    // 当月第一天的星期
    private int mDayOfWeekStart = 0;
    private int mNumRows = DEFAULT_NUM_ROWS;

    private boolean isSetRange = false;

    /**
     * One rectangle is reused for every cell so that onDraw does not allocate. The same object is
     * passed for each cell and is overwritten for the next one.
     */
    private final RectF target = new RectF();

    public MonthView(Context context, DrawerController controller) {
        super(context);
        Resources res = context.getResources();
        drawerController = controller;
        // setInit runs before this view measures or draws with the controller.
        drawerController.setInit(res);
        mCurrent = new CalendarDay();
    }

    private int calculateNumRows() {
        // offset 一个月的第一天的星期相对于周起始 0～6
        int offset = findDayOffset();
        // Ceiling of (offset + days) / 7. With offset 6 and 31 days the sum is 37: 5 full rows
        // plus a partial one, so 6 rows. With offset 0 and 28 days it is exactly 4.
        int dividend = (offset + mNumDays);
        // 有几行数据 天数/7 商
        int rows = dividend / mWeekDays + ((dividend % mWeekDays > 0) ? 1 : 0);
        return rows;
    }

    // 计算当月第一天在周中的列
    private int findDayOffset() {
        // 如果当月第一天 比周起始 还小
        return (mDayOfWeekStart < mWeekStart ? (mDayOfWeekStart + mWeekDays) : mDayOfWeekStart)
                - mWeekStart;
    }

    private void drawMonthTitle(Canvas canvas) {
        int dayWidth = mWidth / mWeekDays;
        // 当月第一天所在列的左右位置
        int firstDayLeft = findDayOffset() * dayWidth;

        // 在标题上显示月和年
        drawerController.drawMonthHeader(canvas, mCurrent.year, mCurrent.month, mWidth, firstDayLeft, firstDayLeft + dayWidth);
    }

    private void drawMonthDays(Canvas canvas) {
        int y = drawerController.headerLabelHeight();
        int dayWidth = mWidth / mWeekDays;
        // Column of day 1, wrapping weekdays that fall before the week start. Weekday 1 with week
        // start 2 gives 1 + 7 - 2 = 6, and weekday 4 with week start 1 gives 3. The loop then
        // advances this by one column per day.
        int dayOffset = findDayOffset();

        EventController eventChecker = drawerController.getCustomEventController();

        // 循环天数
        for (int day1 = 1; day1 <= mNumDays; day1++) {
            // mCurrent is changed to each day in turn, and the same object goes to drawDayCell and
            // getEvent, so neither should keep the reference. After the loop its day is left at
            // the month's last day.
            mCurrent.day = day1;

            // 判断是不是选中的开始或者是末尾
            boolean isSelected = ((mSelectedStart != null && mSelectedStart.isSameDay(mCurrent)) ||
                    (mSelectedEnd != null && mSelectedEnd.isSameDay(mCurrent)));
            // Range-shape code for drawDayCell. It is set only when both ends exist (which also
            // keeps the ends from being null here), the day lies inside the range, and start and
            // end are not the same day. -1 means none; 0 is a start with more of the range to its
            // right; 4 is an end with more to its left. Inner days get 1 at a left edge, 3 at a
            // right edge, 5 at both and 2 otherwise. A left edge is the first column or day 1; a
            // right edge is the last column or the last day.
            int type = -1;
            if (isSetRange && mCurrent.getTimeInDay() >= mSelectedStart.getTimeInDay() && mCurrent.getTimeInDay() <= mSelectedEnd.getTimeInDay() &&
                    !(mSelectedStart.isSameDay(mCurrent) && mSelectedStart.isSameDay(mSelectedEnd))) {
                if (mSelectedStart.isSameDay(mCurrent)) {
                    type = day1 == mNumDays || (dayOffset == (mWeekDays - 1)) ? -1 : 0;
                } else if (mSelectedEnd.isSameDay(mCurrent)) {
                    type = (day1 == 1 || dayOffset == 0) ? -1 : 4;
                } else {
                    if (day1 == 1 || dayOffset == 0) {
                        type = (dayOffset == (mWeekDays - 1) || day1 == mNumDays) ? 5 : 1;
                    } else {
                        type = (day1 == mNumDays || dayOffset == (mWeekDays - 1)) ? 3 : 2;
                    }
                }
            }

            int left = dayWidth * dayOffset;
            int right = left + dayWidth;
            target.set(left, y, right, y + drawerController.rowHeight());
            // 绘制一个天项
            drawerController.drawDayCell(canvas, mCurrent, target, isSelected, type, eventChecker.getEvent(mCurrent));
            dayOffset += 1;
            // After the last weekday column, wrap back to the first column and move down one row.
            if (dayOffset == mWeekDays) {
                dayOffset = 0;
                y = y + drawerController.rowHeight();
            }
        }
    }

    private void onDayClick(CalendarDay day) {
        // 接口存在时，才进行响应
        if (mOnDayClickListener == null) {
            return;
        }
        // Today is always clickable. Later days are clickable only if the controller enables days
        // after today, and earlier days only if it enables previous days.
        boolean clickable = (day.isAfter(CalendarUtils.getToday()) && drawerController.enableAfterDays()) ||
                (day.isBefore(CalendarUtils.getToday()) && drawerController.enablePreviousDay()) || (day.isSameDay(CalendarUtils.getToday()));
        if (clickable) {
            mOnDayClickListener.onDayClick(this, day);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 首先绘制背景
        canvas.drawColor(Color.TRANSPARENT);
        // 绘制标题的年月
        drawMonthTitle(canvas);
        // 绘制天
        drawMonthDays(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the header plus mNumRows rows, so it depends on setMonthParams having set the
        // row count.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                drawerController.rowHeight() * mNumRows + drawerController.headerLabelHeight());
    }

    /**
     * Cell width and hit-testing both divide this width by seven, so both depend on the view
     * having been sized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 更新宽度
        mWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 判断点击了哪个时间,并回调
                CalendarDay day = getDayFromLocation(event.getX(), event.getY());
                if (day != null) {
                    onDayClick(day);
                }
                break;
        }
        // Every event is consumed, including ACTION_DOWN, which the view must take for ACTION_UP
        // to be delivered to it.
        return true;
    }

    /**
     * Puts the row count back to the default of 6 and requests a layout; setMonthParams computes
     * the real count.
     */
    public void reuse() {
        mNumRows = DEFAULT_NUM_ROWS;
        requestLayout();
    }

    public CalendarDay getDayFromLocation(float x, float y) {
        // 确定点击的位置x在星期的哪一天
        int dayStart = 1;
        // 计算x轴时，将偏移点考虑进
        int column = (int) (x * mWeekDays / mWidth) - findDayOffset() + dayStart;
        // 求y轴的周数
        int week = (int) (y - drawerController.headerLabelHeight()) / drawerController.rowHeight();
        // 计算相对于一号是排在第多少
        int offWeek = week * mWeekDays;
        // Example: width 700 and x 250 give column 2, and minus offset 3 plus 1 that is 0. A tap
        // in the second row adds 7, giving day 7. The check below accepts only months 0 to 11 and
        // days from 1 to the month's length, so padding cells return null.
        int day = column + offWeek;
        if (mCurrent.month < 12
                && mCurrent.month >= 0
                && CalendarUtils.getDaysInMonth(mCurrent.month, mCurrent.year) >= day
                && day >= dayStart) {
            return new CalendarDay(mCurrent.year, mCurrent.month, day);
        }
        return null;
    }

    // 设置自选模式 startDate endDate
    public void setMonthParams(CalendarDay startDate, CalendarDay endDate, int month, int year, int weekStart) {
        mSelectedStart = startDate;
        mSelectedEnd = endDate;
        mCurrent.month = month;
        mCurrent.year = year;
        // Day must be 1 before getDayOfWeek below, so that the weekday read is that of the month's
        // first day.
        mCurrent.day = 1;
        // 设置起始星期
        mWeekStart = weekStart;
        // Both ends are needed. With only one end, drawing marks that day as selected but gives no
        // range shapes.
        isSetRange = (mSelectedStart != null && mSelectedEnd != null);
        // 当月第一天的星期
        mDayOfWeekStart = mCurrent.getDayOfWeek();
        mNumDays = CalendarUtils.getDaysInMonth(month, year);
        // This must come last, because it reads mNumDays, mDayOfWeekStart and mWeekStart as set
        // above.
        mNumRows = calculateNumRows();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }
}
