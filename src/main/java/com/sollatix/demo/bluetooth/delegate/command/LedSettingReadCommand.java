/*
 * Reads the device's indicator-light timer setting. The reply's value bytes are split into a
 * one-byte status and two two-byte times. Each is decoded with ECGUtils.reverseByteToInt and
 * passed to the Callback given at construction, and no follow-up command is chained.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 读取心电仪指示灯定时设置（单位秒）
 *
 */
public class LedSettingReadCommand extends Command {

    /**
     * This field hides the inherited NotityCallback mCallback. setmCallback writes the base field,
     * not this one, so replies reach only this Callback.
     */
    private Callback mCallback;

    public LedSettingReadCommand(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public byte[] getCommand() {
        return new byte[] { 0x17, 0x01 };
    }

    @Override
    public Command nextCommand(int flag, byte... values) {
        int commandType = commandType();
        if(flag == commandType){

            // Reads indices 0 to 4 directly, so the value body needs at least five bytes.
            byte[] status = { values[0] };
            byte[] beginTime = { values[1], values[2] };
            byte[] endTime = { values[3], values[4] };

            int $status = ECGUtils.reverseByteToInt(status);
            int $beginTime = ECGUtils.reverseByteToInt(beginTime);
            int $endTime = ECGUtils.reverseByteToInt(endTime);

            Logger.d(TAG, "[设备LED灯控制]读取结果：status=" + $status+" ,beginTime=" + $beginTime+" ,endTime=" + $endTime);

            // With a null callback the decoded values are only logged.
            if(mCallback != null){
                mCallback.onResponse($status, $beginTime, $endTime);
            }
        }
        return null;
    }

    @Override
    public int commandType() {
        return CommandType.LED_SETTING_READ;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    public interface Callback {

        /**
         * @param status 	 {True = 0x01}指示灯定时设置开启,{False = 0x00}指示灯定时设置关闭
         * @param beginTime {0x00 - 0x810 表示 [0 - 2064]秒}外设指示灯开启时间 表示第几秒
         * @param endTime  {0x00 - 0x810 表示 [0 - 2064]秒}外设指示灯开启时间 表示第几秒 1天= 60*60*24=86400 秒
         */
        public void onResponse(int status, int beginTime, int endTime);
    }
	
}
