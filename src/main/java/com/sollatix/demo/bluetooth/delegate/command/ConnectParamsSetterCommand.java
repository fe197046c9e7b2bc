/*
 * Sends a connection-parameter setting request, taken either from the cached selection or built
 * from a small time value. The reply's status byte decides what happens next. On 0x01 the three
 * decoded reply values are stored in BleNotifyResponseImpl_2. Otherwise QueryConnectParams(1) is
 * returned as the follow-up command.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_2;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * @Title: ConnectParamsSetterCommand
 * @Description: 连接参数设置协议指令
 * 
 */
public class ConnectParamsSetterCommand extends Command {

	private byte[] commands;
	private int retryCount = 0;

	public ConnectParamsSetterCommand(){
		super();
		// Takes the request bytes from SpCacheManager and sends whatever array is cached as is.
		this.commands = SpCacheManager.getSelectedConnectParams(AppContext.mAppContext);
	}
	
	public ConnectParamsSetterCommand(int time) {
		// Only values 1 through 49 build a request here; 0, negatives and 50 or more fall back to
		// the cached selection. In the built request, the first byte of
		// ECGUtils.reverseIntToByte(time, 1) is placed at both index 1 and index 3.
		if (time > 0 && time < 50) {
			byte mode = ECGUtils.reverseIntToByte(time, 1)[0];
			commands = new byte[9];
			commands[0] = 0x08;
			commands[1] = mode;
			commands[2] = 0x00;
			commands[3] = mode;
			commands[4] = 0x00;
			commands[5] = 0x03;
			commands[6] = 0x00;
			commands[7] = (byte)0xc8;
			commands[8] = 0x00;
			Logger.d(TAG, "[蓝牙指令]设置连接参数:" + StringUtils.byteToString(commands));
		}else{
			commands = SpCacheManager.getSelectedConnectParams(AppContext.mAppContext);
		}
	}

	@Override
	public byte[] getCommand() {
		return commands;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		int commandType = commandType();
		if (flag == commandType) {
			// Skips the status byte at index 0 and decodes three two-byte fields at 1–2, 3–4 and
			// 5–6, the same layout AdjustConnectParamsCommand logs.
			int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values,
					1, 3));
			int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(
					values, 3, 5));
			int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values,
					5, 7));
			Logger.d(TAG, "[蓝牙指令]连接参数设置结果: " + StringUtils.byteToString(values)
					+ ",interval = " + interval + ",slaveLatency = "
					+ slaveLatency + ",timeOut = " + timeOut);
			// Only a status of 0x01 stores the decoded values. Any other status stores nothing and
			// returns QueryConnectParams(1) to send next.
			if(values[0] == 0x01){
				BleNotifyResponseImpl_2.getInstance()
						.setConnectParams(new int[] { interval, slaveLatency, timeOut });
			}else{
				return new QueryConnectParams(1);
			}
		}
		return null;
	}

	@Override
	public int commandType() {
		return CommandType.CONNECTPARAMS_SETTER;
	}

	@Override
	public String description() {
		return "设置连接参数命令[" + toString() + "]";
	}

	@Override
	public int getCommandMarkLength() {
		return 1;
	}

	@Override
	public int resendTimes() {
		return 0;
	}
}
