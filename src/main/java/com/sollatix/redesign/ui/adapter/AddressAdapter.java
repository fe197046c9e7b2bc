/*
 * Binds each address entry into a row: receiver name, phone, region path joined to the street
 * address by a space, and a default tag visible only when isDefault returns 1. A click hook on the
 * edit icon delivers taps to the list's child-click listener.
 */
package com.sollatix.redesign.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.redesign.entity.AddressEntity;

import java.util.List;

/**
 * <p> 区分地区地址列表 </p>
 */
public class AddressAdapter extends BaseQuickAdapter<AddressEntity, BaseViewHolder> {

    public AddressAdapter(int layoutResId, @Nullable List<AddressEntity> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, AddressEntity item) {
        if (item == null) return;

        helper.setText(R.id.tv_receiver_name, item.getConsigneeName());
        helper.setText(R.id.tv_detaild_address, item.getNodeFullName() + " " + item.getConsigneeAddr());
        helper.setText(R.id.tv_phone, item.getConsigneePhone());

        helper.setVisible(R.id.tv_default, item.isDefault() == 1);

        helper.addOnClickListener(R.id.iv_edit);
    }
}
