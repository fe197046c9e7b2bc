/*
 * Receives a device's firmware log over BLE, stores it in a per-device 4 KB file, then parses it
 * into 6-byte LogItem records and reports selected ones. A caller first invokes init with the
 * start address and record count. That fixes the address window and recreates the file. Each
 * addData packet is then written at its offset from the start address, and the packet that reaches
 * the window's end triggers downloadComplete. downloadComplete parses every record, sends error
 * types to the crash reporter and event records to the server, decides whether to ask the device
 * to clear its log, and switches the BLE link back to ECG history download.
 */
package com.sollatix.redesign.bluetooth.char4.log;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.LogClearCommand;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ndk.ECGUtils;

import org.greenrobot.eventbus.EventBus;

public class LogDownloader {

    public static final String TAG = "LogDownloader";

    /**
     * Single shared instance; volatile so the double-checked locking in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile LogDownloader instance;

    /**
     * Number of 6-byte records expected, set by init and used by parseLog as its loop bound.
     */
    private int mTotalCount;
    private int mBeginAddress;
    /**
     * Exclusive end of the address window: mBeginAddress + 6 × mTotalCount, e.g. 10 records from
     * address B end at B+60.
     */
    private int mEndAddress;
    private int mCompleteCount;

    private File mMappingFile;

    /**
     * True from init until downloadComplete; addData only completes a download while it is set, so
     * a later packet past the end does not trigger a second parse.
     */
    private boolean isDownloading = false;
    /**
     * Set by the event-submit callback when an upload succeeds; read and then reset by
     * checkToClearLog.
     */
    private boolean isSubmitSuccess = false;

