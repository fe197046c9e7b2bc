/*
 * Declares the report screen's contract: the presenter asks for one month's reports, and the view
 * receives the resulting entity list.
 */
package com.sollatix.demo.contract.report;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.ReportEntity;

import java.util.List;

public interface IReportContract {

    interface IReportPresenter {
        void queryMonthReport(String month);
    }

    interface IReportView extends IView {
        void onQueryMonthReportResponse(List<ReportEntity> entityList);
    }
}
