/*
 * Converts between ints or floats and little-endian byte arrays or lists, where byte 0 is the
 * lowest byte. It also formats a double to two decimals. Every method is static and keeps no
 * state; callers choose the byte count.
 */
package com.sollatix.demo.utils;

import java.util.List;
import java.util.Locale;

/**
 * 功能描述：基本对象转换工具类
 */
public final class BasicObjectConver {

	/**
	 * 将整数按低位在前的顺序写入len个字节到列表中
	 * 
	 * @param number
	 *            待转换的整形数值
	 * @param len
	 *            待转换的字节数
	 */
	public static void intToByte(List<Byte> byteList, int number, int len) {
		// For example, number 0x01020304 with len 2 appends 0x04 then 0x03. The shift is
		// arithmetic, so for len over 4 the extra bytes are 0x00 for non-negative numbers and 0xFF
		// for negative ones.
		for (int i = 0; i < len; i++) { // 0-低位，3-高位
			byteList.add(new Integer(number & 0xff).byteValue());// 取最低8位（1字节），将Integer转为byte
			number >>= 8;
		}
	}

	/**
	 * 将float转换为byte[]（小端）
	 */
	public static byte[] float2Byte(float data) {
		int intBits = Float.floatToIntBits(data);
		byte[] temp = new byte[4];
		for (int i = 0; i < 4; i++) {
			// temp is filled most significant byte first; the reversal below turns it into
			// little-endian. For example, 1.0f has bits 0x3F800000, so temp is {3F,80,00,00} and
			// the result is {00,80,3F} preceded by 00, that is {00,00,80,3F}.
			temp[i] = (byte) (intBits >> (24 - i * 8)); // int为4个字节
		}
		byte[] bytes = new byte[4];
		System.arraycopy(temp, 0, bytes, 0, 4);
		for (int i = 0; i < bytes.length / 2; i++) {
			byte temp2 = bytes[i];
			bytes[i] = bytes[bytes.length - i - 1];
			bytes[bytes.length - i - 1] = temp2;
		}
		return bytes;
	}

	/**
	 * 将byte数组(小端)转换为一个float
	 * 
	 * @param b byte数组
	 * @return float
	 */
	public static float byte2float(byte[] b) {
		int l = b[0];
		// Each mask clears the sign-extension bits that a negative byte brings in when it is
		// widened, before the next byte is ORed in. For example, {00,00,80,3F} rebuilds
		// 0x3F800000, which is 1.0f. At least four bytes are required.
		l &= 0xff;
		l |= ((long) b[1] << 8);
		l &= 0xffff;
		l |= ((long) b[2] << 16);
		l &= 0xffffff;
		l |= ((long) b[3] << 24);
		return Float.intBitsToFloat(l);
	}

	/**
	 * 将整数按低位在前的顺序写入bytes中从beginIdx开始的len个字节
	 * 
	 * @param number
	 *            待转换的整形数值
	 * @param len
	 *            待转换的字节数
	 */
	public static void intToByte(byte[] bytes, int number, int beginIdx,
			int len) {
		for (int i = 0; i < len; i++) { // 0-低位，3-高位
			bytes[beginIdx + i] = new Integer(number & 0xff).byteValue();// 取最低8位（1字节），将Integer转为byte
			number >>= 8;
		}
	}

	/**
	 * 4字节数组转整型 存储顺序：低位->高位 byte[3]为高位
	 */
	public static int byteToInt(byte[] byteBuff) {
		// Needs at least 4 bytes; any bytes after index 3 are ignored.
		int byte1 = byteBuff[0] & 0xff;
		int byte2 = byteBuff[1] & 0xff;
		int byte3 = byteBuff[2] & 0xff;
		int byte4 = byteBuff[3] & 0xff;
		return (byte1 | (byte2 << 8) | (byte3 << 16) | (byte4 << 24));
	}

	/**
	 * byte数组转整型 存储顺序：低位->高位
	 */
	public static int bytesToInt(byte[] byteBuff) {
		int vReturn = 0;
		for (int i = 0; i < byteBuff.length; i++) {
			// Byte i is shifted left by 8*i, so {0x10,0x27} gives 0x2710, which is 10000. An empty
			// array gives 0.
			vReturn |= ((byteBuff[i] & 0xff) << 8 * i);
		}
		return vReturn;
	}

	/**
	 * byte列表转整型 存储顺序：低位->高位
	 */
	public static int bytesToInt(List<Byte> byteBuff) {
		int vReturn = 0;
		for (int i = 0; i < byteBuff.size(); i++) {
			// Uses the same little-endian rule as the array version; an empty list gives 0.
			vReturn |= ((byteBuff.get(i) & 0xff) << 8 * i);
		}
		return vReturn;
	}

	/**
	 * 将整数按低位在前的顺序转成长度为len的byte[]
	 * 
	 * @param number
	 *            待转换的整形数值
	 * @param len
	 *            待转换的字节数组长度
	 * @return byte[0]存储低位
	 */
	public static byte[] intToByte(int number, int len) {
		byte[] byteRet = new byte[len];
		for (int i = 0; i < len; i++) { // 0-低位，3-高位
			byteRet[i] = new Integer(number & 0xff).byteValue();// 取最低8位（1字节），将Integer转为byte
			number >>= 8;
		}
		return byteRet;
	}
	
	/**
	 * 格式化为两位小数
	 */
	public static String cut(double cur) {
		// Formats with the default locale, so the decimal separator can be a comma; 3.14159
		// becomes "3.14" where the separator is a point.
		return String.format(Locale.getDefault(), "%.2f", cur);
	}

}
