/*
 * Sends the download range as two 32-bit addresses. When the device replies with exactly eight
 * value bytes, they are passed to BLEDownloadCompat.setDownloadScope. If that call accepts them, a
 * NextPackageIdCommand built from the start bytes is returned to continue the download. subsequent
 * signals DATA_CAN_DOWNLOADED to the callback, and a timeout signals POINTER_ERROR only when the
 * command was created with isDownloadProcess true.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;

import java.util.Arrays;

import ndk.ECGUtils;

/**
 * @Title: DownloadedPointerCommand
 * @Description: 设置需要下载范围，
 * 
 */
public class DownloadedPointerCommand extends Command {

	private int start;
	private int end;
	/**
	 * Stays false with the two-argument constructor, which suppresses the error callback on
	 * timeout.
	 */
	private boolean isDownloadProcess = false;

	public DownloadedPointerCommand(int start, int end) {
		this.start = start;
		this.end = end;
	}
	
	public DownloadedPointerCommand(int start, int end, boolean isDownloadProcess) {
		this.start = start;
		this.end = end;
		this.isDownloadProcess = isDownloadProcess;
	}

	@Override
	public byte[] getCommand() {
		// Rebuilt on every call after the 0x06 mark, with start and end each written least
		// significant byte first. Example: start 0x00012345 gives 0x45, 0x23, 0x01, 0x00 at
		// indices 1 to 4.
		byte[] command = new byte[9];
		command[0] = 0x06;
		command[1] = (byte) (start & 0xFF);
		command[2] = (byte) ((start >> 8) & 0xFF);
		command[3] = (byte) ((start >> 16) & 0xFF);
		command[4] = (byte) ((start >> 24) & 0xFF);
		command[5] = (byte) (end & 0xFF);
		command[6] = (byte) ((end >> 8) & 0xFF);
		command[7] = (byte) ((end >> 16) & 0xFF);
		command[8] = (byte) ((end >> 24) & 0xFF);
		return command;
	}

	@Override
	public int getCommandMarkLength() {
		return 1;
	}

	@Override
	public int commandType() {
		return CommandType.DOWNLOADED_POINTER;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		int commandType = commandType();
		if (flag == commandType) {
			// A value body that is not exactly eight bytes is ignored and queues nothing.
			// Otherwise the first four bytes are the start and the last four the end.
			if (values.length == 8) {
				byte[] start = Arrays.copyOf(values, 4);
				byte[] end = Arrays.copyOfRange(values, 4, 8);
				Logger.d(TAG,
						"[ECG数据下载]nextCommand: 下载范围地址设置完毕，开始请求下一个压缩包地址，downloadPointer_reset：start = "
								+ ECGUtils.reverseByteToInt(start) + ",end = "
								+ ECGUtils.reverseByteToInt(end)+",isDownloadProcess = "+isDownloadProcess);
				// The raw byte arrays are passed on, not the decoded ints. A false result from
				// setDownloadScope ends the chain with null.
				boolean setDownloadScope = BLEDownloadCompat.getInstance().setDownloadScope(start, end);
				if (setDownloadScope) {
					return new NextPackageIdCommand(start);
				}
			}
		}
		return null;
	}

	@Override
	public void subsequent(int flag) {
		int commandType = commandType();
		if (flag == commandType && mCallback != null) {
			mCallback.callback(BluetoothForwardService.DATA_CAN_DOWNLOADED);
		}
	}

	@Override
	public Command getTimeOutCommand(int flag) {
		int commandType = commandType();
		if (flag == commandType) {
			Logger.w(TAG, "------>: 查询可下载指针范围超时...");
			if (mCallback != null && isDownloadProcess) {
				mCallback.callback(BluetoothForwardService.POINTER_ERROR);
			}
		}
		// The base class returns null, so the timeout is reported but never retried from here.
		return super.getTimeOutCommand(flag);
	}

	@Override
	public String description() {
		return "设置下载指针位置命令[" + toString() + "]";
	}
}