    public static LogDownloader getInstance() {
        if (instance == null) {
            synchronized (LogDownloader.class) {
                if (instance == null) {
                    instance = new LogDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Formats event timestamps for the server request, using the device's default locale.
     */
    private SimpleDateFormat mSubmitEventRecordTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 确保内存映射的文件已经创建
     */
    private void ensureMappingFileValid() {
        RandomAccessFile randomAccessFile = null;
        try {
            String dirPath = getDirPath();
            BleDevice localDevice = XUser.getLocalDevice(AppContext.mAppContext);
            // The file is named after the device serial number, or defaultDevice when no device or
            // serial is stored, inside the directory from getDirPath.
            String sn = "defaultDevice";
            if (localDevice != null) {
                String localDeviceSn = localDevice.getSn();
                if (!TextUtils.isEmpty(localDeviceSn)) {
                    sn = localDeviceSn;
                }
            }
            String filePath = dirPath + sn;
            Logger.i(TAG, "[设备log]准备固件log的映射文件：" + filePath);
            mMappingFile = new File(filePath);
            // Any earlier file is removed so records from a previous download cannot mix into this
            // one.
            if (mMappingFile.exists() && mMappingFile.isFile()) {
                // 删除已经存在的log数据文件
                Logger.i(TAG, "[设备log]文件已存在，删除" + filePath);
                mMappingFile.delete();
            }
            File parent = mMappingFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (parent.exists()) {
                // If the file cannot be created, the method returns without sizing it.
                if (!mMappingFile.createNewFile()) {
                    return;
                }
                randomAccessFile = new RandomAccessFile(filePath, "rw");
                // Sized to 4096 bytes, which holds the largest allowed download: 680 records × 6
                // bytes = 4080 bytes.
                long length = 4 * 1024;
                // Log数据总量是 4k
                randomAccessFile.setLength(length);
                Logger.i(TAG, "[设备log]已创建新的映射文件：" + filePath);
            }
        } catch (IOException e) {
            Logger.e(TAG, "[设备log]ensureMappingFileValid()发生异常", e);
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                    Logger.e(TAG, "[设备log]ensureMappingFileValid()发生异常 e2", e2);
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加数据到缓存里
     *
     * @param data 源数据（未去除BLE协议头的数据）
     */
    public void addData(byte[] data) {
        // Packets arriving before init has created the file are dropped.
        if (!isMappingFileValid()) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            byte[] addressBytes = BLEProcessHelper.captureAddress(data);
            // 解析4字节地址
            int address = ECGUtils.reverseByteToInt(addressBytes);
            int index = address - mBeginAddress;
            // Only the start address is checked against the window; a body that starts inside it
            // is written whole.
            if (index < 0 || index >= mEndAddress - mBeginAddress) {
                Logger.e(TAG, "[设备log]addData发生错误：address=" + address +
                        ", mBeginAddress=" + mBeginAddress + ", mEndAddress=" + mEndAddress + ", index不合法：" + index);
                return;
            }
            byte[] body = BLEProcessHelper.captureBody(data);
            randomAccessFile = new RandomAccessFile(mMappingFile, "rw");
            randomAccessFile.seek(index);
            randomAccessFile.write(body);

            Logger.v(TAG, "[设备log]addData address=" + address + " , data.length=" + body.length + " ,mEndAddress=" + mEndAddress);
            // The packet whose body reaches or passes mEndAddress ends the download, e.g. with end
            // B+60 a 6-byte body at B+54 reaches exactly 60.
            if (address + body.length >= mEndAddress) {
                if (isDownloading) {
                    downloadComplete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "[设备log]addData发生异常", e);
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();

                } catch (Exception e2) {
                    Logger.e(TAG, "[设备log]addData发生异常,e2", e2);
                }
            }
        }
    }


    /**
     * 初始化bin文件下载数据的辅助类
     *
     * @param beginAddress 开始的地址
     * @param logCount     log的总条数
     */
    public void init(int beginAddress, int logCount) {
        // Rejects start addresses below the connected device's log area and counts outside 1..680,
        // so that count × 6 bytes fits in the 4 KB file; both cases throw RuntimeException to the
        // caller.
        if (beginAddress < XUser.getLocalDevice(AppContext.mAppContext).getLogAreaStartAddress()) {
            throw new RuntimeException("[设备log]LogDownload初始化报错：beginAddress值不合法，beginAddress=" + beginAddress);
        }
        if (logCount <= 0
                || logCount > 680) {
            throw new RuntimeException("[设备log]LogDownload初始化报错：logCount值需要大于0并且小于680，当前logCount=" + logCount);
        }
        // The flag and window are set before the file is recreated, so all state addData needs is
        // in place once this returns.
        isDownloading = true;
        this.mBeginAddress = beginAddress;
        this.mEndAddress = beginAddress + logCount * 6;
        this.mTotalCount = logCount;
        Logger.d(TAG, "[设备log]Log下载器初始化init(),mBeginAddress=" + mBeginAddress + " ,logCount="
                + logCount + " ,mEndAddress=" + mEndAddress);
        ensureMappingFileValid();
    }


    /**
     * 完成设备log的下载
     */
    public void downloadComplete() {
        // Clears the flag first, then parses and reports, and only afterwards hands the BLE link
        // back to ECG history download.
        isDownloading = false;
        parseLog();
        restoreHistoryDataDownload();
    }

    /**
     * 开始解析log数据，并按需要上报
     */
    public void parseLog() {
        Logger.v(TAG, "[设备log]开始解析固件log数据");
        if (!isMappingFileValid()) {
            return;
        }
        if (mTotalCount <= 0) {
            Logger.e(TAG, "[设备log]parseLog()解析log数据发生错误：mTotalCount=" + mTotalCount);
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(mMappingFile, "r");
            int logLen = 6;
            byte[] data = new byte[logLen];
            int report = 0;
            // Record i sits at file offset i × 6, mirroring how addData placed it by address.
            for (int i = 0; i < mTotalCount; i++) {
                int index = i * logLen;
                randomAccessFile.seek(index);
                randomAccessFile.read(data, 0, logLen);

                Logger.v(TAG, "[设备log]读取log，index=" + index + " 数据=" + StringUtils.byteToString(data));
                LogItem logItem = new LogItem(data);

                // Both checks run for every record, but each record adds at most one to report.
                boolean reported = buglyReportIfNeed(logItem);
                boolean eventSubmited = submitEventRecordIfNeed(logItem);

                if (reported || eventSubmited) {
                    report++;
                }
            }
            randomAccessFile.close();
            // With nothing reported, the device log is cleared right away only when it holds more
            // than 300 records, e.g. 320 boot records are cleared and 200 are kept. Otherwise the
            // clear decision runs three seconds later on the main thread, by which time
            // isSubmitSuccess reflects any upload that has already answered.
            if (report == 0) {
                if (mTotalCount > 300) {
                    clearLog();
                }
            } else {
                Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                checkToClearLog();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "[设备log]parseLog() catch excpeion", e);
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                    Logger.e(TAG, "[设备log]parseLog()发生异常,e2", e2);
                }
            }
        }
    }

    private void checkToClearLog() {
        // Clears the device log if the network check passes or an event upload succeeded;
        // otherwise the records stay on the device. The flag is reset either way, so the next
        // parse starts from false.
        if (NetworkUtil.isNetworkAvailable(AppContext.mAppContext, "ecg-service.example") || isSubmitSuccess) {
            clearLog();
        } else {
            Logger.d(TAG, "[设备log][设备事件记录]网络可能有问题，设备log不清除");
        }
        isSubmitSuccess = false;
    }

    /**
     * 按需要提交异常设备事件log
     */
    private boolean buglyReportIfNeed(LogItem item) {
        // Types 3, 4 and 5 are posted to the crash reporter with the account info prefixed, and
        // type 3 is also sent to the server through reportADCError; only these three types return
        // true.
        if (item.getType() == LogItem.LOG_TYPE_ADC_ERROR
                || item.getType() == LogItem.LOG_TYPE_RTC_TIME_ERROR
                || item.getType() == LogItem.LOG_TYPE_SHUTDOWN_ERROR) {
            String crashMessage = "设备LOG:"
                    + "类型=" + item.getType()
                    + " ,参数=" + item.getParam()
                    + " ,时间=" + item.getTimestamp();
            if (item.getType() == LogItem.LOG_TYPE_ADC_ERROR) {
                // 采样率错误的log，单独上报
                RetrofitManger.reportADCError(item);
            }
            CrashReport.postCatchedException(new Throwable(BLEProcessHelper.getAccountInfo() + crashMessage));
            Logger.e(TAG, "[设备log]上报异常的设备log：" + crashMessage);
            return true;
        } else {
            Logger.d(TAG, "[设备log]" + LogItem.getTypeString(item.getType()) + "类型的log不需要上报");
        }
        return false;
    }


    /**
     * 按需要提交设备事件记录
     */
    private boolean submitEventRecordIfNeed(LogItem item) {
        if (item.getType() == LogItem.LOG_TYPE_EVENT_RECORD) {
            // The device time is in seconds; multiplying by 1000L makes the product a long, since
            // e.g. 1,700,000,000 × 1000 would overflow int.
            long timeMillis = item.getTimestamp() * 1000L;
            String submitTime = mSubmitEventRecordTimeFormatter.format(new Date(timeMillis));
            final Map<String, String> map = generateSubmitEventParams(submitTime);
            final String msg = "设备LOG:"
                    + "类型=" + item.getType()
                    + " ,参数=" + item.getParam()
                    + " ,时间=" + submitTime;
            Logger.d(TAG, "[设备log][设备事件记录]开始上报事件记录：" + msg);
            RetrofitManger.submitEvent(map, new HttpResObserver<Object>() {
                @Override
                public void onRequestResult(Object result) {
                    Logger.d(LogDownloader.TAG, "[设备log][设备事件记录]上报事件记录：" + msg + ", 成功");
                    isSubmitSuccess = true;
                }
            });
            // Returns true as soon as the request is sent, before its result is known; success is
            // recorded asynchronously in isSubmitSuccess.
            return true;
        }
        return false;
    }

    /**
     * Builds the form fields for the event-record request; only the time varies per record.
     */
    private Map<String, String> generateSubmitEventParams(String time) {
        Map<String, String> params = new HashMap<>();
        params.put("en.poseId", "8");
        params.put("symIds", "9");
        params.put("en.eventDesc", "设备记录事件");
        params.put("en.eventTime", time);
        return params;
    }

    /**
     * 判断 映射文件 是否合法
     */
    private boolean isMappingFileValid() {
        // Requires mMappingFile to have been assigned by ensureMappingFileValid and to be an
        // existing regular file.
        if (mMappingFile == null) {
            Logger.e(TAG, "[设备log]mMappingFile == null");
            return false;
        }
        if (!mMappingFile.exists()) {
            Logger.e(TAG, "[设备log]parseLog()解析log数据发生错误：mMappingFile文件：" + mMappingFile.getAbsolutePath() + "不存在");
            return false;
        }
        if (!mMappingFile.isFile()) {
            Logger.e(TAG, "[设备log]parseLog()解析log数据发生错误：mMappingFile文件：" + mMappingFile.getAbsolutePath() + "不是一个文件，可能是个目录");
            return false;
        }
        return true;
    }

    /**
     * 清除设备log
     */
    private void clearLog() {
        Logger.d(TAG, "[设备log][设备事件记录]clearLog");
        // Sends the clear command to the device through BluetoothStewarder.
        BluetoothStewarder.excuteCommand(new LogClearCommand());
    }


    /**
     * 恢复 心电数据历史记录下载模式
     */
    private void restoreHistoryDataDownload() {
        Logger.i(TAG, "[设备log][ECG数据下载]设备log处理完毕（下载，解析，上报，清除等），恢复历史数据下载模式");
        // 恢复ECG历史数据下载模式
        BLEDownloadCompat.getInstance().startDownloadMode(false);
        EventBus.getDefault().post(new ConsumEvent(ConsumEvent.TYPE_POINTER_QUERY, false, -1));
    }

    /**
     * Builds APP_DIR + phone number + separator + device_logs + separator; without a stored user
     * or phone number the path is APP_DIR + device_logs + separator.
     */
    public String getDirPath() {
        StringBuffer dirBuffer = new StringBuffer();
        dirBuffer.append(FileUtils.APP_DIR);
        User localUser = XUser.getLocalUser(AppContext.mAppContext);
        if (localUser != null) {
            String userTel = localUser.getUserTel();
            if (!TextUtils.isEmpty(userTel)) {
                dirBuffer.append(userTel);
                dirBuffer.append(Logger.DIR_SEP);
            }
        }
        return dirBuffer.append("device_logs").append(Logger.DIR_SEP).toString();
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
