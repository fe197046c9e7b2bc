/*
 * Receives a selected day's report and the source it answers through feedback.
 */
package com.sollatix.redesign.ui.fragments.data;

import com.sollatix.demo.entity.ReportEntity;

import java.util.Date;

public interface DataObserver {

    void update(Date date, ReportEntity report);

    void setObservable(DataObservable dataObservable);

}
