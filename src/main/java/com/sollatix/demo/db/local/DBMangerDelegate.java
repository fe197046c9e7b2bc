/*
 * Front for the local ECG tables. It pairs a manager for minute-level segment rows with one for
 * second-level section rows and keeps segment statistics in step as sections arrive. The main path
 * is appendOneMinuteSectionData: it makes sure the segment row exists, inserts the section linked
 * to it, then recomputes the segment's average heart rate, abnormal count and stop position and
 * writes them back. Other methods look up segments by user and device, set finish status or the
 * read pointer, and list segments whose status is not 3.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;

import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.log.Logger;

import java.util.List;

/**
 * @Describe ECG数据本地数据库管理类
 */

public final class DBMangerDelegate {
    private static final String TAG = "DBMangerDelegate";

    /**
     * The two managers are static but are assigned here, when the holder class first creates the
     * instance, so every instance method sees them set.
     */
    private DBMangerDelegate() {
        segmentmanger = LocalECGSegmentDataSQLManger.getInstance();
        sectionManger = LocalECGSectionDataSQLManger.getInstance();
    }

    private static LocalECGSectionDataSQLManger sectionManger;
    private static LocalECGSegmentDataSQLManger segmentmanger;

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization runs
     * only once, so a single instance is created lazily even with concurrent callers.
     */
    private static final class Factory {
        private static final DBMangerDelegate instance = new DBMangerDelegate();
    }

    public static DBMangerDelegate getInstance() {
        return Factory.instance;
    }

    /**
     * 根据主键更新Segment表中已经下载完整的实时数据在底层的地址
     *
     * @param _id            主键
     * @param updatedAddress 已更新的地址
     */
    public void updateSucceedReadPointerLocation(long _id, int updatedAddress) {
        ContentValues updateValue = new ContentValues();
        updateValue.put("updated_address", updatedAddress);
        // Only updated_address changes, on the row whose _id matches.
        segmentmanger.update(updateValue, "_id=?", new String[]{String.valueOf(_id)}, true);
    }

    /**
     * 查询指定条件下最近60个段数据
     */
    public List<ECGSegmentData> getLast60ECGSegmentData(long userId, String deviceSn) {
        return segmentmanger.queryLast60(userId, deviceSn);
    }

    /**
     * 查询指定条件最后一条数据
     */
    public ECGSegmentData getLastECGSegmentData(long userId, String deviceSn) {
        return segmentmanger.queryLast(userId, deviceSn);
    }

    /**
     * 查询指定条件最后一条没有下载完整的数据
     */
    public ECGSegmentData getLastDownloadingECGSegmentData(long userId, String deviceSn) {
        return segmentmanger.queryLastDownloading(userId, deviceSn);
    }

    /**
     * 添加一分钟的秒级数据，段数据不存在时先插入段数据表
     *
     * @param segmentData 分钟级的ECG数据大字段
     * @param sectionData 秒级ECG数据
     * @return segmentId
     */
    public long appendOneMinuteSectionData(ECGSegmentData segmentData, ECGSectionData sectionData) {
        Logger.d(TAG, "[ECG数据下载]appendOneMinuteSectionData() called with:.....");
        long _id;
        // When the segment row already exists, the object's own id is used. Otherwise the
        // generated id is written back, so later calls that take segmentData carry the new row's
        // id.
        if (segmentmanger.checkExist(segmentData)) {
            _id = segmentData.getId();
        } else {
            _id = segmentmanger.insert(segmentData, true);
            segmentData.setId(_id);
        }
        // 关联所属段数据的主键
        sectionData.setEmpId(_id);
        // The section is stored before the segment is recomputed, so the average built from stored
        // sections is read after this insert.
        sectionManger.insert(sectionData, true);
        appendOneMinuteToSegment(segmentData, sectionData);
        return _id;
    }


    /**
     * 将秒级数据合并到段数据并更新段数据表
     *
     * @param segmentData 段数据
     * @param sectionData 秒级数据
     */
    public void appendOneMinuteToSegment(ECGSegmentData segmentData, ECGSectionData sectionData) {
        // compatSegment changes segmentData in memory, and the values copied out below are the
        // ones it has just set.
        compatSegment(segmentData, sectionData);
        ContentValues addOneMinuteValues = new ContentValues();
        addOneMinuteValues.put("stop_address", segmentData.getStopAddress());
        addOneMinuteValues.put("updated_address", segmentData.getUpdatedAddress());
        addOneMinuteValues.put("stop_timestamp", segmentData.getStopTimestamp());
        addOneMinuteValues.put("abr_num", segmentData.getAbnormalCount());
        addOneMinuteValues.put("avg_bpm", segmentData.getAvgBpm());

        // Only the five recomputed columns are passed, so the other segment columns are not part
        // of this update.
        segmentmanger.update(segmentData, addOneMinuteValues, true);
        addOneMinuteValues.clear();
    }

