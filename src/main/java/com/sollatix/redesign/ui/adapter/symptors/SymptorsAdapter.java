/*
 * Builds one TextView tag per type entry for a flow layout, showing the entry's code name
 * centered. setItemLayout swaps the layout that is inflated, and that layout's root must be a
 * TextView.
 */
package com.sollatix.redesign.ui.adapter.symptors;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SymptorsAdapter extends TagAdapter<TypeEntity> {
    private LayoutInflater mInflater;
    private int itemLayoutRes = -1;
    public SymptorsAdapter(LayoutInflater inflater, List<TypeEntity> datas) {
        super(datas);
        mInflater = inflater;
    }

    @Override
    public View getView(FlowLayout parent, int position, TypeEntity typeEntity) {
        // A fresh view is inflated on every call; -1 selects the default selector layout.
        TextView txt = (TextView) mInflater.inflate(itemLayoutRes == -1 ? R.layout.design_selector_tv : itemLayoutRes,null,false);
        txt.setGravity(Gravity.CENTER);
        txt.setText(typeEntity.getCodeName());
        return txt;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayoutRes = itemLayout;
    }
}
