/*
 * Estimates how much un-uploaded data is waiting, returning the total once it reaches MAX_COUNT
 * (60) and -1 otherwise. It first sums the stored part segments. If that sum is below 60, it adds
 * the files in the part/ folder of the local user's last downloading record for the bound device.
 */
package com.sollatix.redesign.watch;

import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;
import java.util.List;

/**
 * 未上传条数计算，达到MAX_COUNT时返回条数，否则返回-1
 */
public final class UnUploadHelper {
    private static final String TAG = "UnUploadHelper";
    private static final int MAX_COUNT = 60;

    public static int getCount() {
        int count = 0;
        List<ECGPartSegment> mUnUploadedList = LocalECGPartSegmentSQLManager.getInstance().getECGPartSegment(null);
        for (ECGPartSegment segment : mUnUploadedList) {
            if (!TextUtils.isEmpty(segment.getEndTime())
                    && !TextUtils.isEmpty(segment.getStartTime())) {
                // Integer division per segment: start 0 and end 150 give 150/60 + 1 = 3, while
                // start 600 and end 659 give 0 + 1 = 1. A non-numeric time makes parseInt throw
                // NumberFormatException.
                count += Math.round((Integer.parseInt(segment.getEndTime()) - Integer.parseInt(segment.getStartTime())) / 60 + 1);
            } else {
                Logger.w(TAG, "监听未上传文件个数警告:startTime = " + segment.getStartTime() + ",endTime = " + segment.getEndTime());
            }
        }

        if (count >= MAX_COUNT) {
            return count;
        }

        User user = XUser.getLocalUser(AppContext.mAppContext);
        if (user == null) {//本地没有缓存user
            return -1;
        }

        BleDevice device = user.getBleDevice();
        // Each -1 from here on means the segment total alone was under 60 and there is no cached
        // user, non-empty device Sn, downloading record or part folder to add to it.
        if (device == null || TextUtils.isEmpty(device.getSn())) return -1;

        ECGSegmentData record = LocalECGSegmentDataSQLManger.getInstance().queryLastDownloading(user.getUserId(), device.getSn());
        if (record == null) return -1;

        File partDir = new File(record.getPeripheralOriginDir(), "part/");
        if (!partDir.exists() || !partDir.isDirectory()) return -1;

        File[] list = partDir.listFiles(FileUtils.filter());
        if (list == null) {
            return -1;
        } else if (count + list.length >= MAX_COUNT) {
            return count + list.length;
        }

        return -1;
    }
}
