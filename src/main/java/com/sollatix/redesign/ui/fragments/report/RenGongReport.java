/*
 * Report list fixed to order type "1", the only type whose empty view offers adding a report.
 */
package com.sollatix.redesign.ui.fragments.report;

/**
 * 人工报告
 */
public class RenGongReport extends ReportListFragment {
    @Override
    public String orderType() {
        return "1";
    }
}
