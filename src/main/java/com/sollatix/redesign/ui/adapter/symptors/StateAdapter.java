/*
 * Supplies StateTabView cells for an adapter-backed widget from a list of type entries, each cell
 * showing the entry's name and icon, with at most one cell marked selected. setSelectedIndex and
 * setItemLayout only store values and take effect on views bound or built afterwards.
 */
package com.sollatix.redesign.ui.adapter.symptors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.obdero.custom.widget.StateTabView;

import java.util.List;

public final class StateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TypeEntity> states;
    /**
     * -1 matches no position, so no cell is selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    /**
     * -1 means the default state layout is inflated.
     */
    private int itemLayoutRes = -1;
    public StateAdapter(LayoutInflater inflater, List<TypeEntity> states) {
        this.inflater = inflater;
        this.states = states;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public TypeEntity getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // The custom layout is only consulted when a new view is inflated, so recycled views
            // keep the layout they were created with. Its root must be a StateTabView, or the cast
            // below fails.
            int itemLayoutRes = this.itemLayoutRes == -1 ? R.layout.design_unwell_state_layout : this.itemLayoutRes;
            // With a null parent, the layout_ attributes on the inflated root are not applied.
            convertView = inflater.inflate(itemLayoutRes, null,false);
            holder.stateTabView = (StateTabView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TypeEntity typeEntity = getItem(position);
        holder.stateTabView.setTabText(typeEntity.getCodeName());
        holder.stateTabView.setIconRes(typeEntity.getIconResId());
        // Every bind sets the selector state to true or false, so a recycled cell never keeps a
        // stale highlight.
        holder.stateTabView.setSelector(position == selectedIndex);
        return convertView;
    }

    public void setItemLayout(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    private class ViewHolder {
        StateTabView stateTabView;
    }
}
