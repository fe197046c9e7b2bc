/*
 * Defines string keys under the com.sollatix prefix for Bluetooth link, device data, storage,
 * upload and app events. Every value in the class is distinct, so no two keys can be mistaken for
 * each other when their strings are compared. Each key is a plain public static final String with
 * no logic attached.
 */
package com.sollatix.demo.bluetooth.utils;

/**
 * Each field is a compile-time String constant, so Java copies its value into any class that uses
 * it; after changing a value, those classes must be recompiled to see it.
 */
public class BluetoothConstant {
	// char1上数据可读
	public static final String ACTION_CHAR1_DATA_AVAILABLE = "com.sollatix.ACTION_CHAR1_DATA_AVAILABLE";
	// char3上数据可读
	public static final String ACTION_CHAR3_DATA_AVAILABLE = "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE";

	/**
	 * 外设已连接
	 */
	public static final String ACTION_PERIPHERAL_CONNECTED = "com.sollatix.ACTION_PERIPHERAL_CONNECTED";

	/**
	 * 链接断开
	 */
	public static final String ACTION_GATT_DISCONNECTED = "com.sollatix.ACTION_GATT_DISCONNECTED";
	/**
	 * 服务也连接上服务器
	 */
	public static final String ACTION_SERVER_CONNECT = "com.sollatix.server.connect";

	/**
	 * 绑定连接完成
	 */
	public static final String ACTION_BINDCONNECT_COMMAND_FINISH = "com.sollatix.ACTION_BINDCONNECT_COMMAND_FINISH";


	/**
	 * 算法处理
	 */
	public static final String ACTION_ALG_PROCESS = "com.sollatix.alg.process";
	/**
	 * 手机空间不够
	 */
	public static final String PHONE_SPACE_NOT_ENOUGH = "com.sollatix.phone.space.not.enough";

	/**
	 * 收到信号强度
	 */
	public static final String ACTION_RSSI_RECEIVED = "com.sollatix.ACTION_RSSI_RECEIVED";

	/**
	 * 实时丢包率
	 */
	public static final String ACTION_REALTIME_POINT_LOSE = "com.sollatix.ACTION_POINT_LOSE";
	/**
	 * 最后10包丢包率
	 */
	public static final String ACTION_REALTIME_POINT_LOSE_LAST_TEN_PKG = "com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG";

	/**
	 * 内存空间百分比
	 */
	public static final String ACTION_FLASH_STORAGE_PERCENT = "com.sollatix.ACTION_FLASH_STORAGE_PERCENT";

	/**
	 * This and the constants below drop the ACTION_ prefix in the name but still use the
	 * com.sollatix prefix in the value.
	 */
	public static final String ACTION_CHAR4_SPEED = "com.sollatix.CHAR4_SPEED";


	/**
	 * In this value the constant's full name follows the prefix, spelling included, so the name
	 * and the string must be edited together.
	 */
	public static final String ACTION_RECEIVED_ONE_SEGMETN_DATA_DOWNLOADED = "com.sollatix.ACTION_RECEIVED_ONE_SEGMETN_DATA_DOWNLOADED";
	/**
	 * From here on, each value is com.sollatix. followed by the constant's own name, and a new key
	 * added here should keep that pattern.
	 */
	public static final String BATTERY = "com.sollatix.BATTERY";
	public static final String HEART_RATE = "com.sollatix.HEART_RATE";

	public static final String ONE_MINUTE_ORIGIN_DATA = "com.sollatix.ONE_MINUTE_ORIGIN_DATA";
	public static final String ECGDATA_UPLOAD_RESULT = "com.sollatix.ECGDATA_UPLOAD_RESULT";
	public static final String ELECTRODE = "com.sollatix.ELECTRODE";
	public static final String CURRENT_MODE = "com.sollatix.CURRENT_MODE";




}
