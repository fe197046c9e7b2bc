/*
 * Sends the fixed clear-data request and reports the outcome through broadcasts. A matching reply
 * broadcasts a success text and resets the cached and broadcast flash-storage level to zero. A
 * timeout of the same type broadcasts a failure text instead. After a matching reply, subsequent
 * notifies the callback with CLEAR_DATA, and no follow-up command is ever chained.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import android.content.Intent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

/**
 * @Title: ClearDataCommand
 * @Description: 清除心电仪数据协议
 * 
 */
public class ClearDataCommand extends Command {

	@Override
	public byte[] getCommand() {
		return CommandArrays.CLEAR_DATA;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		int commandType = commandType();
		if (flag == commandType) {
			Logger.d(TAG, "[蓝牙指令]ClearDataCommand—nextCommand: 心电仪数据清除成功...");
			// The result text goes out on its own action before the storage reset, so listeners
			// for the clear result and listeners for the storage level are informed separately.
			sendResult(StringUtils.getString(R.string.ecgData_clear_success));
			sendZeroStorage();
		}
		return null;
	}

	@Override
	public Command getTimeOutCommand(int flag) {
		int commandType = commandType();
		if (flag == commandType) {
			sendResult(StringUtils.getString(R.string.ecgData_clear_fail));
		    Logger.w(TAG, "------>: 清除心电仪数据超时...");
		}
		// The base class returns null, so a timeout ends the exchange without a retry command.
		return super.getTimeOutCommand(flag);
	}

	@Override
	public int commandType() {
		return CommandType.CLEAR_DATA;
	}

	@Override
	public String description() {
		return "发送清除数据命令[" + toString() + "]";
	}

	@Override
	public int getCommandMarkLength() {
		return 1;
	}

	@Override
	public void subsequent(int flag) {
		int commandType = commandType();
		// The callback is optional; without one the clear still completes, but no one is told
		// through this path.
		if (flag == commandType && mCallback != null) {
			mCallback.callback(BluetoothForwardService.CLEAR_DATA);
		}
	}

	/**
	 * 发送快闪存储量清零广播
	 */
	private void sendZeroStorage() {
		// Uses the same action and extra key as FlashStorageCommand's report, so to receivers a
		// clear looks like a storage reading of 0. The cached value is written before the
		// broadcast is sent.
		Intent broadcastIntent = new Intent(
				"com.sollatix.ACTION_FLASH_STORAGE_PERCENT");
		broadcastIntent.putExtra("com.sollatix.ACTION_FLASH_STORAGE_PERCENT", 0);
		SpCacheManager.createOrUpdateFlashUseredPercent(AppContext.mAppContext, 0);
		BluetoothStewarder.broadcastUpdate(broadcastIntent);
	}

	private void sendResult(String result) {
		Intent intent = new Intent(
				"com.zxyl.sollatix.CLEAR_PERIPHAERL_DATA_ACTION");
		intent.putExtra("CLEAR_PERIPHAERL_DATA_RESULT", result);
		// Sent directly through the application context, while the storage broadcast goes through
		// BluetoothStewarder.broadcastUpdate.
		AppContext.mAppContext.sendBroadcast(intent);
	}

}
