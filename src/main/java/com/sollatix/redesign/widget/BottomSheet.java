/*
 * Builds and shows a bottom sheet whose content is a white ListView with one centered row for each
 * string in the given array. A row tap goes to the caller's listener along with the sheet itself
 * as the Dialog. The click handler never closes the sheet, so the caller decides whether to
 * dismiss it. Rows are plain TextViews created on demand and reused through a holder stored in
 * each view's tag.
 */
package com.sollatix.redesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.sollatix.demo.R;
import com.obdero.custom.utils.DisplayUtils;

public class BottomSheet {

    /**
     * Callback for a row tap; position is the index into the items array passed to
     * showListBottomSheet.
     */
    public interface OnItemClickListener {
        void onItemClick(Dialog dialog, int position);
    }

    public static void showListBottomSheet(Context context, String[] items, OnItemClickListener listener) {
        final QMUIBottomSheet bottomSheet = new QMUIBottomSheet(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed; taps then do nothing and the sheet stays open.
                if (null != listener) {
                    listener.onItemClick(bottomSheet, position);
                }
            }
        });

        listView.setAdapter(new BaseAdapter() {
            // Computed once per adapter by converting 15dp to pixels, then reused as the top and
            // bottom padding of every row.
            int padding = DisplayUtils.dp2px(context, 15);

            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public String getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so they stay stable only while the array is unchanged.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                View convert = convertView;
                // A null convertView means there is no recycled row yet. A new TextView is built
                // and its holder is stored as the tag, so later reuse skips all of this setup.
                if (null == convertView) {
                    holder = new ViewHolder();
                    TextView textview = new TextView(context);
                    convert = textview;
                    textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    textview.setPadding(0, padding, 0, padding);
                    textview.setTextColor(Color.parseColor("#5A5A5A"));
                    textview.setBackgroundResource(R.drawable.bg_match_item);

                    holder.textView = textview;
                    convert.setTag(holder);
                } else {
                    // Every recycled view was created in the branch above, so the tag here is
                    // always a ViewHolder.
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.textView.setText(getItem(position));
                return convert;
            }

            class ViewHolder {
                TextView textView;
            }
        });
        // The list matches the sheet's width and wraps its height, so a short array gives a short
        // sheet and an empty array shows an empty list.
        bottomSheet.setContentView(listView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        bottomSheet.show();
    }
}
