/*
 * Reads the BLE connection parameters from the ECG device. A six-byte reply is decoded into
 * interval, slave latency and timeout, which are handed to the BleNotifyResponseImpl_2 singleton.
 * The same values, prefixed with account info from BLEProcessHelper, are posted to Bugly as a
 * caught exception, so they reach crash reporting without a crash. The realTimeState given at
 * construction is only logged, and no follow-up command is ever returned.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_2;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * 蓝牙指令：查询连接参数
 */
public class QueryConnectParams extends Command {

    /**
     * Values for the constructor's realTimeState; within this class they appear only in the log
     * line.
     */
    public static final int REALTIME_OPEN = 0;
    public static final int REALTIME_CLOSE = 1;

    private int realTimeState;

    public QueryConnectParams(final int realTimeState) {
        this.realTimeState = realTimeState;
    }

    @Override
    public int commandType() {
        return CommandType.QUERY_CONNECT_PARAMS;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x0A, 0x01};
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            Logger.d("Command", "QueryConnectParams_nextCommand: values = " + StringUtils.byteToString(values) + ",realTimeState = " + realTimeState);
            // The reply must hold three two-byte fields: bytes 0-1 are the interval, 2-3 the slave
            // latency and 4-5 the timeout, each decoded by ECGUtils.reverseByteToInt. Any other
            // length only logs an error and stores nothing.
            if (values.length == 6) {
                final int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values, 0, 2));
                final int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values, 2, 4));
                final int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values, 4, 6));
                // The values are stored as one array in the order interval, slaveLatency, timeOut.
                BleNotifyResponseImpl_2.getInstance().setConnectParams(new int[]{interval, slaveLatency, timeOut});
                Logger.d("Command", "QueryConnectParams_nextCommand: interval = " + interval + ",slaveLatency = " + slaveLatency + ",timeOut = " + timeOut);

                final String accountInfo = BLEProcessHelper.getAccountInfo();
                // ConnectParamsException is never thrown; it only carries the message to
                // CrashReport.postCatchedException.
                CrashReport.postCatchedException(new ConnectParamsException(accountInfo
                        + "设备连接参数: interval = " + interval
                        + ",slaveLatency = " + slaveLatency
                        + ",timeOut = " + timeOut));
            } else {
                Logger.e("Command", "QueryConnectParams_nextCommand:连接参数查询有误...");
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
        return "查询连接参数命令[" + toString() + "]";
    }

    @Override
    public int getPriority() {
        return 100;
    }

    /**
     * An exception type used only to label and carry the parameter report sent to Bugly.
     */
    private final static class ConnectParamsException extends Exception {
        public ConnectParamsException(final String message) {
            super(message);
        }
    }
}
