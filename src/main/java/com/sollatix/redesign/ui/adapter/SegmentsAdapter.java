/*
 * Binds ECG recording segments into list rows showing start time, duration, cache state, average
 * heart rate and device serial. The cache state comes from whether a zip for that device and start
 * timestamp exists locally. Network segments whose upload status is not 1 replace the cache state
 * with an uploading label.
 */
package com.sollatix.redesign.ui.adapter;

import android.content.Context;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SegmentsAdapter extends LuckyRecyleAdapter<ECGData,LuckyViewHolder> {
    /**
     * One formatter per adapter, reused for every row. The fixed China locale keeps the output
     * independent of the device locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    public SegmentsAdapter(Context context, List<ECGData> datas) {
        super(context, datas);
    }


    @Override
    public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
        return new LuckyViewHolder(itemView);
    }

    @Override
    public void convertBindViewHolder(LuckyViewHolder holder, int position) {
        ECGData data = mDatas.get(position);
        // Start timestamps are seconds. Multiplying by 1000L makes the product a long, so large
        // values cannot overflow before Date receives milliseconds.
        holder.setText(R.id.startDate, format.format(new Date(data.getStartTimestamp() * 1000L)));
        int duration = (int) data.getDuration();
        // ECGSegmentData durations get 60 seconds added, so such a segment never shows the
        // less-than-a-minute text. Example: a plain entry with duration 0 shows that text, while a
        // segment with duration 0 shows 60 seconds formatted.
        if (data instanceof ECGSegmentData) duration += 60;
        holder.setText(R.id.duration, duration > 0 ? FFDateUtils.secToTime(mContext,duration) : StringUtils.getString(R.string.less_one_minute));

        // Example: serial S and timestamp 1234 look for S-1234.zip in the cache location FileUtils
        // gives for serial S.
        File dataFile = FileUtils.getEcgdataCacheZipFilePath(data.getDeviceSn(), data.getDeviceSn() + "-" + data.getStartTimestamp() + ".zip");
        holder.setText(R.id.cacheState, StringUtils.getString(dataFile.exists() ? R.string.cached : R.string.no_cached));
        holder.setText(R.id.avgHeartbeatValue, String.valueOf(data.getAvgBpm()));
        holder.setText(R.id.deviceSn, data.getDeviceSn());
        if (data instanceof NetECGSegmentData) {
            // This runs after cacheState was set, so it overrides the cached or not-cached text.
            if (((NetECGSegmentData) data).getUploadstatus() != 1) {
                holder.setText(R.id.cacheState, StringUtils.getString(R.string.uploading));
            }
        }
    }

    @Override
    public int getItemChildLayoutId(int viewType) {
        return R.layout.design_segmentlist_item_layout;
    }

}
