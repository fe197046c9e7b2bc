/*
 * Contract for the month span to display and initial RecyclerView setup.
 */
package com.albetra.smartcalendar.controller;

import android.support.v7.widget.RecyclerView;

public interface ShowController {
    int[] fromYearMonth();

    int[] toYearMonth();

    void init(RecyclerView cv);

}
