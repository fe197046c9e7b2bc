/*
 * Classifies an ECG device by the prefix of its serial number into S1, S2 or M2 and derives facts
 * from that model. It gives lead count, the main lead index and the display text. It also turns
 * raw battery readings into icon levels and display percentages. It decides whether device
 * firmware needs upgrading, either against raw firmware resources or against a bin file in assets.
 * Most helpers are pure; checkDeviceUpgrade can also send a log-clear command, disconnect the
 * device and show a toast.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.LogClearCommand;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.utils.ToastUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能描述：心电仪设备辅助类
 */

public class CardioguardDeviceUtils {
	private static final String TAG = "CardioguardDeviceUtils";
	/**
	 * Source retention means the annotation only marks int values for compile-time checks; the
	 * models are plain ints at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface DeviceModel {
		int DEVICE_MODEL_NONE = -1;
		int DEVICE_MODEL_S1   = 0;
		int DEVICE_MODEL_S2   = 1;
		int DEVICE_MODEL_M2   = 2;
	}

	public static boolean isSecondGeneration(BleDevice device) {
		int deviceModel = getDeviceModel(device);
		return deviceModel == DeviceModel.DEVICE_MODEL_S2 || deviceModel == DeviceModel.DEVICE_MODEL_M2;
	}

	public static boolean isMultiLead(String sn) {
		int deviceModel = getDeviceModel(sn);
		return isMultiLead(deviceModel);
	}

	public static boolean isMultiLead(BleDevice device) {
		int deviceModel = getDeviceModel(device);
		return isMultiLead(deviceModel);
	}

	/**
	 * device must be non-null; an empty serial maps to DEVICE_MODEL_NONE.
	 */
	public static
	@DeviceModel
	int getDeviceModel(BleDevice device) {
		String sn = device.getSn();
		if (TextUtils.isEmpty(sn)) {
			return DeviceModel.DEVICE_MODEL_NONE;
		}
		return getDeviceModel(sn);
	}

	public static
	@DeviceModel
	int getDeviceModel(String sn) {
		if (TextUtils.isEmpty(sn)) {
			return DeviceModel.DEVICE_MODEL_NONE;
		}
		// Prefixes are matched case-sensitively, so "M2xxxx" is M2 while "m2xxxx" is
		// DEVICE_MODEL_NONE.
		if (sn.startsWith("S1")) {
			return DeviceModel.DEVICE_MODEL_S1;
		}
		if (sn.startsWith("S2")) {
			return DeviceModel.DEVICE_MODEL_S2;
		}
		if (sn.startsWith("M2")) {//M2为6路心电
			return DeviceModel.DEVICE_MODEL_M2;
		}
		return DeviceModel.DEVICE_MODEL_NONE;
	}

	public static int getCount(){
		int deviceModel = getDeviceModel(XUser.getDeviceSn());
		return getCount(deviceModel);
	}

	public static int getCount(@DeviceModel int deviceModel) {
		// Only M2 reports 6 leads; S1, S2 and DEVICE_MODEL_NONE all report 1.
		return deviceModel == DeviceModel.DEVICE_MODEL_M2 ? 6 : 1;
	}

	public static int getDeviceMajorLeadIndex(@DeviceModel int deviceModel) {
		return deviceModel == DeviceModel.DEVICE_MODEL_M2 ? 1 : 0;
	}

	/**
	 * Any model other than S2 or M2, including DEVICE_MODEL_NONE, is shown as "S1".
	 */
	public static String getDeviceModelText(int model) {
		if (model == DeviceModel.DEVICE_MODEL_S2){
			return "S2";
		}
		if (model == DeviceModel.DEVICE_MODEL_M2){
			return "M2";
		}
		return "S1";
	}

	public static boolean isMultiLead(@DeviceModel int deviceModel){
		return deviceModel == DeviceModel.DEVICE_MODEL_M2;
	}

	public static int transformBatteryLevel(int battery){
		//battery: -1,无极; >=60,3级电; >=35,2级电; >=10,1级电; 其余0级电
		int batteryLevel = 4;
		// For example, 59 gives level 2 and -1 gives level 4; negatives other than -1 give level
		// 0.
		if (battery == -1){
			//无极
			batteryLevel = 4;
		}else if (battery >= 60){
			//3级电
			batteryLevel = 3;
		}else if (battery >= 35){
			//2级电
			batteryLevel = 2;
		}else if (battery >= 10){
			//1级电
			batteryLevel = 1;
		}else{
			//0级电
			batteryLevel = 0;
		}
		return batteryLevel;
	}

	public static int transformBatteryProgress(int batteryProgress) {
		int realProgress = 0;

		// Raises mid-range readings for display: 72 becomes 77, 47 becomes 50, 50 becomes 60, 90
		// becomes 90, and 95 or more becomes 100. Negatives other than -1 become 0.
		if (batteryProgress >= 95) {
			realProgress = 100;
		} else if (batteryProgress >= 85) {
			realProgress = 90;
		} else if (batteryProgress >= 70) {
			realProgress = batteryProgress + 5;
		} else if (batteryProgress >= 50) {
			realProgress = batteryProgress + 10;
		} else if (batteryProgress >= 45)   {
			realProgress = 50;
		} else if (batteryProgress >= 1) {
			realProgress = batteryProgress;
		} else if (batteryProgress == -1) {  // 无极
			realProgress = -1;
		} else { // 0;
			realProgress = 0;
		}
		return realProgress;
	}

