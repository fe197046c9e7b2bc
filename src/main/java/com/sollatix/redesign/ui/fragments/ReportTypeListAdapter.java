/*
 * Binds each voucher entry to a report-type row, showing the type's icon and how many voucher
 * details it holds.
 */
package com.sollatix.redesign.ui.fragments;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.VoucherEntity;

import java.util.List;

public class ReportTypeListAdapter extends BaseQuickAdapter<VoucherEntity, BaseViewHolder> {
    public ReportTypeListAdapter(int layoutResId, List<VoucherEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherEntity item) {
        helper.setImageResource(R.id.iv_report_type, item.getReportTypeRes());
        List<VoucherEntity.Detail> detailList = item.getDetail();
        // A null or empty detail list shows a count of 0 in grey; otherwise the other color is
        // used with the list size, so three details fill the has_voucher_count string with 3.
        if (detailList == null || detailList.isEmpty()) {
            helper.setTextColor(R.id.tv_voucher_count, Color.parseColor("#FF9F9F9F"));
            helper.setText(R.id.tv_voucher_count, StringUtils.getString(R.string.has_voucher_count, 0));
        } else {
            helper.setTextColor(R.id.tv_voucher_count, Color.parseColor("#FF5D6ACA"));
            helper.setText(R.id.tv_voucher_count, StringUtils.getString(R.string.has_voucher_count, detailList.size()));
        }
    }
}
