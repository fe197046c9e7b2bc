/*
 * Checks the device clock against the phone clock. writerResponse stamps the send time when the
 * write succeeds, and nextCommand combines that stamp with the notify arrival time to estimate
 * when the device read its clock. If the round trip is under one second and the device differs
 * from that estimate by more than five seconds, nextCommand may return a TimeCorrectCommand.
 * Otherwise it marks the device time correct and, while the boot time is still -1, starts a read
 * of characteristic 1. writerResponse must therefore run before nextCommand in the same exchange.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.albetra.bluetooth.library.Constants;
import com.ntp.TrueTimeRx;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.notity.Char1ReadResponse;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.DateCalibrate;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import ndk.ECGUtils;

/**
 * 蓝牙心电仪时间检查
 */
public class TimeCheckCommand extends Command {
    private static final String TAG = "TimeCheckCommand";
    // 发送检查指令时的时间
    private long writerTime;

    @Override
    public int commandType() {
        return CommandType.TIME_CHECK;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{3, 1};
    }

    @Override
    public void writerResponse(int type, int state) {
        if(type != commandType()) {
            return;
        }
        if (state == Constants.REQUEST_SUCCESS) {
            writerTime = System.currentTimeMillis();
            Logger.d(TAG, "[蓝牙指令]writer success,date = " + writerTime);
            // In medical mode, when DateCalibrate reports that the phone clock needs calibrating
            // and TrueTimeRx is initialized, the local stamp is replaced by TrueTimeRx's time; in
            // every other case the local clock value stays.
            if(AppMode.isMedical()&& DateCalibrate.needCalibrate(AppContext.mAppContext,writerTime)){
                if (TrueTimeRx.isInitialized()) {
                    writerTime = TrueTimeRx.now().getTime();
                    Logger.d(TAG, "[蓝牙指令]医疗版主动校验手机时间:writer success,date = " + writerTime);
                }
            }
        }
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            long notityReceivedTime = System.currentTimeMillis();
            // If no successful write was stamped, writerTime is still 0, so the duration far
            // exceeds one second and the correction branch is skipped.
            long durationTime = notityReceivedTime - writerTime;
            Logger.d(TAG, "[蓝牙指令]-[时间校验]notify received,writerTime = " + writerTime + ",notifyTime = " + notityReceivedTime + ",duration = " + durationTime);
            // 判断设置读写时间间隔，超过1秒，校验无效
            if (durationTime < 1000L) {
                // Takes the midpoint of the round trip. For example, writerTime 10000 ms with a
                // notify at 10600 ms gives a duration of 600 and currentTime 10300 ms.
                final long currentTime = writerTime + durationTime / 2;
                final boolean timeCorrect = correctTime(value, currentTime);

                // correctTime returns true when the clocks disagree by more than five seconds.
                if (timeCorrect) {
                    Logger.w(TAG, "[蓝牙指令]matchValue: 时间不匹配，开始修正时间....");

                    // A TimeCorrectCommand carrying the estimate is returned, and the flag
                    // cleared, only when the cache says device time should be corrected; otherwise
                    // control falls through.
                    if (SpCacheManager.needCorrectDeviceTime(AppContext.mAppContext) ) {
                        BluetoothForwardService.isDeviceTimeConrret = false;
                        return new TimeCorrectCommand(currentTime);
                    }else {
                        BluetoothForwardService.isDeviceTimeConrret = true;
                    }
                }
            } else {
                Logger.d(TAG, "[蓝牙指令]时间检验写入与notify时间间隔太长，不再做时间修正");
            }
            // 无需修正时间，时间检验设置为true
            BluetoothForwardService.isDeviceTimeConrret = true;
            // Characteristic 1 is read only while sDeviceBootTime is still -1.
            if(BluetoothForwardService.sDeviceBootTime == -1){
                BluetoothStewarder.readCharacter1(AppContext.mBleInstanceClient,macAddress,new Char1ReadResponse("TimeCheckCommand(时间检查成功之后主动读取)"));
            }
            Logger.d(TAG, "[蓝牙指令]时间校验完毕...");
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(int type) {
        if (type == commandType()) {
            Logger.w(TAG, "[蓝牙指令]时间同步超时...");
        }
        return super.getTimeOutCommand(type);
    }

    @Override
    public String description() {
        return "时间校验命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }


    /**
     * 判断是否需要校准设备时间
     *
     * @param value         notify数据
     * @param checkTime 发送检查指令时的时间
     * @return  true:需要校验
     *             false:时间基本一致，不需要校验
     */
    private boolean correctTime(byte[] value, final long checkTime) {
        // The whole notify value is decoded as device seconds and compared with the estimate
        // truncated to seconds. For example, a device time of 1000 against an estimate of 1006400
        // ms gives 1006 and an offset of -6, so the result is true and a report is posted.
        long time = ECGUtils.reverseByteToLong(value);
        long currentTime = checkTime / 1000;
        long correctTiem = time - currentTime;
        Logger.d(TAG, "[蓝牙指令]-[时间校验]correctTime: time = " + time + ",currentTime=" + currentTime + ",offset = " + correctTiem);
        // An offset of exactly plus or minus 5 seconds is tolerated.
        if (Math.abs(correctTiem) > 5L) {
            CrashReport.postCatchedException(new TimeException(String.format(BLEProcessHelper.getAccountInfo()+"时间校验判断:deviceTime[%d]-currentTime[%d]=timeOffset[%d]",time,currentTime,correctTiem)));
            return true;
        }
        return false;
    }

    /**
     * Carries the message posted to CrashReport.postCatchedException, both here and in
     * TimeCorrectCommand.
     */
    public static class TimeException extends Throwable {
        public TimeException(String msg) {
            super(msg);
        }
    }
}
