/*
 * Creates and closes ECG segment records and section records, decides when downloaded data starts
 * a new segment, and stores analysis results. newInstance makes a segment with equal start and
 * stop values. isNewSegmentData compares each next data unit against that segment's stop timestamp
 * and address, and finishSegmentRecord marks the segment done and calls wakeUpAnalyzedThread.
 * updateAnalyzedResult writes each analyzed section and rolls its counts into the owning segment.
 */
package com.sollatix.redesign.bluetooth.char4.delegate;

import android.content.ContentValues;

import com.sollatix.demo.db.local.DBMangerDelegate;
import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.download.DownloadCacheHelper;
import com.sollatix.redesign.bluetooth.char4.download.DownloadManager;

import java.util.List;

public class BleProcessHelperCompat {

    private static final String TAG = "BleProcessHelperCompat";

    private BleProcessHelperCompat() {

    }

    /**
     * Start and stop addresses and timestamps are set equal, so the segment spans nothing until
     * its stop values move. Status 0 marks it unfinished, and the record is saved before it is
     * returned. The zip name joins serial and start timestamp, e.g. serial A1 at 1000 gives
     * A1-1000.zip.
     */
    public static ECGSegmentData newInstance(long userId, int createTimestamp, int startAddress, String deviceSn) {
        ECGSegmentData segmentData = new ECGSegmentData();
        segmentData.setUserId(userId);
        segmentData.setStartAddress(startAddress);
        segmentData.setStopAddress(startAddress);
        segmentData.setStartTimestamp(createTimestamp);
        segmentData.setStopTimestamp(createTimestamp);
        //创建数据段最初时间戳 = 第一个数据单位时间戳
        segmentData.setCreateTime(createTimestamp);
        segmentData.setDeviceSn(deviceSn);
        segmentData.setPeripheralOriginDir(FileUtils.getEcgdataPeripheralOriginalDir(deviceSn, String.valueOf(createTimestamp)));
        segmentData.setSegmentStatus(0);
        segmentData.setCacheOriginDir(FileUtils.getEcgdataCacheOriginalDir(deviceSn, "" + createTimestamp));
        segmentData.setCacheZipFilePath(FileUtils.getEcgdataCacheZipFilePath(segmentData.getDeviceSn(), segmentData.getDeviceSn() + "-" + segmentData.getStartTimestamp() + ".zip").getAbsolutePath());
        BLEProcessHelper.saveSegmentOtherVersion(segmentData);
        return segmentData;
    }

    /**
     * Status 1 is stored before the analysis thread is woken, so that thread can find the segment
     * already finished in the database.
     */
    public static void finishSegmentRecord(ECGSegmentData lastDownloadingSegmentData,int completeCause) {

       Logger.d(TAG,"[ECG数据下载]当前段数据下载完成: [" + lastDownloadingSegmentData.getPeripheralOriginDir() + "],completeCause = " + completeCause);
       lastDownloadingSegmentData.setCompletedCause(completeCause);
       lastDownloadingSegmentData.setSegmentStatus(1);
       DBMangerDelegate.getInstance().updateSegmentDataFinishStatus2(lastDownloadingSegmentData);
       DownloadManager.getInstance().wakeUpAnalyzedThread();
    }

    /**
     * Sets only the start timestamp and address; the overload taking a long user id and a serial
     * builds a segment instead.
     */
    public static ECGSectionData newInstance(int createTimestamp, int address) {
        ECGSectionData ecgSectionData = new ECGSectionData();
        ecgSectionData.setStartTimestamp(createTimestamp);
        ecgSectionData.setStartAddress(address);
        return ecgSectionData;
    }

    // 9: 设备数据已满, 1: 设备关机, 3: 跨天, 0: 仍属当前数据段
    public static int isNewSegmentData(ECGSegmentData lastDownloadingSegmentData, int nextCreateTimestamp, int nextAddress) {
        // The turn-off check runs first, so a gap that is both a turn-off and a day change reports
        // a turn-off cause. A full device only changes which turn-off cause is returned. Both
        // checks use the segment's stop values, not its start.
        if(BLEProcessHelper.isPeripheralTurnOff(lastDownloadingSegmentData.getStopTimestamp(), nextCreateTimestamp, lastDownloadingSegmentData.getStopAddress(), nextAddress)){

            if(DownloadCacheHelper.getInstance().isDeviceDataFull()) {
                return BLEProcessHelper.SEGMENT_COMPLETED_CAUSE_TURNOFF_FULL_DATA;
            }

            return BLEProcessHelper.SEGMENT_COMPLETED_CAUSE_TURNOFF;
        } else if(BLEProcessHelper.isAcrossDay(lastDownloadingSegmentData.getStopTimestamp(),nextCreateTimestamp)){
            return BLEProcessHelper.SEGMENT_COMPLETED_CAUSE_MIDNIGHT;
        } else {
            return BLEProcessHelper.SEGMENT_COMPLETED_NO;
        }

    }

