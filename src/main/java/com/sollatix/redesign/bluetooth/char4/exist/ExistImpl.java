/*
 * Duplicate check for one minute of downloaded data. isExist finds stored section rows with the
 * same start timestamp and start address, newest first, and follows each one to its segment row
 * through the section's emp id. It accepts the first segment owned by this user id and device
 * serial. If that segment stops before the section starts, the minute is appended to the segment
 * so the two records agree. fileName ignores the address and returns the timestamp as text.
 */
package com.sollatix.redesign.bluetooth.char4.exist;

import com.sollatix.demo.db.local.DBMangerDelegate;
import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.log.Logger;

import java.util.List;

/**
 * 存在性校重（确保当前数据要么不存在，要么与之前的存储一样）
 */

public class ExistImpl implements Exist {

    private static final String TAG = "ExistImpl";
    private long mUserId;
    private String mSn;

    private ExistImpl(long mUserId, String mSn) {
        this.mUserId = mUserId;
        this.mSn = mSn;
    }


    public static Exist newInstance(long mUserId, String mSn) {
        return new ExistImpl(mUserId, mSn);
    }

    @Override
    public String fileName(int currentTimestamp, int currentAddress) {
        return String.valueOf(currentTimestamp);
    }

    @Override
    public boolean isExist(final int currentTimestamp, int currentAddress) {
        Logger.d(TAG,"开始校重查询:currentTimestamp = ["+ currentTimestamp + ",currentAddress = ["+currentAddress + "]");
        // Stays false unless a linked segment belongs to this user id and serial; a segment owned
        // by anyone else leaves it false, and the search moves on to the next, older section.
        final boolean[] result = {false};
        for (ECGSectionData sectionData : query(currentTimestamp, currentAddress)) {
            ECGSegmentData segmentData = queryLastRecord(sectionData);
            if(segmentData == null){
                continue;
            }
            result[0] = mUserId == segmentData.getUserId() && mSn.equals(segmentData.getDeviceSn());
            if(!result[0]){
                continue;
            }
            if(segmentData.getStopTimestamp() < sectionData.getStartTimestamp()){
                //segment 的结束时间早于 section 的开始时间，把这一分钟补进 segment
                Logger.w(TAG,"segment记录与section记录不同，现在同步。" + "segementStopTime = "+ segmentData.getStopTimestamp()
                        + ",sectionStartTime = "+ sectionData.getStartTimestamp());
                timeShift(segmentData, sectionData);
            }
            // Stops at the first owned segment, so older matching sections are never examined.
            break;
        }

        return  result[0];
    }


    private void timeShift(ECGSegmentData segmentData, ECGSectionData sectionData){
        DBMangerDelegate.getInstance().appendOneMinuteToSegment(segmentData, sectionData);
    }

    private List<ECGSectionData> query(final int currentTimestamp, int currentAddress) {
        String selection = "start_timestamp=? and start_address=?";
        String[] which = new String[]{String.valueOf(currentTimestamp), String.valueOf(currentAddress)};

        return LocalECGSectionDataSQLManger.getInstance().query(selection, which, "_id desc", null);
    }

    private ECGSegmentData queryLastRecord(final ECGSectionData sectionData){
        long id = sectionData.getEmpId();
        String selection = "_id=?";
        String[] which = new String[]{String.valueOf(id)};
        // The limit string "0,1" asks for at most one row; with the _id filter, that row is the
        // segment whose id equals the section's emp id.
        List<ECGSegmentData> segmentData = LocalECGSegmentDataSQLManger.getInstance().query(selection, which, "_id desc", "0,1");

        int segmentDataSize = segmentData.size();
        if(segmentDataSize > 0){
            return segmentData.get(0);
        }
        return null;
    }
}
