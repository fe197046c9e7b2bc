/*
 * Runnable that logs the unbind for the captured user id and device serial and looks up the most
 * recent segment record still marked as downloading for them. It then closes that record through
 * the compat helper, using the unbind completion cause. Instances are built only through
 * newInstance and share no state.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.delegate.BleProcessHelperCompat;

/**
 * 取消记录并标志为下载结束（当用户主动解绑时使用）
 */

public class UnbindTask implements Runnable{

    private static final String TAG = "UnbindTask";
    private long userId;
    private String sn;

    private UnbindTask(long userId, String sn) {
        this.userId = userId;
        this.sn = sn;
    }

    public static UnbindTask newInstance(long userId,String sn){
        return new UnbindTask(userId, sn);
    }

    @Override
    public void run() {
        Logger.d(TAG, "用户主动解绑，标志最后一段数据为解绑分段，并标志下载完成，" +
                "userId = "+ userId +",sn = "+sn);
        ECGSegmentData dataForbidRecord = LocalECGSegmentDataSQLManger.getInstance().queryLastDownloading(userId, sn);
        // When no downloading segment exists for this user and device, nothing is finished and the
        // task ends after the log line.
        if(dataForbidRecord != null){
            BleProcessHelperCompat.finishSegmentRecord(dataForbidRecord, BLEProcessHelper.SEGMENT_COMPLETED_CAUSE_UNBIND);
        }
    }
}
