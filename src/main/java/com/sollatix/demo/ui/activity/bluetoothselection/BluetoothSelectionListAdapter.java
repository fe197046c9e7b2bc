/*
 * Shows a list of BleDevice entries as rows with a number, a name, a bind button label and a
 * signal icon. It keeps the caller's list reference, so getItemCount and onBindViewHolder read
 * whatever the list holds at that moment. onCreateViewHolder inflates a row and caches its views
 * in a ViewHolder, and onBindViewHolder fills them for one position. A tap on a row is passed to
 * the registered OnItemClickListener with the device and its position.
 */
package com.sollatix.demo.ui.activity.bluetoothselection;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.utils.RssiToLv;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.StringUtils;

import java.util.ArrayList;

public class BluetoothSelectionListAdapter extends RecyclerView.Adapter<BluetoothSelectionListAdapter.ViewHolder>{

    /**
     * Not copied, so the caller must notify the adapter after changing this list for the rows to
     * match it.
     */
    private ArrayList<BleDevice> mDeviceList;
    private OnItemClickListener mOnItemClickListener;

    public BluetoothSelectionListAdapter(ArrayList<BleDevice> deviceList) {
        mDeviceList = deviceList;
    }

    /**
     * May be set at any time, because row clicks read this field when they happen; a null listener
     * makes clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public BluetoothSelectionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局模板
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_bluetooth_device,parent,false);

        //创建ViewHolder
        return  new ViewHolder(view,mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //通过位置找到数据
        final BleDevice device = mDeviceList.get(position);
        //升级模式下显示mac地址，否则显示序列号
        if (device.isUpdateMode()){
            holder. deviceNumber.setText(device.getMacAddress());
        }else {
            holder. deviceNumber.setText(device.getSn());
        }
        holder. deviceName.setText(device.getName());

        // The connecting check comes first, so a device that is both connecting and in update mode
        // shows the disabled binding label. Every branch sets the text, the enabled state and the
        // alpha because holders are recycled and would otherwise keep an earlier row's state.
        if (device.isConnecting()){
            holder.deviceBound.setText(StringUtils.getString(R.string.binding));
            holder.deviceBound.setEnabled(false);
            holder.deviceBound.setAlpha(1.0f);
        } else if (device.isUpdateMode()) {
            holder.deviceBound.setText(StringUtils.getString(R.string.upgrade_cardGuard));
            holder.deviceBound.setEnabled(true);
            holder.deviceBound.setAlpha(1.0f);
        }else {
            holder.deviceBound.setText(StringUtils.getString(R.string.bind));
            holder.deviceBound.setEnabled(true);
            holder.deviceBound.setAlpha(1.0f);
        }

        // RssiToLv turns the last signal strength into a level. Levels 1 to 5 pick icons with more
        // bars, and any other value, including 0 or a negative one, shows the empty signal icon.
        int signalLv = RssiToLv.translate(device.getLastSignalStrength());

        switch (signalLv){
            case 1:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_one);
                break;

            case 2:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_two);
                break;

            case 3:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_three);
                break;

            case 4:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_four);
                break;

            case 5:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_full);
                break;

            default:
                holder.deviceSignalStrength.setImageResource(R.drawable.signal_zero);
                break;
        }

        // A new listener is attached on each bind, so a click reports the device and position of
        // the current binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监听器不为空
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClicked(v,device,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    /**
     * Holds the row's child views, found once when the holder is created, so binding does not
     * search the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView deviceNumber;
        private TextView deviceName;
        private ImageView deviceSignalStrength;
        private View itemView;
        private TextView deviceBound;

        public ViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            deviceNumber = (TextView) itemView.findViewById(R.id.bluetooth_device_number);
            deviceName = (TextView) itemView.findViewById(R.id.bluetooth_device_name);
            deviceSignalStrength = (ImageView) itemView.findViewById(R.id.iv_signal_strength);
            deviceBound = itemView.findViewById(R.id.tv_bound_device);
        }
    }

    /**
     * Receives the tapped row view, the bound BleDevice and the position it was bound at.
     */
    public interface OnItemClickListener {

        /**
         * 点击事件
         * @param view 点击布局
         */
        void onItemClicked(View view, BleDevice device,int position);

    }
}
