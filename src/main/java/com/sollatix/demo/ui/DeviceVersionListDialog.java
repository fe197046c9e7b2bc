/*
 * Shows an array of version names as a tappable list in a dialog and reports the chosen row to an
 * optional listener. The constructor builds the adapter up front, onCreate inflates the layout and
 * attaches that adapter, and each tap first forwards to the listener set by setOnItemClickListener
 * and then cancels the dialog. The listener may be set before or after the dialog is shown,
 * because it is read at tap time.
 */
package com.sollatix.demo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollatix.demo.R;

/**
 * 版本列表
 */
public class DeviceVersionListDialog extends Dialog {

    private Context context;
    private View emptyView;
    private ListView listView;
    private FastAdapter fastAdapter;
    private AdapterView.OnItemClickListener mListener;

    /**
     * A null versionNames array yields an empty list, and the layout's empty view is shown instead
     * of rows.
     */
    public DeviceVersionListDialog(Context context, String[] versionNames) {
        super(context, R.style.dialogStyle);
        this.setCanceledOnTouchOutside(true);
        this.context = context;
        fastAdapter = new FastAdapter(context, versionNames);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fastrecord_layout);

        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.fastRecordList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(fastAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null){
                    mListener.onItemClick(parent, view, position, id);
                }
                // The dialog closes on every tap, whether or not a listener is set.
                cancel();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }


    /**
     * 版本列表的适配器
     */
    private static final class FastAdapter extends BaseAdapter {

        private String[] versionNames;
        private LayoutInflater mInfalter;

        public FastAdapter(Context context, String[] versionNames){
            this.versionNames = versionNames;
            mInfalter = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return versionNames == null ? 0 : versionNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Unlike getView, this tolerates a null array; a position outside the array still
            // throws.
            return versionNames != null ? versionNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;
            // Rows are inflated once and then recycled, with the holder cached in the view tag so
            // findViewById runs only for new rows.
            if (convertView == null){
                holder = new ViewHolder();
                view = mInfalter.inflate(R.layout.deprecated_item_dialog_fastrecord_layout, null);
                holder.textView = view.findViewById(R.id.fastFileName);
                view.setTag(holder);
            }else{
                holder  = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // getView is only asked for positions below getCount, so versionNames is non-null
            // here.
            holder.textView.setText(versionNames[position]);
            return view;
        }

        private class ViewHolder{
            TextView textView;
        }
    }

}
