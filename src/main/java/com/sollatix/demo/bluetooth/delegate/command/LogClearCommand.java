/*
 * Sends the two-byte log clear request 0x04 0x03 and only logs the reply, so it never chains
 * another command. The reply is checked only when its type matches LOG_CLEAR.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * 对设备Log执行清除操作。
 *
 */

public class LogClearCommand extends Command {
    @Override
    public byte[] getCommand() {
        return new byte[]{0x04, 0x03};
    }

    @Override
    public Command nextCommand(int type, byte... values) {
        Logger.i("Command", "[设备log]LogClearCommand返回消息：" + "type=" + type + " ,values=" + StringUtils.byteToString(values));
        if (type == commandType()) {
            StringBuffer rTemp = new StringBuffer("LogClearCommand返回消息,结果为:");
            // The whole reply is decoded as one integer. Only the value 1 is logged as a
            // successful clear, and any other value is logged as a failure.
            int res = ECGUtils.reverseByteToInt(values);
            rTemp.append(res + " ");
            if (res == 1) {
                rTemp.append("清理成功！");
            } else {
                rTemp.append("清理失败！");
            }

            Logger.i("Command", "[设备log]" + rTemp.toString());
        }
        return null;
    }

    @Override
    public String description() {
        return "清除设备log记录命令[" + toString() + "]";
    }

    @Override
    public int commandType() {
        return CommandType.LOG_CLEAR;
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

}
