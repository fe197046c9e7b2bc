/*
 * Report list that passes order type "2" to its parent list fragment.
 */
package com.sollatix.redesign.ui.fragments.report;

public class ShaiChaReport extends ReportListFragment {

    @Override
    public String orderType() {
        return "2";
    }

}
