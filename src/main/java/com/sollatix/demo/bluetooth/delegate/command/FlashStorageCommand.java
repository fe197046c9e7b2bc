/*
 * Queries the device's flash storage with a two-byte request. On a reply of the flash-storage
 * type, it decodes the whole value body as one integer, caches it through SpCacheManager and
 * broadcasts it on the flash-storage action. A timeout is only logged and returns no retry
 * command.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import android.content.Intent;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import ndk.ECGUtils;

/**
 * @Title: FlashStorageCommand
 * @Description: FLASH 存储量读取
 * 
 */
public class FlashStorageCommand extends Command {

	@Override
	public byte[] getCommand() {
		return new byte[] { 0x05, 0x03 };
	}

	@Override
	public int getCommandMarkLength() {
		// A reply must start with both request bytes for match to accept it.
		return 2;
	}

	@Override
	public int commandType() {
		return CommandType.FALSH_STORAGE;
	}

	@Override
	public Command nextCommand(int flag, byte... values) {
		int commandType = commandType();
		if (flag == commandType) {
			handFlashStorage(values);
		}
		return null;
	}

	@Override
	public Command getTimeOutCommand(int flag) {
		int commandType = commandType();
		if (flag == commandType) {
			Logger.w(TAG,"[蓝牙指令] 查询心电仪存储量超时...");
		}
		return super.getTimeOutCommand(flag);
	}

	@Override
	public String description() {
		return "查询设备存储量命令[" + toString() + "]";
	}

	/**
	 * 处理快闪存储大小
	 */
	private void handFlashStorage(byte[] values) {
		// The whole value body is decoded with no length check, so the reported value depends on
		// however many bytes follow the two-byte mark.
		int storage = ECGUtils.reverseByteToInt(values);
		Logger.d(TAG, "[蓝牙指令]queryFlashStorage: 蓝牙心电仪存储量查询完毕....storage = "
				+ storage);
		Intent broadcastIntent = new Intent(
				"com.sollatix.ACTION_FLASH_STORAGE_PERCENT");
		broadcastIntent.putExtra("com.sollatix.ACTION_FLASH_STORAGE_PERCENT", storage);
		// The value is cached before broadcasting, the same order ClearDataCommand uses when it
		// resets this value to 0.
		SpCacheManager.createOrUpdateFlashUseredPercent(AppContext.mAppContext, storage);
		BluetoothStewarder.broadcastUpdate(broadcastIntent);
	}
	
	/**
	 * 检查蓝牙连接状态
	 */
	private void checkConnectStatus() {
		String deviceMac = XUser.getDeviceMac();
		if(TextUtils.isEmpty(deviceMac)){
			Logger.w(TAG, "[蓝牙指令][蓝牙连接流程]蓝牙连接状态：没有需要连接心电仪");
		}else{
			Logger.w(TAG, "[蓝牙指令][蓝牙连接流程]蓝牙连接状态：status="+AppContext.mBleInstanceClient.getConnectStatus(deviceMac));
		}
	}
}
