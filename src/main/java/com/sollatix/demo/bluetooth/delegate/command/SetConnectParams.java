/*
 * Sends one of two preset connection-parameter payloads, chosen by the state passed to the
 * constructor. On a response of its own type it decodes and logs a status byte and three two-byte
 * fields. It returns no follow-up command and allows one resend.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;

import ndk.ECGUtils;

public class SetConnectParams extends Command {
    private int realTimeState;

    public SetConnectParams(int state) {
        this.realTimeState = state;
    }

    @Override
    public int commandType() {
        return CommandType.CONNECTPARAMS_SETTER;
    }

    @Override
    public byte[] getCommand() {
        // A state of 0 selects REALTIME_OPEN_CONNECT_PARAMS; any other value, such as 1 or a
        // negative number, selects REALTIME_CLOSE_CONNECT_PARAMS.
        return realTimeState == 0 ? CommandArrays.REALTIME_OPEN_CONNECT_PARAMS : CommandArrays.REALTIME_CLOSE_CONNECT_PARAMS;
    }


    @Override
    public Command nextCommand(int type, byte... value) {
        if (type == commandType()) {
            // The response is read as a status byte at index 0 and three fields in index ranges
            // 1–3, 3–5 and 5–7. Arrays.copyOfRange pads with zeros when value is shorter than a
            // range end, but throws when value is shorter than the range start.
            int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(value, 1, 3));
            int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(value, 3, 5));
            int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(value, 5, 7));
            Logger.d("Command", "SetConnectParams——nextCommand:realTimeState = " + realTimeState);
            // Only a status byte of 1 is logged as success; every other value is logged as
            // failure.
            Logger.d("Command", "SetConnectParams——nextCommand:心电仪连接参数设置结果:" + (value[0] ==1?"成功":"失败"));
            Logger.d("Command", "SetConnectParams——nextCommand: "+ StringUtils.byteToString(value)+",interval = "+interval +",slaveLatency = "+slaveLatency+",timeOut = "+timeOut);

        }
        return null;
    }


    @Override
    public int getCommandMarkLength() {
        return 1;
    }

    @Override
    public int resendTimes() {
        return 1;
    }
}