    /**
     * The section row is stored first, so the segment's average counts this section; the segment
     * update's failure is only logged. The return value reflects only the section update.
     */
    public static boolean updateAnalyzedResult(ECGSegmentData currentSegmentDataToAnalyze, ECGSectionData ecgDataFile) {
        ContentValues values = new ContentValues();
        values.put("heart_beat_num",Integer.valueOf(ecgDataFile.getHeartBeatNum()));
        values.put("noiseRate",Integer.valueOf(ecgDataFile.getNoiseRate()));
        values.put("dataNumber",Integer.valueOf(ecgDataFile.getDataNumber()));
        values.put("abr_num",Integer.valueOf(ecgDataFile.getAbnormalCount()));
        values.put("hasAnalyzed",Integer.valueOf(ecgDataFile.getHasAnalyzed()));
        long effectCount1 = LocalECGSectionDataSQLManger.getInstance().update(ecgDataFile, values, true);
        // The same ContentValues is reused, so it is cleared to keep the section's columns out of
        // the segment update.
        values.clear();
        // compatSegment recomputes the segment average from the database and adds this section's
        // abnormal count to the segment total, so calling this twice for one section counts its
        // abnormal count twice.
        compatSegment(currentSegmentDataToAnalyze, ecgDataFile);
        values.put("abr_num",Integer.valueOf(currentSegmentDataToAnalyze.getAbnormalCount()));
        values.put("avg_bpm",Integer.valueOf(currentSegmentDataToAnalyze.getAvgBpm()));
        long effectCount = LocalECGSegmentDataSQLManger.getInstance().update(currentSegmentDataToAnalyze, values, true);
        if(effectCount < 0) {
            Logger.e(TAG,"数据段[" + currentSegmentDataToAnalyze.getStartTimestamp() + "]追加一分钟信息保存数据库失败");
        }
        values.clear();
        // Checked only after the segment update has run, so a failed section write still leaves
        // the segment updated; a count of 0 counts as success.
        if(effectCount1 < 0) {
            Logger.e(TAG,"一分钟数据[" + ecgDataFile.getStartTimestamp() + "]保存分析结果到数据库失败");
            return false;
        }
        return true;
    }

    /**
     * Averages heart_beat_num over the segment's sections stored with hasAnalyzed 1 and a positive
     * count, using integer division: 72, 0 and 75 give 147 / 2 = 73. With no such section the old
     * average is kept. A section saved with another hasAnalyzed value is left out.
     */
    private static void caculateSegmentAvgBpm(ECGSegmentData ecgSegmentData) {
        if(ecgSegmentData == null) return;
        LocalECGSectionDataSQLManger instance = LocalECGSectionDataSQLManger.getInstance();
        List<ECGSectionData> ecgSectionDatas = instance.query("emp_id=? and hasAnalyzed=?"
                , new String[]{String.valueOf(ecgSegmentData.getId()), String.valueOf(1)}, "_id asc",null);
        int BPMSum = 0;
        int count = 0;
        for (ECGSectionData sectionData : ecgSectionDatas) {
            int heartBeatNum = sectionData.getHeartBeatNum();
            if(heartBeatNum > 0) {
                BPMSum += heartBeatNum;
                count++;
            }
        }
        int avgBpm = count > 0 ? BPMSum / count : ecgSegmentData.getAvgBpm();
        ecgSegmentData.setAvgBpm(avgBpm);
    }

    /**
     * If either argument is null nothing changes, and the caller still writes the segment's
     * current values.
     */
    private static void compatSegment(ECGSegmentData currentSegmentDataToAnalyze, ECGSectionData ecgDataFile) {
        if(currentSegmentDataToAnalyze != null && ecgDataFile != null) {
            caculateSegmentAvgBpm(currentSegmentDataToAnalyze);
            int abnormalCount = ecgDataFile.getAbnormalCount() + currentSegmentDataToAnalyze.getAbnormalCount();
            currentSegmentDataToAnalyze.setAbnormalCount(abnormalCount);
        }
    }
}
