/*
 * Static helpers used while ECG data is downloaded from the device over Bluetooth and analysed.
 * They map segment-completion codes to labels and use consecutive record timestamps to decide
 * whether a recording crossed midnight or the device was off. They split received packets into a
 * 4-byte address and a body, and post EventBus events that move or query the device read pointer.
 * Other helpers write per-minute analysis outputs, per-section JSON records and a platform/version
 * file into segment folders. The noise-minute counter used by ifNotifyNoise is mutable state kept
 * between calls.
 */
package com.sollatix.redesign.bluetooth.char4;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.UpdateReadPointerCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.jni.model.TotalBpmInfo2;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.EcgFileWriterImpl;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.throwables.TurnOffException;
import com.sollatix.redesign.watch.DataAnaliedWatcher;
import com.obdero.custom.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝牙交换数据过程中相关方法工具类
 */

public final class BLEProcessHelper {

    private static final String TAG = "BLEProcessHelper";

    /**
     * Renders seconds-based timestamps, after conversion to milliseconds, as readable text inside
     * the turn-off crash report.
     */
    private static final SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Reasons a segment was closed; getSegmentCompletedDescription maps each one to a label, and 0
     * means the segment is still downloading.
     */
    public final static int SEGMENT_COMPLETED_NO = 0;
    public final static int SEGMENT_COMPLETED_CAUSE_TURNOFF = 1;
    public final static int SEGMENT_COMPLETED_CAUSE_UNBIND = 2;
    public final static int SEGMENT_COMPLETED_CAUSE_MIDNIGHT = 3;
    public final static int SEGMENT_COMPLETED_CAUSE_USERDRIVE = 4;
    public final static int SEGMENT_COMPLETED_BDAC_UPGRADE = 5;
    public final static int SEGMENT_COMPLETED_BDAC_RECOVER_FAIL = 6;
    public final static int SEGMENT_COMPLETED_FILE_INVALID = 7;
    public final static int SEGMENT_COMPLETED_FILE_ALG_ERROR = 8;
    public final static int SEGMENT_COMPLETED_CAUSE_TURNOFF_FULL_DATA = 9;

    public static int writeDataFlag = 0;

    /**
     * Number of consecutive minutes whose noise rate was above 25, kept across calls to
     * ifNotifyNoise and reset to 0 by the first quieter minute.
     */
    private static int noiseContinueMinutes = 0;

    /**
     * Codes 4, 7, 8 and 9 return fixed Chinese text and the others return resource strings; 0 and
     * any unknown code fall through to the "downloading" label.
     */
    public static String getSegmentCompletedDescription(int completedCode){
        Logger.d(TAG,"getSegmentCompletedDescription() called with: code = [" + completedCode + "]");
        switch (completedCode){
            case SEGMENT_COMPLETED_CAUSE_MIDNIGHT:
                return StringUtils.getString(R.string.reason_across_day);
            case SEGMENT_COMPLETED_CAUSE_TURNOFF:
                return StringUtils.getString(R.string.reason_off);
            case SEGMENT_COMPLETED_CAUSE_USERDRIVE:
                return "立即上传";
            case SEGMENT_COMPLETED_CAUSE_UNBIND:
                return StringUtils.getString(R.string.reason_unbind);
            case SEGMENT_COMPLETED_BDAC_UPGRADE:
                return StringUtils.getString(R.string.reason_alg_upgrade);
            case SEGMENT_COMPLETED_BDAC_RECOVER_FAIL:
                return StringUtils.getString(R.string.reason_alg_recover_error);
            case SEGMENT_COMPLETED_FILE_INVALID:
                return "原始文件异常";
            case SEGMENT_COMPLETED_FILE_ALG_ERROR:
                return "文件分析出错";
            case SEGMENT_COMPLETED_CAUSE_TURNOFF_FULL_DATA:
                return "心电仪关机或内部存储满";
            case SEGMENT_COMPLETED_NO:
            default:
                return StringUtils.getString(R.string.reason_downloading);
        }
    }

    /**
     * Both arguments are Unix seconds; the long one is multiplied directly, and the int one is
     * widened with 1000L so the product cannot overflow int.
     */
    public static boolean isAcrossDay(long preTimestamp , int currenTtimestamp){
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.setTime(new Date(preTimestamp*1000));

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(currenTtimestamp* 1000L));

