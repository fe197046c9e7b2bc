/*
 * Record of a BLE device that moves between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same twelve fields in the same order. The Parcel format needs
 * this because values are read back by position, not by name. The serial number sets the device
 * generation, which in turn picks one of two log area start addresses. toString prints the fields
 * as pretty-printed JSON.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BleDevice implements Parcelable {
	/**
	 * Returned by getLogAreaStartAddress for every generation except 2.
	 */
	public static final int LOG_AREA_START_ADDRESS = 0x01FFF00A;
	public static final int LOG_AREA_START_ADDRESS_GEN2 = 0x3DDFF000;

	private String name;
	private String UUID;
	private String macAddress;
	private String sn;

	private long lastScannedTime;//最后一次扫描到的时间
	private int lastSignalStrength;//最后一次扫描到的信号强度
	private boolean isConnecting = false;//是否在连接中
	/**是否在升级模式*/
	private boolean isUpdateMode;

	/**硬件版本*/
	private String hardwareVer;

	/**最后一次同步的手机上的用户id*/
	private long phoneNumId;

	/**最后一次同步时，手机要同步的用户（不一定是phoneNumId，也可能绑定到其他用户）*/
	private long userId;

	/**存储状态*/
	private int storageStatus;

	public BleDevice(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.UUID);
		dest.writeString(this.macAddress);
		dest.writeString(this.sn);
		dest.writeLong(this.lastScannedTime);
		dest.writeInt(this.lastSignalStrength);
		dest.writeByte(this.isConnecting ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isUpdateMode ? (byte) 1 : (byte) 0);
		dest.writeString(this.hardwareVer);
		dest.writeLong(this.phoneNumId);
		dest.writeLong(this.userId);
		dest.writeInt(this.storageStatus);
	}

	/**
	 * Reads fields in exactly the order they were written. A mismatch shifts every later field and
	 * reads values of the wrong type.
	 */
	protected BleDevice(Parcel in) {
		this.name = in.readString();
		this.UUID = in.readString();
		this.macAddress = in.readString();
		this.sn = in.readString();
		this.lastScannedTime = in.readLong();
		this.lastSignalStrength = in.readInt();
		this.isConnecting = in.readByte() != 0;
		this.isUpdateMode = in.readByte() != 0;
		this.hardwareVer = in.readString();
		this.phoneNumId = in.readLong();
		this.userId = in.readLong();
		this.storageStatus = in.readInt();
	}

	/**
	 * Android uses this to rebuild instances from a Parcel; it calls the protected constructor.
	 */
	public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
		@Override
		public BleDevice createFromParcel(Parcel source) {
			return new BleDevice(source);
		}

		@Override
		public BleDevice[] newArray(int size) {
			return new BleDevice[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String number) {
		this.sn = number;
	}

	public long getLastScannedTime() {
		return lastScannedTime;
	}

	public void setLastScannedTime(long lastScannedTime) {
		this.lastScannedTime = lastScannedTime;
	}

	public void setLastSignalStrength(int lastSignalStrength) {
		this.lastSignalStrength = lastSignalStrength;
	}
	public int getLastSignalStrength() {
		return lastSignalStrength;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean connecting) {
		isConnecting = connecting;
	}

	public boolean isUpdateMode() {
		return isUpdateMode;
	}

	public void setUpdateMode(boolean updateMode) {
		isUpdateMode = updateMode;
	}

	public void setHardwareVer(String hardwareVer) {
		this.hardwareVer = hardwareVer;
	}

	public String getHardwareVer() {
		return hardwareVer;
	}

	public long getPhoneNumId() {
		return phoneNumId;
	}

	public void setPhoneNumId(long phoneNumId) {
		this.phoneNumId = phoneNumId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getStorageStatus() {
		return storageStatus;
	}

	public void setStorageStatus(int storageStatus) {
		this.storageStatus = storageStatus;
	}

	@Override
	public String toString() {
		// Builds a new pretty-printing Gson on each call. Static address constants are skipped, so
		// only instance fields appear in the output.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	/**
	 * 获取设备的产品代次，由序列号的第二位数字决定
	 * @return 返回设备的代次。
	 */
	public int getDeviceGeneration() {
		// Subtracting '0' turns the second character into its digit value, so a serial such as
		// "X2..." gives 2. A non-digit character gives some other number. A null sn, or one
		// shorter than two characters, throws.
		return sn.charAt(1) - '0';
	}

	/**
	 * 获取设备的存储区起始地址
	 * @return 设备的存储区起始地址
	 */
	public int getLogAreaStartAddress() {
		// Only generation 2 gets the second address. Every other value, including 1 or a non-digit
		// result, falls through to LOG_AREA_START_ADDRESS.
		if(getDeviceGeneration() == 2) return LOG_AREA_START_ADDRESS_GEN2;
		else return LOG_AREA_START_ADDRESS;
	}
}