	/**
	 * @return 需要升级时返回app内置的固件，否则返回null
	 */
	public static RawUtils.CardioGuardFirmwareVersion checkSecondDeviceUpgrade(Context context, String deviceVersion,
			boolean isMultiLead){
		// Monitor mode never upgrades. raw must be non-null, because its fields are logged before
		// the resId check.
		if (AppMode.isMonitorMode()) return null;
		RawUtils.CardioGuardFirmwareVersion raw = RawUtils.getRawCardioGuardFirmware(isMultiLead);

		Logger.d(TAG, "[固件版本]checkSecondDeviceUpgrade()called:" +
				" deviceVersion = "+deviceVersion
				+ ",raw-cf-version = "+raw.name
				+",raw-cf-id = "+raw.resId);

		// resId 0 means no bundled firmware resource is available.
		if (raw.resId == 0) return null;

		// Removes the firmware prefix from the raw name and splits the rest on underscores. The
		// device version must carry "ECG-AP-" and is split on dots, so both sides become lists of
		// numeric parts.
		String cf_ver[] = raw.name.replace(RawUtils.getCardioGuardFirmware(isMultiLead),"").split("_");
		if (!deviceVersion.contains("ECG-AP-")) {
			return null;
		}
		String ver[] = deviceVersion.replace("ECG-AP-", "").split("\\.");
		if (cf_ver.length != ver.length) {
			Logger.w(TAG, "[固件版本]checkSecondDeviceUpgrade()called,length diff: cfVersionCodes.len = "
					+ cf_ver.length + ",curVersionCodes.len = " + ver.length);
			return null;
		}
		int length = cf_ver.length;
		// Parts are compared from most to least significant, and the first difference decides. For
		// example, raw "1_3_8" against "ECG-AP-1.3.7" returns raw, while equal versions return
		// null. A non-numeric part throws NumberFormatException to the caller.
		for (int i = 0; i < length; i++) {
			int cfCode = Integer.parseInt(cf_ver[i]);
			int curCode = Integer.parseInt(ver[i]);
			if (cfCode > curCode) {
				return raw;
			}
			if (cfCode < curCode) {
				return null;
			}
		}
		return null;
	}

	/**
	 *
	 * @param context
	 * @param deviceVersion
	 * @return true需要升级
	 */
	public static boolean checkDeviceUpgrade(Context context, final String deviceVersion){
		if (AppMode.isMonitorMode()) return false;
		try {
			// The first entry under assets/bins is taken as the bundled firmware version; an empty
			// or missing list only logs an error.
			String bin[] = context.getAssets().list("bins");
			if (bin != null && bin.length > 0) {
				String version = bin[0];
				Logger.i(TAG, "[固件版本]checkDeviceUpgrade()called: deviceVersion="+deviceVersion+" ,binVersion="+version);
				// Result 0 means versions match, 1 means the device is older and needs upgrading,
				// and -1 means the app's bin is older; any other value falls through to false.
				int result = StringUtils.checkDeviceVersion(deviceVersion, version);
				Logger.d(TAG, "[固件版本]checkDeviceUpgrade()called: result = "+result);

				// The log-clear command is sent before the result is acted on, whatever the
				// comparison gives.
				if (StringUtils.isDeviceVersionLower137(deviceVersion)){
					Logger.w(TAG, "[固件版本]checkDeviceUpgrade()called:当前设备中的固件版本号低于1.3.7.0" +
							",开始清除设备log,deviceVersion="+deviceVersion);
					BluetoothStewarder.excuteCommand(new LogClearCommand());
				}

				if(result==0){
					Logger.i(TAG, "[固件版本]checkDeviceUpgrade()called:无需升级");
					return false;
				}else if (result==1){//设备版本低于app中的固件bin版本，升级
					return true;
				}else if (result==-1){
					Logger.i(TAG, "[固件版本]checkDeviceUpgrade()called:需要升级app版本");
					// When the app's firmware is older, the device is disconnected. A toast is
					// posted through the current activity's handler only if that activity is
					// running, and the method still returns false.
					ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
					final FFBaseActivity activity = FFAppManager.getAppManager().currentActivity();
					if (activity != null && activity.isRunning){
						activity.safeHandler().post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.makeText(activity,
										"checkDeviceUpgrade()called:app内部固件版本低于心电仪当前版本("+ deviceVersion +")，请升级app"
										,1).show();
							}
						});
					}
				}
			}else {
				Logger.e(TAG,"[固件版本]checkDeviceUpgrade()called:当前app中没有bin文件，无法做固件版本检查");
			}
		} catch (IOException e) {
			Logger.e(TAG, e);
			e.printStackTrace();
		}
		return false;
	}
}
