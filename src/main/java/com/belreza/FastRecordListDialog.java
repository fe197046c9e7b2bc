/*
 * Lists saved fast records in a dialog and opens the chosen one in FastRecordActivity.
 * setRecordDatas keeps the caller's list for click lookups and gives the adapter its own copy for
 * display, so a click at a position reads the caller's list at that same position. Each row shows
 * its one-based position and the time parsed from the file name, and an empty list shows the empty
 * view.
 */
package com.belreza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FastRecordListDialog extends Dialog {

    private static final String TAG = "FastRecordListDialog";

    private FastAdapter fastAdapter;
    private Context context;
    private ListView listView;
    private View emptyView;
    private List<File> files;

    /**
     * Intent extra key that FastRecordActivity reads to get the record path.
     */
    public static final String ABSOLUTEPATH = "absolutepath";

    public FastRecordListDialog(Context context) {
        super(context, R.style.dialogStyle);
        // Tapping outside the dialog closes it.
        setCanceledOnTouchOutside(true);
        this.context = context;
        fastAdapter = new FastAdapter(context);
    }

    /**
     * Must run before any click, since files stays null until then and the click handler reads it
     * directly.
     */
    public void setRecordDatas(List<File> records) {
        files = records;
        fastAdapter.setRecordDatas(records);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_fastrecord_layout);

        emptyView = findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.fastRecordList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(fastAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                File recordFile = files.get(position);
                Intent intent = new Intent(context, FastRecordActivity.class);
                intent.putExtra(ABSOLUTEPATH, recordFile.getAbsolutePath());
                context.startActivity(intent);
                // The dialog closes after it launches the record screen.
                cancel();
            }
        });

    }

    private static final class FastAdapter extends BaseAdapter {

        private LayoutInflater mInfalter;

        /**
         * Same pattern as the record screen's header, so a row and the opened record show the same
         * time text.
         */
        private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        private List<File> files;

        public FastAdapter(Context context) {
            this.files = new ArrayList<>();
            mInfalter = LayoutInflater.from(context);
        }

        /**
         * A null list leaves the current rows untouched but still notifies the list view.
         */
        public void setRecordDatas(List<File> records) {
            if (records != null) {
                files.clear();
                files.addAll(records);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Rows are recycled: a new row is inflated and its text view cached in the tag only
            // when no old view is passed in.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInfalter.inflate(R.layout.deprecated_item_dialog_fastrecord_layout, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.fastFileName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            File recordFile = files.get(position);
            // The name is parsed with Long.parseLong as seconds since the epoch; e.g. the third
            // row reads (3), two spaces, then the formatted time. A non-numeric name throws here.
            viewHolder.textView.setText("(" + (position + 1) + ")" + "  " + mShortDateFormat.format(new Date(Long.parseLong(recordFile.getName()) * 1000L)));
            return view;
        }

        private class ViewHolder {
            TextView textView;
        }
    }
}
