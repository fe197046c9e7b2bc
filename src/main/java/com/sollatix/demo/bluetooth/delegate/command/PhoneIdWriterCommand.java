/*
 * Writes the locally cached phone identifier to the ECG device. Once the device answers this
 * command type, it continues the handshake with TimeCheckCommand. PhoneIdQueryCommand returns this
 * command when the device's identifier differs from the local one.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.log.Logger;

/**
 * 蓝牙指令：手机标识写入
 */
public class PhoneIdWriterCommand extends Command {

    @Override
    public byte[] getCommand() {
        final byte[] phoneIdStr = SpCacheManager.getPhoneIDCode(AppContext.mAppContext);
        final int phoneLen = phoneIdStr.length;
        // The frame is opcode 0x0B followed by the identifier bytes. A 16-byte identifier gives a
        // 17-byte array, and arraycopy copies exactly phoneLen bytes into positions 1 to 16.
        final byte[] phoneIdByte = new byte[phoneLen + 1];
        phoneIdByte[0] = 0x0B;
        System.arraycopy(phoneIdStr, 0, phoneIdByte, 1, phoneIdByte.length - 1);
        return phoneIdByte;
    }

    @Override
    public int commandType() {
        return CommandType.PHONEID_WRITE;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.d("Command", "[蓝牙指令]nextCommand: 手机标识写入成功，开始校验时间....");
            return new TimeCheckCommand();
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(final int commandType) {
        if (commandType == commandType()) {
            Logger.w("Command", "[蓝牙指令]手机标识写入超时...");
        }
        // This override only adds a log line; the next step on timeout is whatever Command's
        // default returns.
        return super.getTimeOutCommand(commandType);
    }

    @Override
    public String description() {
        return "手机ID写入命令[" + toString() + "]";
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

}
