/*
 * Uploads locally stored ECG part zips to the server one at a time through a single shared
 * instance. A scan reads the first pending part row and its parent segment row, wraps them in a
 * task and stores it as currentTask. It then posts message 0 on a private HandlerThread after the
 * current delay. When that message runs, the task goes to the upload executor. Each result comes
 * back through uploadStatusCallback, which resets or grows the backoff and then either rescans or
 * reschedules. currentTask, delay and the error counters are shared and changed under lock, and
 * every outcome is broadcast as a boolean result.
 */
package com.sollatix.redesign.bluetooth.char4.partfun;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.ExecutorManager;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.obdero.extern.network.NetworkUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ECGPartDataUploadManager implements UploadManager<ECGPartDataUploadTask>, Handler.Callback {
    private static final String TAG = "ECGPartDataUploadM";
    /**
     * Guards currentTask, delay and the error counters across the scan, the result callback,
     * reStart and isEmpty.
     */
    private final Object lock = new Object();
    /**
     * The only task in flight; while it is non-null, scans return early, so at most one part
     * uploads at a time.
     */
    private ECGPartDataUploadTask currentTask = null;
    private boolean isPause = false;
    /**
     * Milliseconds to wait before message 0 fires; it is 0 after a success and grows on repeated
     * failures.
     */
    private long delay = 0;
    private int errorTimes = 0;
    private int errorCode = 0;
    /**
     * Makes sure the server error report goes out once per run of failures; zeroInit clears it.
     */
    private boolean uploadErrorReported = false;

    /**
     * Receives each task's outcome and decides the next step from the code, storing that code for
     * isDoctorAnalysing and isDeviceUnbind.
     */
    private final UploadCallback<ECGPartDataUploadTask> uploadStatusCallback = (task, code, msg) -> {
        Logger.d(TAG, "[ECG数据上传]" + task.getZip() + " ,code = " + code + ",msg = " + msg + ",errorTimes = " + errorTimes);
        synchronized (lock) {
            errorCode = code;
            switch (code) {
                case UploadCallback.CODE_FAILE://上传失败:增加延迟
                case UploadCallback.CODE_ANALYSING://服务器返回目前正有医生分析数据，稍后再传。

                    delay = calculateErrorDelay(task);

                    broadcastUploadResult(false);

                    // Clearing currentTask and posting a bare message means that, after the delay,
                    // handleMessage finds no task and rescans, so the same pending part is picked
                    // up again.
                    excuteTask(null);
                    break;
                case UploadCallback.CODE_SUCCESS://上传成功：执行下次上传
                    // Resets the backoff and clears currentTask before rescanning; otherwise the
                    // scan would see a task in flight and stop.
                    zeroInit();

                    broadcastUploadResult(true);

                    scanLocalRecordToUpload();
                    break;
                case UploadCallback.CODE_NOFILE://压缩包无需上传:继续扫描下一条
                    zeroInit();

                    scanLocalRecordToUpload();
                    break;
                case UploadCallback.CODE_UNBINDED://设备已解绑
                    delay = calculateErrorDelay(task);

                    broadcastUploadResult(false);

                    // After more than 10 consecutive errors the peripheral is disconnected and
                    // nothing is rescheduled, so currentTask keeps this task and later scans skip
                    // until reStart runs it again.
                    if (needNotifyUploadError()) {
                        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
                    } else {
                        excuteTask(null);
                    }

                    break;
            }
        }
    };

    private final ExecutorService uploadThreadPool = ExecutorManager.getUploadExecutorService();
    private final Handler handler;

    private static final class Factory {
        private static final ECGPartDataUploadManager instance = new ECGPartDataUploadManager();
    }

    private ECGPartDataUploadManager() {
        // A dedicated looper thread, so delayed retries and scan starts run in order, off the
        // caller's thread.
        HandlerThread thread = new HandlerThread("ECGPartDataUpload_HandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    public static ECGPartDataUploadManager getInstance() {
        return Factory.instance;
    }

    @Override
    public void scanLocalRecordToUpload() {
        // Monitor mode never uploads.
        if (AppMode.isMonitorMode()) return;
        if (!NetworkUtil.isNetworkConnected(AppContext.mAppContext)) {
            Logger.e(TAG, "[ECG数据上传]网络未连接，停止上传流程...");
            broadcastUploadResult(false);
            return;
        }
        synchronized (lock) {
            // Message 0 is the only message used; a pending one means a retry is still waiting out
            // its delay and will rescan itself.
            if (handler.hasMessages(0)) {
                Logger.e(TAG, "[ECG数据上传]存在定时上传任务...");
                return;
            }
            if (currentTask != null) {
                Logger.w(TAG, "[ECG数据上传]" + currentTask.getZip() + "正在上传,请等待...");
                return;
            }
            //清空待执行的消息
            clearTask();

            //获取没上传的压缩包
            List<ECGPartSegment> ecgPartSegmentsList = LocalECGPartSegmentSQLManager.getInstance().getECGPartSegment("0,1");
            Logger.d(TAG, "[ECG数据上传]scanLocalRecordToUpload() called with getECGPartSegment() invoked result:size = " + ecgPartSegmentsList.size());
            // Only the first returned part row is handled per scan; the next one is reached by the
            // rescan after this part's result.
            if (ecgPartSegmentsList.size() > 0) {
                ECGPartSegment ecgPartSegment = ecgPartSegmentsList.get(0);
                ECGSegmentData ecgSegmentDataById = getECGSegmentDataById(ecgPartSegment.getEmpId());
                if (null != ecgSegmentDataById) {
                    String part_segment_start_time = ecgPartSegment.getStartTime();
                    String total_segment_start_time = ecgSegmentDataById.getPrePartStartTime();

                    // If the segment's previous-part start time is earlier than this part's start,
                    // the segment row is taken to lag behind the parts, so the scan stops until
                    // something calls it again; both strings must parse as longs.
                    if ((!TextUtils.isEmpty(total_segment_start_time)) && (!TextUtils.isEmpty(part_segment_start_time)) && (Long.parseLong(total_segment_start_time) < Long.parseLong(part_segment_start_time))) {
                        Logger.w(TAG, "[ECG数据上传]出现总表开始时间[" + total_segment_start_time + "]比part表开始时间["
                                + part_segment_start_time + "]小，有可能是总表未能更新，慢了part表一步。这次的part压缩包不应该再上传了，暂停流程。等待被唤醒！！");
                        return;
                    }
                    submit(ecgSegmentDataById, ecgPartSegment);
                } else {
                    // The segment row is missing. Rescanning now would pick the same part again,
                    // so stop here and wait for an outside call to scan again.
                    return;
                }
            }
        }
    }

    private ECGSegmentData getECGSegmentDataById(long empId) {
        List<ECGSegmentData> ecgSegmentDataList = LocalECGSegmentDataSQLManger.getInstance().query("_id=?", new String[]{String.valueOf(empId)}, "_id desc", "0,1");
        if (ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        Logger.w(TAG, "[ECG数据上传]getECGSegmentDataById()根据分片记录的外键 [" + empId + "] 未查询到当前段记录信息.");
        // Besides logging, a missing parent row is reported as a caught exception with the account
        // info.
        CrashReport.postCatchedException(new Exception(BLEProcessHelper.getAccountInfo() + " 根据分片记录的外键 [" + empId + "] 未查询到当前段记录信息."));
        return null;
    }

    private void submit(ECGSegmentData ecgSegmentData, ECGPartSegment ecgPartSegment) {
        submit(new ECGPartDataUploadTask(ecgSegmentData, ecgPartSegment, uploadStatusCallback));
    }

    //执行上传操作
    public synchronized void excuteTask() {
        scanLocalRecordToUpload();
    }


    @Override
    public void submit(ECGPartDataUploadTask task) {
        if (uploadThreadPool.isShutdown()) {
            Logger.w(TAG, "[ECG数据上传]submit: " + "priorityUploadThreadPool 线程池已关闭.");
        } else {
            // A null task falls back to a fresh scan instead of queuing nothing.
            if (task == null) {
                Logger.e(TAG, "[ECG数据上传]submit: " + "当前要添加的任务为空,重新扫描添加任务");
                scanLocalRecordToUpload();
            } else {
                excuteTask(task);
            }
        }
    }

    @Override
    public void excuteTask(ECGPartDataUploadTask task) {
        currentTask = task;
        // While paused, the task is still recorded as current, so reStart can schedule it later.
        if (!isPause) {
            handler.sendEmptyMessageDelayed(0, delay);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Drops any duplicate message 0 so one firing starts at most one upload or scan.
        handler.removeMessages(0);

        if (currentTask != null) {
            Logger.d(TAG, "[ECG数据上传]" + BLEProcessHelper.getAccountInfo() + "----->" + currentTask.getZip() + " 开始执行上传任务.");
            uploadThreadPool.execute(currentTask);
        } else {
            scanLocalRecordToUpload();
        }

        return true;
    }

    @Override
    public void clearTask() {
        // Removes every pending callback and message, so a scheduled retry is cancelled.
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(0);
    }

    @Override
    public void pause() {
        // Only stops new scheduling; a message already queued still fires.
        isPause = true;
    }

    @Override
    public void reStart() {
        isPause = false;
        synchronized (lock) {
            if (currentTask == null) {
                scanLocalRecordToUpload();
            } else {
                excuteTask(currentTask);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (lock) {
            // Empty only when nothing is in flight and the pending-part query returns no rows.
            return currentTask == null && LocalECGPartSegmentSQLManager.getInstance().getECGPartSegment("0,1").size() == 0;
        }
    }

    public void zeroInit() {
        currentTask = null;
        errorTimes = 0;
        delay = 0;
        uploadErrorReported = false;
    }

    /**
     * The first 10 errors wait 10 s each; from the 11th, the wait is (errorTimes − 10) × 10 s,
     * e.g. 13 errors → 30 000 ms, capped at 300 000 ms from the 40th error on.
     */
    private long calculateErrorDelay(ECGPartDataUploadTask task) {
        errorTimes++;
        if (errorTimes <= 10) {
            return 10 * 1000L;
        }
        //超过10次上传都错误，就要上报服务端:
        if (!uploadErrorReported) {
            // Set before reporting so that the 12th and later errors do not report again.
            uploadErrorReported = true;
            String zip = BLEProcessHelper.getAccountInfo() + "," + task.getZip();
            RetrofitManger.reportDataUploadError(1, "数据上传时服务器返回异常:" + zip);
        }
        long errorDelay = (errorTimes - 10) * 10 * 1000L;
        if (errorDelay > 5 * 60 * 1000L) {
            return 5 * 60 * 1000L;
        }
        return errorDelay;
    }

    /**
     * 发送广播
     */
    private void broadcastUploadResult(boolean result) {
        Intent intent = new Intent("com.sollatix.ECGDATA_UPLOAD_RESULT");
        intent.putExtra("com.sollatix.ECGDATA_UPLOAD_RESULT", result);
        AppContext.mAppContext.sendBroadcast(intent);
    }

    public boolean needNotifyUploadError() {
        return errorTimes > 10;
    }

    public boolean isDoctorAnalysing() {
        return errorCode == 3;
    }

    public boolean isDeviceUnbind() {
        return errorCode == 4;
    }
}
