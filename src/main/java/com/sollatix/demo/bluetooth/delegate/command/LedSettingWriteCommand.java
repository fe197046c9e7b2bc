/*
 * Builds the six-byte LED setting write. The bytes are 0x16, an on/off flag, then a begin time and
 * an end time. Each time is a minute of the day, turned into two bytes by
 * ECGUtils.reverseIntToByte. The reply is split into a status byte and two two-byte times, which
 * are handed to a LedSettingReadCommand.Callback. No follow-up command is ever returned.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

public class LedSettingWriteCommand extends Command {

    private boolean mIsOpen;
    /**
     * NONE survives only with the callback-only constructor, since the four-argument one always
     * replaces it. getCommand uses that difference to choose its branch.
     */
    private int mBenginTime = NONE;
    private int mEndTime = NONE;

    private static final int NONE = -1;
    private LedSettingReadCommand.Callback mCallback;

    public LedSettingWriteCommand(LedSettingReadCommand.Callback callback) {
        mCallback = callback;
    }

    public LedSettingWriteCommand(boolean isOpen, int beginTime, int endTime, LedSettingReadCommand.Callback callback) {
        mIsOpen = isOpen;
        // Valid times are minutes in 0..1439 and anything else falls back to a default. For
        // example, beginTime 1500 becomes 24*60 - 2*60 = 1320 (22:00), and endTime -5 becomes 8*60
        // = 480.
        if(beginTime >= 0 && beginTime < 24 * 60){
            mBenginTime = beginTime;
        }else{//默认：22点
            mBenginTime = 24*60 - 2 * 60;
        }

        if(endTime >= 0 && endTime < 24 * 60){
            mEndTime = endTime;
        }else{//默认：8点
            mEndTime = 8 *60;
        }

        mCallback = callback;
    }

    @Override
    public byte[] getCommand() {
        // In the callback-only case the flag byte is 0x00 and the window is the fixed 1320 to 480
        // minutes, that is 22:00 to 08:00.
        if (mBenginTime == NONE || mEndTime == NONE) {
            byte[] ledCommand = new byte[6];
            byte command[] = { 0x16, 0x00 };
            byte beginTime[] = ECGUtils.reverseIntToByte(24 * 60 - 2 * 60, 2);// 22点
            byte endTime[] = ECGUtils.reverseIntToByte(8 * 60, 2);

            ledCommand[0] = command[0];
            ledCommand[1] = command[1];
            ledCommand[2] = beginTime[0];
            ledCommand[3] = beginTime[1];
            ledCommand[4] = endTime[0];
            ledCommand[5] = endTime[1];

            return ledCommand;
        } else {
            byte[] ledCommand = new byte[6];
            ledCommand[0] = 0x16;
            if (mIsOpen) {
                ledCommand[1] = 0x01;
            } else {
                ledCommand[1] = 0x00;
            }
            byte beginTime[] = ECGUtils.reverseIntToByte(mBenginTime, 2);
            byte endTime[] = ECGUtils.reverseIntToByte(mEndTime, 2);
            ledCommand[2] = beginTime[0];
            ledCommand[3] = beginTime[1];
            ledCommand[4] = endTime[0];
            ledCommand[5] = endTime[1];

            return ledCommand;
        }
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        Logger.d("Command", "[设备LED灯控制]---1");
        if (type == commandType()) {
            Logger.d("Command", "[设备LED灯控制]---2 valus.length=" + values.length);
            // Needs at least five reply bytes: one status byte, then two bytes each for begin and
            // end time. A shorter array throws ArrayIndexOutOfBoundsException before the callback
            // runs.
            byte[] status = new byte[] { values[0] };
            byte[] beginTime = new byte[] { values[1], values[2] };
            byte[] endTime = new byte[] { values[3], values[4] };

            int red_status = ECGUtils.reverseByteToInt(status);
            int begin_time = ECGUtils.reverseByteToInt(beginTime);
            int end_time = ECGUtils.reverseByteToInt(endTime);

            Logger.d("Command", "[设备LED灯控制]写入结果：" + "status=" + red_status + " ,beginTime="
                    + begin_time + " ,endTime=" + end_time);
            if (mCallback != null) {
                mCallback.onResponse(red_status, begin_time, end_time);
            }
        }
        return null;
    }

    @Override
    public int commandType() {
        return CommandType.LED_SETTING_WRITE;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

}
