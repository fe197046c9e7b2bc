/*
 * A vertical LinearLayout that shows one inflated row for each screening notice item. Each row has
 * an event time, a level icon and a text. The event code decides the icon, and for some codes the
 * background of the time label. ScreenNotice and its nested Item are the Gson model for the
 * notices response: a conclusion plus a list of items. AbnormalWarnModule loads that response and
 * passes the item list to setItems.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;

import java.util.List;

/**
 * 异常警告列表
 */
public class AbnormalWarnListView extends LinearLayout {

    private LayoutInflater layoutInflater;

    public AbnormalWarnListView(Context context) {
        this(context, null);
    }

    public AbnormalWarnListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbnormalWarnListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Every old row is removed first. A null or empty list leaves the view with no rows.
     */
    public void setItems(List<ScreenNotice.Item> data) {
        removeAllViews();
        if (data != null && data.size() > 0)
            for (ScreenNotice.Item item : data)
                addItem(item);
        invalidate();//刷新
    }

    public void addItem(ScreenNotice.Item item) {
        // The row is inflated without a parent, so the layout_ attributes on its root are dropped.
        // addView then gives it this LinearLayout's default params.
        View view = layoutInflater.inflate(R.layout.abnormal_warn_list_item_layout, null, false);
        TextView abnormalOccurTime = view.findViewById(R.id.abnormalOccurTime);
        ImageView abnormalLevel = view.findViewById(R.id.abnormalLevel);
        TextView abnormalWarnText = view.findViewById(R.id.abnormalWarnText);

        // Codes 1, 2 and 7 give an orange time background and an orange upward ring. Codes 3 and 8
        // give a yellow upward ring. Code 4 gives a yellow downward ring. Codes 5 and 6 give an
        // exclamation ring. Other codes keep the layout's defaults.
        if (item.eventCode == 1 || item.eventCode == 2 || item.eventCode == 3) {
            if (item.eventCode == 1 || item.eventCode == 2) {
                abnormalOccurTime.setBackgroundResource(R.drawable.bg_orange);
                abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_orange);
            } else {
                abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_yellow);
            }
        } else if (item.eventCode == 4) {
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_down_yellow);
        } else if (item.eventCode == 5 || item.eventCode == 6) {
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_exclamation);
        } else if (item.eventCode == 7) {
            abnormalOccurTime.setBackgroundResource(R.drawable.bg_orange);
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_orange);
        }

        // This chain is separate from the one above. The code values do not overlap, so at most
        // one branch applies to any item.
        if(item.eventCode == 8){
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_yellow);
        }
        // Codes 9 and 10 give the same blue time background and blue upward ring.
        if(item.eventCode == 9){
            abnormalOccurTime.setBackgroundResource(R.drawable.bg_blue);
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_blue);
        }
        else if(item.eventCode == 10){
            abnormalOccurTime.setBackgroundResource(R.drawable.bg_blue);
            abnormalLevel.setBackgroundResource(R.drawable.ai_ring_upper_blue);
        }

        // The time text comes from the event_time string as it is. eventTimestamp is not used to
        // show anything.
        abnormalOccurTime.setText(item.getEventTime());
        abnormalWarnText.setText(item.getContent());

        addView(view);
    }

    public static class ScreenNotice {

        private String conclusion;
        private List<Item> info;

        public List<Item> getInfo() {
            return info;
        }

        public void setInfo(List<Item> info) {
            this.info = info;
        }

        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }

        @Override
        public String toString() {
            // Serializes the whole notice, items included, to JSON. AbnormalWarnModule uses this
            // when it logs a response.
            return new Gson().toJson(this);
        }

        public static class Item {
            /**
             * The item fields use snake_case JSON keys. content has no annotation, so Gson matches
             * it by its field name.
             */
            @SerializedName("event_code")
            private int eventCode;
            @SerializedName("event_name")
            private String eventName;
            @SerializedName("event_timestamp")
            private long eventTimestamp;
            private String content;
            @SerializedName("event_time")
            private String eventTime;

            public int getEventCode() {
                return eventCode;
            }

            public void setEventCode(int eventCode) {
                this.eventCode = eventCode;
            }

            public String getEventName() {
                return eventName;
            }

            public void setEventName(String eventName) {
                this.eventName = eventName;
            }

            public long getEventTimestamp() {
                return eventTimestamp;
            }

            public void setEventTimestamp(long eventTimestamp) {
                this.eventTimestamp = eventTimestamp;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getEventTime() {
                return eventTime;
            }

            public void setEventTime(String eventTime) {
                this.eventTime = eventTime;
            }
        }
    }
}
