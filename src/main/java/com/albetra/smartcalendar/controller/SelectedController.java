/*
 * Contract for turning day taps into a selected start and end day, plus an integer ranger setting
 * that implementations may honour or ignore.
 */
package com.albetra.smartcalendar.controller;

import com.albetra.smartcalendar.CalendarDay;

/**
 * 选中控制器
 */
public interface SelectedController {

    void setSlectedDay(CalendarDay slectedDay);

    /**
     * 是否已选中范围（起止日均已选中）
     */
    boolean isRanged();

    void setRanger(int ranger);

    int getRanger();

    CalendarDay getSelectedSatrt();

    CalendarDay getSelectedEnd();

    /**
     * 当启动范围模式正好相反时，是否自动启动范围模式，默认总是false
     */
    boolean silentFormRanger();

}
