/*
 * Queries how many packets the ECG device sends per connection event and only logs the result.
 * nextCommand always returns null, so nothing follows this query.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

/**
 * 连接事件的数据包个数查询
 */
public class QueryPktsNumOfPerConnCommand extends Command {


    @Override
    public int commandType() {
        return CommandType.QUERY_PKTS_PER_CONN;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x0E, 0x01};
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.d("Command", "[蓝牙指令]QueryPktsNumOfPerConnCommand: values = " + StringUtils.byteToString(values));
            // The count is logged only when the reply is a single byte. values[0] is a signed Java
            // byte, so counts above 127 print as negative numbers.
            if (values.length == 1) {
                Logger.d("Command", "[蓝牙指令]QueryPktsNumOfPerConnCommand,num=" + values[0]);
            }
        }
        return null;
    }

    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public String description() {
        return "查询每次连接包数命令[" + toString() + "]";
    }

}
