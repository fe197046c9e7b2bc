/*
 * Writes a read-pointer address to the device. On a response of its own type, when result[0] is 0,
 * it decodes the address the device confirms and stores it through DBMangerDelegate together with
 * result[1]. No follow-up command is chained.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.db.local.DBMangerDelegate;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import ndk.ECGUtils;

public class UpdateReadPointerCommand extends Command {

    private int address;
    /**
     * A caller-supplied array read when the response arrives: index 0 gates the store and index 1
     * is passed along, so it needs at least two elements.
     */
    private long[] result;

    public UpdateReadPointerCommand(int address,long[] result) {
        this.address = address;
        this.result = result;
    }

    @Override
    public int commandType() {
        return CommandType.UPDATE_READPOINTER;
    }

    @Override
    public byte[] getCommand() {
        // Builds a six-byte frame of header bytes 5 and 4 followed by the address in little-endian
        // order. For example, 0x00012345 gives {5, 4, 0x45, 0x23, 0x01, 0x00}.
        byte[] command = new byte[6];
        byte[] tempData = new byte[4];
        command[0] = 5;
        command[1] = 4;
        // int 转为 byte[]（小端）
        tempData[0] = (byte) (address & 0xff);
        tempData[1] = (byte) (address >> 8 & 0xff);
        tempData[2] = (byte) (address >> 16 & 0xff);
        tempData[3] = (byte) (address >> 24 & 0xff);
        System.arraycopy(tempData, 0, command, 2, tempData.length);
        return command;
    }

    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            // A nonzero result[0] skips decoding and storing entirely.
            if (0 == result[0]) {
                // captureAddress extracts the address bytes from the response, and
                // reverseByteToInt turns them into the stored int.
                byte[] data = BLEProcessHelper.captureAddress(value);
                final int succeedAddress = ECGUtils.reverseByteToInt(data);

                Logger.d("Command", "[蓝牙指令]读指针更新成功，downloadPointer_reset_succeedAddress = " + succeedAddress);
                DBMangerDelegate.getInstance().updateSucceedReadPointerLocation(result[1], succeedAddress);
            }
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(int type) {
        if(type == commandType()){
            Logger.w("Command","[蓝牙指令]更新读指针超时...");
        }
        return super.getTimeOutCommand(type);
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }


    @Override
    public String description() {
        return "更新读指针位置命令[" + toString() + "]";
    }
}