    /**
     * 根据已存储的{@link ECGSectionData}计算段的平均心率
     *
     * @param target 段数据
     */
    public void caculateSegmentAvgBpm(ECGSegmentData target) {
        if (null == target) {
            return;
        }
        // Example: stored sections with 72, 0 and 75 beats give a sum of 147 and a count of 2, so
        // avgBpm is 73 after integer division. If no section has a positive count, the segment
        // keeps its current average.
        int avgBpm = 0, count = 0, sum = 0;
        List<ECGSectionData> dataList = LocalECGSectionDataSQLManger.getInstance().queryAllByLocalECGData(target);
        for (ECGSectionData section : dataList) {
            // Sections with zero or negative counts are left out of both the sum and the count.
            if (section.getHeartBeatNum() > 0) {
                sum += section.getHeartBeatNum();
                count++;
            }
        }
        avgBpm = count > 0 ? sum / count : target.getAvgBpm();
        target.setAvgBpm(avgBpm);
    }

    public void compatSegment(ECGSegmentData segmentData, ECGSectionData sectionData) {
        if (null != segmentData && null != sectionData) {
            caculateSegmentAvgBpm(segmentData);
            // The new section's abnormal count is added to the running total, while the stop
            // address and stop timestamp move to where this section starts.
            segmentData.setAbnormalCount(segmentData.getAbnormalCount() + sectionData.getAbnormalCount());
            segmentData.setStopAddress(sectionData.getStartAddress());
            segmentData.setStopTimestamp(sectionData.getStartTimestamp());
            segmentData.setUpdatedAddress(segmentData.getUpdatedAddress());
        }
    }

    /**
     * 更新Segment的完成状态及统计数据
     *
     * @param segmentData 段数据
     */
    @Deprecated
    public void updateSegmentDataFinishStatus(ECGSegmentData segmentData) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("segment_status", segmentData.getSegmentStatus());
        updateValues.put("completed_cause", segmentData.getCompletedCause());
        updateValues.put("stop_address", segmentData.getStopAddress());
        updateValues.put("stop_timestamp", segmentData.getStopTimestamp());
        // Unlike compatSegment, this recomputes the abnormal count from all stored sections
        // instead of adding a single section to the running total.
        int abnormalCount = 0, avgBpmCount = 0, avgBpmSum = 0;
        for (ECGSectionData section : LocalECGSectionDataSQLManger.getInstance().queryAllByLocalECGData(segmentData)) {
            if (section.getHeartBeatNum() > 0) {
                avgBpmSum += section.getHeartBeatNum();
                avgBpmCount++;
            }
            abnormalCount += section.getAbnormalCount();
        }
        updateValues.put("abr_num", abnormalCount);
        // When no section has beats, the segment's stored average is kept, which also avoids
        // dividing by zero.
        int finalAvgBpm = avgBpmCount == 0 ? segmentData.getAvgBpm() : (avgBpmSum / avgBpmCount);
        updateValues.put("avg_bpm", finalAvgBpm);
        //更新
        segmentmanger.update(segmentData, updateValues, true);
    }

    /**
     * 更新Segment的完成状态
     *
     * @param segmentData 段数据
     */
    public void updateSegmentDataFinishStatus2(ECGSegmentData segmentData) {
        if (null != segmentData) {
            ContentValues updateValues = new ContentValues();
            // Only these two columns are written, so the statistics set by
            // appendOneMinuteToSegment are left as they are.
            updateValues.put("segment_status", segmentData.getSegmentStatus());
            updateValues.put("completed_cause", segmentData.getCompletedCause());
            //更新
            segmentmanger.update(segmentData, updateValues, true);
            updateValues.clear();
            Logger.d(TAG, "[ECG数据下载]当前段数据[" + segmentData.getStartTimestamp() + "]下载完成,并且数据库更新完毕");
        }
    }

    /**
     * 已废弃，始终返回0
     */
    @Deprecated
    public long insertSegmentData(ECGSegmentData ecgSegmentData) {
        return 0L;
    }

    /**
     * 获取所有未上传的数据
     */
    public ECGSegmentData[] getAllNotUploadedData(long userId) {
        // Rows with a null segment_status are included as well, because != 3 on its own is not
        // true for NULL in SQL. Results come newest _id first.
        List<ECGSegmentData> notIdentifyDataList = segmentmanger.query("(segment_status!=3 or segment_status is null) and user_id=?"
                , new String[]{String.valueOf(userId)}, "_id desc", null);
        // A null list from the manager becomes a null array, while an empty list becomes an empty
        // array.
        if (null == notIdentifyDataList) {
            return null;
        }
        ECGSegmentData[] identifyDatas = new ECGSegmentData[notIdentifyDataList.size()];
        notIdentifyDataList.toArray(identifyDatas);
        return identifyDatas;
    }


    public boolean isExistSectionDataByTimestamp(int startTimestamp, int startAddress, long segmentDataId) {
        // All three values are bound as strings. The method returns true when at least one section
        // row matches the timestamp, the address and the parent segment id.
        List<ECGSectionData> data = sectionManger.query("start_timestamp=? and start_address=? and emp_id=?"
                , new String[]{String.valueOf(startTimestamp), String.valueOf(startAddress), String.valueOf(segmentDataId)}, null, null);
        return (!data.isEmpty());
    }


}
