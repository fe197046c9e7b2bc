/*
 * Shows a dialog for one finished fast-record file and runs the next step the user picks. onCreate
 * fills a ListView with three fixed labels through NextAdapter. A tap on the first row opens
 * FastRecordActivity with the file path. A tap on the second row hands the path to
 * ShareCompat.fastShare. Any tap, the third row included, then cancels the dialog.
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
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.printer.ShareCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成快速录入后弹出的下一步对话框
 */

public class RecordFinishNextStepDialog extends Dialog {

    private ListView listView;
    private NextAdapter adapter;

    /**
     * Set only by the constructor; both actions in the click handler pass it on unchanged, so a
     * null path reaches FastRecordActivity or the share call as is.
     */
    private String fileAbsPath; //完整的文件路径

    public RecordFinishNextStepDialog(Context context, String fileAbsPath){
        super(context ,R.style.dialogStyle);
        this.fileAbsPath=fileAbsPath;
    }



    /**
     * The content view must be set before findViewById, or fastRecordList is not found and
     * listView stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_fastrecord_nextstep_layout);

        listView = findViewById(R.id.fastRecordList);
        // The order of these labels is what the click handler relies on: index 0 views data, index
        // 1 shares, and index 2 falls through to a plain cancel, so reordering here changes what
        // each row does.
        List<String> steps = new ArrayList<>();
        steps.add(StringUtils.getString(R.string.check_data));
        steps.add(StringUtils.getString(R.string.save_share));
        steps.add(StringUtils.getString(R.string.cancel));

        adapter = new NextAdapter(getContext(),steps);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks positions rather than label text, so the result does not depend on the
                // localized strings.
                if(position==0){ //查看数据
                    Intent intent = new Intent(RecordFinishNextStepDialog.this.getContext(),FastRecordActivity.class);
                    // The receiving activity reads the path under the "absolutepath" key, so the
                    // key must match there.
                    intent.putExtra("absolutepath",fileAbsPath);
                    RecordFinishNextStepDialog.this.getContext().startActivity(intent);
                }else if(position==1){ //分享
                    ShareCompat.fastShare(RecordFinishNextStepDialog.this.getContext(),fileAbsPath);
                }
                // Runs after either action, and on its own for the cancel row, so the dialog never
                // stays open after a tap.
                RecordFinishNextStepDialog.this.cancel();
            }
        });
    }

    /**
     * Static so it holds no reference to the dialog; it only reads the list it was given and never
     * changes it.
     */
    private static final class NextAdapter extends BaseAdapter{

        private List<String> steps;//每一条步骤名称字段
        private LayoutInflater mInfalter;
        public NextAdapter(Context context,List<String> steps){
            mInfalter = LayoutInflater.from(context);
            this.steps = steps;
        }



        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the index, matching the positions the click handler tests.
            return position;
        }

        /**
         * Recycles rows: a new row is inflated and its TextView cached in a ViewHolder tag only
         * when convertView is null, and a reused row gets its cached TextView back from the tag,
         * so findViewById runs once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so layout params from the root of the item layout are
                // not applied to the row.
                convertView = mInfalter.inflate(R.layout.deprecated_item_dialog_fastrecord_layout, null);
                holder.textView = convertView.findViewById(R.id.fastFileName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String step = steps.get(position);
            holder.textView.setText(step);
            return convertView;
        }

        private class ViewHolder {
            private TextView textView;
        }
    }


}
