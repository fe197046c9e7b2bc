/*
 * Fetches a month's report list over the network and forwards it to the report view, using
 * HttpObserver as the bridge between the request and the view.
 */
package com.sollatix.demo.contract.report;

import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;

import java.util.List;

public class ReportPresenterImpl implements IReportContract.IReportPresenter {

    private IReportContract.IReportView mView;

    public ReportPresenterImpl(IReportContract.IReportView view) {
        mView = view;
    }

    @Override
    public void queryMonthReport(String month) {

        // The view is passed to HttpObserver as well; only the success path is overridden here, so
        // a response reaches the view only through onQueryMonthReportResponse.
        RetrofitManger.ecgRepList(month, new HttpObserver<List<ReportEntity>>(mView) {
            @Override
            public void onSuccess(List<ReportEntity> reportListEntityList) {
                mView.onQueryMonthReportResponse(reportListEntityList);
            }
        });
    }
}
