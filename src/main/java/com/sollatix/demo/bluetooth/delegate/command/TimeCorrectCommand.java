/*
 * Writes a time in seconds to the device. On the device's answer it compares the decoded value
 * with what was sent and posts any difference of one second or more to CrashReport. It then marks
 * the device time correct and starts a characteristic-1 read. TimeCheckCommand creates it with an
 * estimated time in milliseconds.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.notity.Char1ReadResponse;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import ndk.ECGUtils;

/**
 * 蓝牙心电仪时间校正
 */
public class TimeCorrectCommand extends Command {

    // 用于校正设备的时间
    private long checkTime;

    public TimeCorrectCommand(long time) {
        this.checkTime = time;
    }

    @Override
    public int commandType() {
        return CommandType.TIME_CORRECT;
    }

    @Override
    public byte[] getCommand() {
        // Milliseconds are truncated to seconds, and the low 32 bits follow the leading byte 2 in
        // little-endian order. For example, a seconds value of 0x01020304 gives {2, 4, 3, 2, 1},
        // and any bits above 32 are dropped.
        long time = checkTime / 1000;
        byte b4 = (byte) (time & 0xff);
        byte b3 = (byte) (time >> 8 & 0xff);
        byte b2 = (byte) (time >> 16 & 0xff);
        byte b1 = (byte) (time >> 24 & 0xff);
        return new byte[]{2, b4, b3, b2,b1};
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            // The whole response is decoded and compared with the sent seconds.
            long time = ECGUtils.reverseByteToLong(value);
            Logger.d("Command", "[蓝牙指令]-[时间校验]时间纠错修正成功,deviceTime = " + time + ",checkTime = " + checkTime/1000);
            long differ = time - checkTime/1000;
            // Any difference of one second or more is posted, and the correct flag is set to true
            // afterwards whatever the difference was.
            if(Math.abs(differ) >= 1){
                //上报设备时间与校正时间的差值
                CrashReport.postCatchedException(new TimeCheckCommand.TimeException(String.format(BLEProcessHelper.getAccountInfo()+"时间纠错完成:checkTime[%d] - deviceTime[%d] = %d",checkTime/1000,time,Math.abs(differ))));
            }
            BluetoothForwardService.isDeviceTimeConrret = true;
            readChar1();
        }
        return null;
    }

    /**
     * Reads characteristic 1 of the device at macAddress, using a response handler tagged with
     * this command's name.
     */
    private void readChar1() {
        BluetoothStewarder.readCharacter1(AppContext.mBleInstanceClient,macAddress,new Char1ReadResponse("TimeCorrectCommand（时间校准之后主动读取）"));

    }

    @Override
    public Command getTimeOutCommand(int type) {
        if (type == commandType()) {
            Logger.w("Command", "[蓝牙指令]时间校正超时...");
        }
        return super.getTimeOutCommand(type);
    }

    @Override
    public String description() {
        return "同步时间命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }
}
