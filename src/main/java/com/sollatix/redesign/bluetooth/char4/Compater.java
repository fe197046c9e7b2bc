/*
 * Finds the end of the most recently uploaded data for the local user's bound device.
 * getUploadedDataTimeStamp checks the newest uploaded part segment first and falls back to the
 * newest segment with status 3. It returns 0 when neither exists or when no user or device is
 * bound. getUploadedDataTimeStampStr formats the value and turns 0 into a "no data" message.
 */
package com.sollatix.redesign.bluetooth.char4;

import android.content.Context;

import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.XUser;

import java.util.List;

/**
 * 处理相关数据的类
 */

public final class Compater {


    /**
     * Holds only static methods and is never instantiated.
     */
    private Compater() {

    }

    /**
     * 获取蓝牙最后同步的时间
     *
     * @param context
     * @return
     */
    public static String getUploadedDataTimeStampStr(Context context) {
        long uploadedDataTimeStamp = getUploadedDataTimeStamp(context);
        if (uploadedDataTimeStamp == 0) {
            return "未查到相关数据";
        }
        // Adds 60 to the stored end value before formatting it.
        return FFDateUtils.time_(uploadedDataTimeStamp + 60);
    }

    /**
     * 获取蓝牙最后同步的时间
     *
     * @param context
     * @return
     */
    public static long getUploadedDataTimeStamp(Context context) {

        User localUser = XUser.getLocalUser(context);
        if (localUser == null) {
            return 0;
        }
        BleDevice bleDevice = localUser.getBleDevice();
        if (bleDevice == null) {
            return 0;
        }

        long timeStamp = 0;


        // Takes the newest row by _id for this user and serial with isupload=1, limited to one row
        // by "0,1". The end time is stored as text and parsed, so a non-numeric value throws
        // NumberFormatException.
        List<ECGPartSegment> query = LocalECGPartSegmentSQLManager.getInstance().query("user_id=? and device_sn=? and isupload=1", new String[]{String.valueOf(localUser.getUserId())
                , bleDevice.getSn()}, "_id desc", "0,1");
        if (query.size() > 0) {
            ECGPartSegment ecgPartSegment = query.get(0);
            timeStamp = Long.parseLong(ecgPartSegment.getEndTime());
        } else {
            // Fallback when no uploaded part exists: uses the stop timestamp of the newest whole
            // segment with segment_status 3.
            List<ECGSegmentData> ecgSegmentDatas = LocalECGSegmentDataSQLManger.getInstance().query("user_id=? and device_sn=? and segment_status=3", new String[]{String.valueOf(localUser.getUserId())
                    , bleDevice.getSn()}, "_id desc", "0,1");
            if (ecgSegmentDatas.size() > 0) {
                ECGSegmentData ecgSegmentData = ecgSegmentDatas.get(0);
                timeStamp = ecgSegmentData.getStopTimestamp();
            }
        }
        return timeStamp;


    }
}
