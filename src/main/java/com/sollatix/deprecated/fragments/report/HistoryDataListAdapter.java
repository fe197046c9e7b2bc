/*
 * Adapts a list of ECGData records to history rows in a RecyclerView. onCreateViewHolder inflates
 * a row and builds a ViewHolder that looks up the row's views once and sends taps on the whole row
 * to the OnItemClickListener with the record at that row. The holder also offers helpers that set
 * a state icon and text and that show or hide the abnormal-count group and the re-run button. The
 * list is held by reference, so callers change it and then notify the adapter.
 */
package com.sollatix.deprecated.fragments.report;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ecgEntity.ECGData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@Deprecated
public class HistoryDataListAdapter extends RecyclerView.Adapter<HistoryDataListAdapter.ViewHolder> {
    private static final String TAG = "HistoryDataListAdapter";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    /**
     * Stored as given, not copied; it may be null, which getItemCount treats as an empty list.
     */
    private List<ECGData> mDBDatas;
    /**
     * Null until setOnItemClickListener is called; a holder given a null listener ignores row
     * taps.
     */
    private OnItemClickListener mOnItemClickListener;
    private boolean showAbnormal = true;

    public HistoryDataListAdapter(List<ECGData> dbDatas) {
        mDBDatas = dbDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_data, parent, false);
        // Each holder captures mOnItemClickListener as it is at this moment, and its click handler
        // tests that captured value for null.
        return 	new ViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

    }

    /**
     * Holders created before this call keep the listener they were given, so set it before the
     * RecyclerView creates its rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows; a list of 5 records gives 5.
        return mDBDatas == null ? 0 : mDBDatas.size();
    }

    public void showAbnormal(boolean showAbnormal) {
        this.showAbnormal = showAbnormal;
    }

    /**
     * A non-static inner class, so the click handler can read the adapter's mDBDatas.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps its own reference to the row view, the same object the base class stores as
         * itemView.
         */
        private View itemView;
        private TextView startTime;
        private TextView duration;
        private TextView heartRate;
        private TextView deviceNo;
        private TextView wearMethod;
        private TextView cacheStatusTv;
        private Button reAlgoer;
        private ImageView stateImg;
        private TextView stateText;

        //异常事件总数
        private LinearLayout abrNumGroup;
        private TextView abrNumTv;

        /**
         * Private, yet the adapter can call it because both are nested in the same top-level
         * class.
         */
        private ViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            startTime = (TextView) itemView.findViewById(R.id.tv_ecg_start_time_key);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            heartRate = (TextView) itemView.findViewById(R.id.tv_average_heart_rate_key);
            deviceNo = (TextView) itemView.findViewById(R.id.deviceNo_tv);
            wearMethod = (TextView) itemView.findViewById(R.id.wearMethod_tv);
            cacheStatusTv = (TextView) itemView.findViewById(R.id.tv_cache_status);
            reAlgoer = (Button) itemView.findViewById(R.id.reAlgoer);
            stateImg = (ImageView) itemView.findViewById(R.id.state_img);
            stateText = (TextView) itemView.findViewById(R.id.state_text);
            abrNumGroup = (LinearLayout) itemView.findViewById(R.id.abrNumGroup);
            abrNumTv = (TextView) itemView.findViewById(R.id.abrNumTv);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or a
                    // data change has not yet been laid out; skipping that case avoids calling
                    // mDBDatas.get(-1).
                    if (listener != null && position != RecyclerView.NO_POSITION){
                        // The position is read at click time, so it reflects the current adapter
                        // data rather than the position at bind time. The same value indexes the list
                        // and is passed on.
                        listener.onItemClicked(v, mDBDatas.get(position), position);
                    }
                }
            });
        }

        /**
         * resId is a drawable resource for stateImg, and state is the text shown beside it.
         */
        public void setState(int resId, String state) {
            stateImg.setImageResource(resId);
            stateText.setText(state);
        }

        /**
         * One flag drives both the state icon and text and the abnormal-count group: true shows
         * all three, false sets them GONE so they take no layout space.
         */
        public void setAbnormalVisiblity(boolean visiblity) {
            if (visiblity) {
                stateImg.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
            } else {
                stateImg.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
            }

            if (visiblity){
                abrNumGroup.setVisibility(View.VISIBLE);
            }else {
                abrNumGroup.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the abnormal-count group and the re-run button and leaves the state icon and text
         * as they are.
         */
        public void setVisiblity(){
            abrNumGroup.setVisibility(View.GONE);
            reAlgoer.setVisibility(View.GONE);
        }
    }

    /**
     * Of the three callbacks, only onItemClicked is called by this adapter; each one receives a
     * row position.
     */
    public interface OnItemClickListener {

        void onItemClicked(View view, ECGData data, int position);
        void onDetecBtnClick(int position);
        void onWearMethodTvClick(int position);
    }

}
