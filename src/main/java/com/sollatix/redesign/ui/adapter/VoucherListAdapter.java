/*
 * Binds each voucher entity to a list row, setting the row background from the entity and a label
 * showing how many remain.
 */
package com.sollatix.redesign.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.VoucherEntity;

import java.util.List;

public class VoucherListAdapter extends BaseQuickAdapter<VoucherEntity,BaseViewHolder> {

    public VoucherListAdapter(int layoutResId, List<VoucherEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherEntity item) {
        int count = item.getCount();
        // The label is the localized surplus-quantity string followed by the count in full-width
        // parentheses, so a count of 3 shows the string then （3）.
        helper.setBackgroundRes(R.id.layout_voucher, item.getVoucherBgRes())
                .setText(R.id.tv_voucher_count, StringUtils.getString(R.string.surplus_quantity)+"（"+count+"）");
    }
}