        boolean isNextYear = currentCalendar.get(Calendar.YEAR) > preCalendar.get(Calendar.YEAR);
        boolean isNextMonth = currentCalendar.get(Calendar.YEAR) == preCalendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) > preCalendar.get(Calendar.MONTH);
        // The day-of-month difference is taken on its own, whatever the month. Example: 23:50 on
        // the 5th followed by 00:10 on the 6th gives 6 - 5 = 1, so isNextDay is true.
        boolean isNextDay = (currentCalendar.get(Calendar.DAY_OF_MONTH) - preCalendar.get(Calendar.DAY_OF_MONTH)) >= 1;

        Logger.d(TAG,"[ECG数据下载]isAcrossDay() called with: preTimestamp = ["+ preTimestamp + "], " +
                "currenTtimestamp = [" + currenTtimestamp + "],isNextYear = "+ isNextYear + ",isNextMonth = "+ isNextMonth + ",isNextDay = " + isNextDay);

        // Same result as isNextYear || isNextMonth || isNextDay.
        return !isNextYear && !isNextMonth && !isNextDay ? false : true;
    }

    /**
     * Reads the gap in seconds between two consecutive record timestamps: the result is true when
     * the gap is over 70 or negative. Example: start 1000 and next 1075 give 75, so true; next
     * 1060 gives 60, so false. A gap of 50 or less, negative ones included, is also posted to
     * Bugly as a TurnOffException with the account tag, both times and both addresses; this report
     * does not change the result.
     */
    public static boolean isPeripheralTurnOff(long startTimestamp, int nextTimestamp, int startAdd, int nextAdd){
        long predicatedDiff = (nextTimestamp - startTimestamp) ;
        boolean isOverLimit = predicatedDiff > 70;
        boolean isNegative = predicatedDiff < 0;
        boolean userTurnOff = predicatedDiff <= 50 ;
        if (userTurnOff) {
            CrashReport.postCatchedException(new TurnOffException(getAccountInfo() + "时间戳异常，nextTimestamp = [" + nextTimestamp + "("+mShortDateFormat.format(new Date(nextTimestamp * 1000L))+")" +
                    "]," +
                    "startTimestamp = [" + startTimestamp + "("+mShortDateFormat.format(new Date(startTimestamp * 1000L))+")" +
                    "],nextTimestamp - startTimestamp = ["+ predicatedDiff +"],startAdd = [" + startAdd + "],nextAdd = [" + nextAdd + "]"));
        }
        if (isOverLimit || isNegative){
            Logger.d(TAG,"isPeripheralTurnOff() called with: startTimestamp = [" + startTimestamp + "], nextTimestamp = [" + nextTimestamp + "], startAdd = [" + startAdd + "], nextAdd = [" + nextAdd + "]");
        }
        return isOverLimit || isNegative;
    }

    /**
     * Builds a "[phone—serial—device version]" tag for crash and log text; the serial and version
     * are appended only when the user has a bound BleDevice.
     */
    public static String getAccountInfo(){
        User localUser = XUser.getLocalUser(AppContext.mAppContext);
        String accountInfo = null;
        if (localUser != null){
            accountInfo = "[" + localUser.getUserTel();
            BleDevice bleDevice = localUser.getBleDevice();
            if (bleDevice != null){
                accountInfo += "—" + bleDevice.getSn();
                String currentDeviceVersion = SpCacheManager.getCurrentDeviceVersion(AppContext.mAppContext);
                accountInfo += "—" + currentDeviceVersion;
            }
        }
        return accountInfo + "]";
    }

    public static void refreshSegmentStatus(){
        // Sends an app-wide broadcast announcing that one segment finished downloading, so
        // receivers can refresh the segment status.
        AppContext.mAppContext.sendBroadcast(new Intent("com.sollatix.ACTION_RECEIVED_ONE_SEGMETN_DATA_DOWNLOADED"));
    }

    /**
     * 通过EventBus通知更新读指针位置
     */
    public static void moveReadPointer(final int address, final long[] tiemStamps){
        Logger.d(TAG,"[ECG数据下载]moveReadPointer() called with:更新读指针位置,address = [" + address + "]");
        // Wraps the address and timestamps in an UpdateReadPointerCommand inside a command-type
        // ConsumEvent; the pointer is moved by whichever subscriber handles the event, not by this
        // method.
        ConsumEvent consumEvent = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        consumEvent.command = new UpdateReadPointerCommand(address,tiemStamps) ;
        EventBus.getDefault().post(consumEvent);
    }

    /**
     * Only the start timestamp and start address are set on the new section.
     */
    public static ECGSectionData newInstance(int startTimeStamp,int startAddress, short[] oneMinuteData){
        ECGSectionData ecgSectionData = new ECGSectionData();
        ecgSectionData.setStartTimestamp(startTimeStamp);
        ecgSectionData.setStartAddress(startAddress);
        // TODO: 底噪没有设置.
        return ecgSectionData;
    }

    /**
     * 保存平台、手机及版本信息
     * @param segmentData
     */
    public static void saveSegmentOtherVersion(ECGSegmentData segmentData){
        // Deletes and recreates other_version in the segment's device-origin folder, then writes
        // key:value lines for platform, phone maker, model, OS release, app version and native
        // BDAC version; any failure is only printed.
        File file = new File(segmentData.getPeripheralOriginDir(),"other_version");
        try{
            // 删除旧文件
            FileUtils.deleteFile(file);
            FileUtils.createFile("other_version", segmentData.getPeripheralOriginDir());
            String version = "platform:Android" +
                    "\nphoneManufacturer:" + Build.MANUFACTURER +
                    "\nphoneModel:" + Build.MODEL+
                    "\nphoneVersion:" + Build.VERSION.RELEASE+
                    "\nappVersion:" + AppUtils.getAppVersionName(AppContext.mAppContext)+
                    "\nBDACVersion:" + NativeLibrary.getBDACVersion() + "\n";
            FileAccessImpl.getInstance().write(file.getAbsolutePath(),version,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入数据到文件.
     * @param path 文件路径
     * @param datas
     * @return true|false
     * @throws IOException
     */
    public static boolean writeToFile(String path, short[] datas) throws IOException {
        // Passes the samples to FileAccessImpl with the flag false and returns its result.
        return FileAccessImpl.getInstance().write(path,datas,false);
    }

    /**
     * 从二进制数据中截取4字节的地址
     * @param receivedData
     * @return
     */
    public static byte[] captureAddress(byte[] receivedData){
        // Returns the first four bytes in received order, or null when the packet is null or
        // shorter than 4 bytes, so callers must handle null.
        byte[] address = null;
        if (receivedData != null && receivedData.length >= 4){
            address = new byte[]{
                    receivedData[0],
                    receivedData[1],
                    receivedData[2],
                    receivedData[3]
            };
        }
        return address;
    }

    public static byte[] captureBody(byte[] receivedData){
        // Needs a non-null packet of at least 4 bytes; a 4-byte packet gives an empty body, and a
        // shorter one makes the size negative and throws NegativeArraySizeException.
        byte[] body = new byte[receivedData.length - 4];
        System.arraycopy(receivedData,4,body,0,receivedData.length-4);
        return body;
    }

    /**
     * 获取下载完成后的终点地址
     * @param prePointer
     * @param data
     * @return
     */
    public static int getDownloadEndPoiter(int prePointer,byte[] data){
        // Adds the body length (packet length minus the 4 address bytes) to the previous pointer
        // and wraps at maxFlashAddress. Example: with a maximum of 1000, pointer 990 and a 24-byte
        // packet give (990 + 20) % 1000 = 10.
        return (prePointer + data.length - 4) % BluetoothForwardService.maxFlashAddress;
    }

    /**
     * 查询可下载的地址范围
     * @param downloadedAddress
     */
    public static void  queryCheckCanDownloadedAddsRange(int downloadedAddress){
        // Posts a pointer-query ConsumEvent carrying true and the downloaded address for the
        // EventBus subscriber to act on.
        EventBus.getDefault().post(new ConsumEvent(ConsumEvent.TYPE_POINTER_QUERY,true,downloadedAddress));
    }

    /**
     * 保存未知异常错误
     * @param e
     */
    public static void postIOException(IOException e, String mark){
        // Reports the exception to Bugly with the account tag and caller mark added, then logs the
        // same text.
        CrashReport.postCatchedException(new SaveDataException(e,getAccountInfo() + mark));
        Logger.e(TAG,"发生异常错误:" + getAccountInfo() + mark,e);
    }

    /**
     * 保存一分钟全量数据
     * @param folderPath
     * @param minuteInfo
     * @return
     */
    public static boolean saveMinuteInfo(String folderPath, MinuteInfo minuteInfo) {
        // Writes each output of one analysed minute to its own other_* file in the folder with the
        // flag true, then writes the BPM summary. Any exception stops the remaining writes and
        // returns false, so files written before the failure stay as they are.
        Logger.d(TAG,"[ECG数据分析]saveMinuteInfo() called with,dirPath = " + folderPath);
        try {
            FileAccessImpl fileAccess = FileAccessImpl.getInstance();
            fileAccess.write("other_annotation", folderPath, minuteInfo.cardiacData, true);
            fileAccess.write("other_bpm", folderPath, minuteInfo.bpmData, true);
            fileAccess.write("other_noises", folderPath, minuteInfo.noiseData, true);
            fileAccess.write("other_noise_secondary", folderPath, minuteInfo.secondNoiseData, true);
            fileAccess.write("other_frags", folderPath, minuteInfo.segInfoData, true);
            fileAccess.write("other_frags_spec", folderPath, minuteInfo.rrSegInfoData, true);
            fileAccess.write("other_afvf", folderPath, minuteInfo.vfSegInfoData, true);
            fileAccess.write("other_weakSignal", folderPath, minuteInfo.weakSignalData, true);
            fileAccess.write("other_QTc", folderPath, minuteInfo.qtcData, true);
            saveBPM(folderPath, minuteInfo.totalBpmInfo2);
            return true;
        } catch (Exception e) {
            Logger.e(TAG,"一分钟数据文件信息保存失败:",e);
            return false;
        }
    }

    private static void saveBPM(String folderPath, TotalBpmInfo2 totalBpmInfo2) throws IOException {
        // A null byte list is only logged; otherwise other_maxMinBpm is written with the flag
        // false, unlike the per-minute files.
        List<Byte> list = totalBpmInfo2.toByteList();
        if (list == null){
            Logger.e(TAG,"写入最大最小心律以及窦性心律失败，bytes == null");
        } else {
            FileAccessImpl.getInstance().write("other_maxMinBpm", folderPath, list, false);
        }
    }

    /**
     * 保存段的其它信息
     * @param dirPath
     * @param ecgSectionData
     * @return
     */
    public static boolean saveSectionOtherData(String dirPath,ECGSectionData ecgSectionData){
        // Overload that records the section's start timestamp as fileName, its heartbeat count as
        // bpm and its data count as endIndex.
        return saveSectionOtherData(dirPath, ecgSectionData.getStartTimestamp(), ecgSectionData.getHeartBeatNum(), ecgSectionData.getDataNumber(), ecgSectionData.getNoiseRate());
    }

    /**
     * 保存段的其它信息
     * @param dirPath
     * @param startTimestamp
     * @param bpm
     * @param endIndex
     * @param noiseRate
     * @return
     */
    public static boolean saveSectionOtherData(String dirPath,int startTimestamp, int bpm, int endIndex, float noiseRate){
        try{
            // Reads the existing JSON array, or starts an empty one when none is returned, appends
            // one {fileName, bpm, endIndex, noiseRate} record, and writes the whole array back to
            // other_data. Returns true only after that write; an exception is logged and gives
            // false.
            File file = FileUtils.createFile("other_data", dirPath);
            JSONArray jsonArray = FileUtils.readFileToJson(dirPath);
            if (jsonArray == null){
                jsonArray = new JSONArray();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName",startTimestamp);
            jsonObject.put("bpm",bpm);
            jsonObject.put("endIndex",endIndex);
            jsonObject.put("noiseRate",noiseRate);
            jsonArray.put(jsonObject);
            String data = jsonArray.toString();
            if (!TextUtils.isEmpty(data)){
                EcgFileWriterImpl.create().onWriteoriginEcgData(data.getBytes(),file.getAbsolutePath(),false);
                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG,"saveSectionOtherData error.",e);
        }
        return false;
    }

    /**
     * Each call counts one minute: a noise rate above 25 extends the run, anything else resets it
     * to 0. The watcher is notified with type 1 from the sixth noisy minute on, but only when that
     * minute's start is within 300000 ms of now, in either direction. Example: six noisy minutes
     * in a row, the last starting 2 minutes ago, give a count of 6 and a notification. Exceptions
     * are swallowed.
     */
    public static void ifNotifyNoise(int startTimestamp, int noiseRate){
        try{
            if (noiseRate > 25){
                noiseContinueMinutes ++;
                long nowTimestempDiff = System.currentTimeMillis() - startTimestamp * 1000L;
                if (noiseContinueMinutes > 5 && Math.abs(nowTimestempDiff) < 300000){
                    DataAnaliedWatcher.getInstance().notifyDataException(1,startTimestamp,noiseContinueMinutes);
                }
            } else {
                noiseContinueMinutes = 0;
            }
        }catch (Exception e){}
    }

    /**
     * 地址是否在范围内
     * @param adds
     * @param start
     * @param end
     * @return
     */
    public static boolean isAddressBetweenStartAndEnd(int adds,int start,int end){
        // Checks a circular address range. When end > start, the address must lie in [start, end].
        // When end < start, the range wraps, so addresses at or above start or at or below end
        // match. Example: start 900 and end 100 match 950 and 50 but not 500. When start equals
        // end, nothing matches.
        return (end > start && adds <= end && adds >= start) ||
                (end < start && (adds >= start || adds <= end));
    }
}
