/*
 * Base for request/response exchanges with the device. Each subclass supplies the request bytes, a
 * mark length and a type code, and a reply matches when its first markLength bytes equal the
 * request's. getValueBody strips those mark bytes, and nextCommand may return a follow-up command
 * to send. Timeouts go through getTimeOutCommand, canResend counts down the retry budget captured
 * at construction, and comparator orders commands by priority, highest first.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * @Title: Command
 * @Description: 本地蓝牙命令
 * 
 */
public abstract class Command implements Serializable {

	public static final String TAG = "Command";

	public NotityCallback mCallback;
	/**
	 * Set from resendTimes() inside the base constructor. That call happens before the subclass's
	 * own fields are initialized, so an override must not depend on them.
	 */
	private int resendTimes = 0;
	public String macAddress;
	
	public Command(){
		this.resendTimes = resendTimes();
	}

	/**
	 * 设备命令。
	 * */
	public abstract byte[] getCommand();

	/**
	 * 命令的有效位长度数
	 * */
	public abstract int getCommandMarkLength();

	/**
	 * 匹配返回命令
	 * */
	public boolean match(byte[] response) {
		if (response == null || response.length == 0)
			return false;
		// A mark length of zero or less never matches. Example: FlashStorageCommand has mark 2 and
		// request {0x05,0x03}, so it matches {0x05,0x03,...} but not {0x05,0x04,...}.
		int markLength = getCommandMarkLength();
		if (markLength <= 0 || response.length < markLength)
			return false;
		byte[] mark = getCommand();
		int i = 0;
		for (; i < markLength; i++) {
			if (mark[i] != response[i])
				return false;
		}
		return true;
	}

	/**
	 * 获得返回命令的有效值
	 * */
	public byte[] getValueBody(byte[] response) {
		// Example: markLength 1 and response {0x13,0x01} give {0x01}. A response shorter than the
		// mark yields an empty array, and a mark of zero or less returns the response array itself
		// rather than a copy.
		int markLength = getCommandMarkLength();
		if (response == null || response.length == 0)
			return new byte[0];
		if (response.length < markLength)
			return new byte[0];
		if (markLength <= 0)
			return response;
		int length = response.length - markLength;
		byte[] values = new byte[length];
		System.arraycopy(response, markLength, values, 0, length);
		return values;
	}

	/**
	 * 指令类型
	 * 
	 * @see CommandType
	 * */
	public abstract int commandType();

	/**
	 * 请求这个命令后，会返回对应协议指令。当前命令需要等待并处理该命令时，返回该命令对象。否则返回null。
	 * */
	public abstract Command nextCommand(int flag, byte... values);

	/**
	 * 处理请求指令后续工作
	 */
	public void subsequent(int flag) {
	}

	/**
	 * 指令超时后的重发次数
	 * */
	public int resendTimes() {
		return 0;
	};

	public boolean canResend() {
		// Each true result uses up one retry; with the default budget of 0 it returns false at
		// once.
		if (resendTimes > 0) {
			resendTimes -= 1;
			return true;
		}
		return false;
	}
	
	public boolean resend() {
		return false;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * 命令的优先级；值越大越靠前
	 */
	public int getPriority() {
		return 0;

	}

	/**
	 * 超时时间
	 * */
	public long timeOut() {
		return 5000;
	};

	/**
	 * 命令描述
	 * */
	public String description() {
		return "";
	};

	@Override
	public String toString() {
		return StringUtils.byteToString(getCommand());
	}
	
	/**
	 * 超时延时处理
	 * */
	public Command getTimeOutCommand(int flag) {
		return null;
	}

	/**
	 * 命令回调接口
	 * 
	 * @See {@link NotityCallback}
	 * 
	 */
	public NotityCallback getmCallback() {
		return mCallback;
	}

	public void setmCallback(NotityCallback mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * 命令的优先级排序
	 * 
	 * @see #getPriority()
	 */
	public static Comparator<Command> comparator() {
		return new Comparator<Command>() {

			@Override
			public int compare(Command lhs, Command rhs) {
				// Subtracting the priorities puts higher values first. For example, lhs priority 5
				// and rhs priority 0 give -5, so the priority-5 command sorts ahead.
				return rhs.getPriority() - lhs.getPriority();
			}
		};
	}

	/**
	 * 处理协议类型和返回状态
	 * @param commandType
	 * @param status
	 */
	public void writerResponse(int commandType, int status) {
		
	}

}
