/*
 * Builds a fixed nine-byte connection-parameter request around a caller-given interval. When a
 * reply of the connection-parameter setter type arrives, it decodes and logs three two-byte values
 * and chains no further command. The constructor fills the array once, and getCommand returns that
 * same array on every call.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * @Title: AdjustConnectParamsCommand
 * @Description: 调整连接参数
 * @deprecated 已经弃用
 * 
 */
@Deprecated
public class AdjustConnectParamsCommand extends Command {

	private byte[] command;

	/**
	 * ECGUtils.reverseIntToByte turns the interval into two bytes. Byte 1 of that pair goes at
	 * both index 2 and index 4, byte 0 goes at index 3, and every other position is a constant.
	 */
	public AdjustConnectParamsCommand(int interval) {
		byte[] bytes = ECGUtils.reverseIntToByte(interval, 2);
		command = new byte[9];
		command[0] = 0x08;
		command[1] = 0x10;
		command[2] = bytes[1];
		command[3] = bytes[0];
		command[4] = bytes[1];
		command[5] = 0x03;
		command[6] = 0x00;
		command[7] = (byte) 0xc8;
		command[8] = 0x00;
		Logger.d(TAG, "adjustConnectParams_nextCommand: values = "
				+ StringUtils.byteToString(command) + ",interval = " + interval);
	}

	@Override
	public byte[] getCommand() {
		return command;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		int commandType = commandType();
		if (flag == commandType) {
			// Index 0 of the value body is skipped, and indices 1–2, 3–4 and 5–6 are each decoded
			// as one field; copyOfRange fills with zeros any position past the end of a short
			// reply.
			int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values,
					1, 3));
			int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(
					values, 3, 5));
			int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(values,
					5, 7));
			Logger.v(TAG, "AdjustConnectParamsCommand: "
					+ StringUtils.byteToString(values)
					+ ",interval = " + interval + ",slaveLatency = "
					+ slaveLatency + ",timeOut = " + timeOut);
		}
		// Returns null in every case, so a reply never queues a follow-up command.
		return null;
	}

	@Override
	public int commandType() {
		return CommandType.CONNECTPARAMS_SETTER;
	}

	@Override
	public int getCommandMarkLength() {
		return 1;
	}

}
