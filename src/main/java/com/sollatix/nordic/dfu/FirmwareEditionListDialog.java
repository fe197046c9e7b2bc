/*
 * Shows firmware edition paths as a list in a dialog that can be cancelled, with each row showing
 * only the file name of its path. setEditionList stores its own copy of the list and pushes the
 * entries into the adapter. Because the adapter is built in the constructor, the list can be set
 * before or after the dialog is created. The layout's empty view stands in for the list when there
 * are no entries.
 */
package com.sollatix.nordic.dfu;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FirmwareEditionListDialog extends Dialog {
    List<String> editionList;

    public FirmwareEditionListDialog(Context context) {
        super(context, R.style.dialogStyle);
        // Touching outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
        this.context = context;
        // The adapter is created here rather than in onCreate, so setEditionList works even before
        // the dialog is shown.
        fastAdapter = new FastAdapter(context);
    }

    public void setEditionList(List<String> editionList) {
        // The dialog keeps a copy, and the adapter refills its own list from the argument. Later
        // changes to the caller's list appear only after setEditionList is called again.
        this.editionList = new ArrayList<>(editionList);
        fastAdapter.setEditions(editionList);
    }

    private Context context;


    private ListView listView;
    private View emptyView;
    private FastAdapter fastAdapter;
    private static final String TAG = "FirmwareEditionListDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fastrecord_layout);
        emptyView = findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.fastRecordList);
        // When the adapter reports no items, emptyView is shown in place of the rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(fastAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private static final class FastAdapter extends BaseAdapter {

        private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        private List<String> editionList = new ArrayList<>();

        public void setEditions(List<String> editionList) {
            // The adapter keeps a single list instance and refills it. Duplicates are kept, the
            // input order is kept, and notifyDataSetChanged redraws the rows.
            if (this.editionList != null) {
                this.editionList.clear();
                this.editionList.addAll(editionList);
            }
            notifyDataSetChanged();
        }

        private LayoutInflater mInfalter;

        public FastAdapter(Context context) {
            mInfalter = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return editionList.size();
        }


        @Override
        public Object getItem(int position) {
            return editionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is offered for reuse. Recycled rows reach
            // their TextView through the ViewHolder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInfalter.inflate(R.layout.deprecated_item_dialog_fastrecord_layout, null);
                holder.textView = (TextView) convertView.findViewById(R.id.fastFileName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String editionName = editionList.get(position);
            // Only the last path segment is shown, so "/sdcard/fw/app_v2.zip" appears as
            // "app_v2.zip".
            String fileName = new File(editionName).getName();
            holder.textView.setText(fileName);

            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }
}
