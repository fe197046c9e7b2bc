/*
 * Source side: observers register, get a day's report through notifyObserver, and report success
 * or failure back through feedback.
 */
package com.sollatix.redesign.ui.fragments.data;

import com.sollatix.demo.entity.ReportEntity;

import java.util.Date;

public interface DataObservable {

    void registerObserver(DataObserver observer);

    void unRegisterObserver(DataObserver observer);

    void notifyObserver(Date date, ReportEntity report);

    void feedback(DataObserver observer, boolean isSuccess, String msg);

}
