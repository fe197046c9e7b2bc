/*
 * Callbacks the calendar reports to: the year, month and visible date range while scrolling and
 * once scrolling is idle, a single picked day, and a picked start–end range.
 */
package com.albetra.smartcalendar;

public interface CalendarStateCallback {
    /**
     * 滚动时 则回调 当前所在的年月和对应视图中所显示的时间范围
     * */
    void onScrollingDateRanger(int y, int m, int startDate, int endDate);

    /**
     * scroll idel 闲置时回调
     */
    void onScrollIdelDateRanger(int y, int m, int startDate, int endDate);

    /**
     * 选中某个日期时 则回调YMD
     * */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * 设置时间范围返回开始和结束时间
     * */
    void onDateRangeSelected(CalendarDay left, CalendarDay right);
}
