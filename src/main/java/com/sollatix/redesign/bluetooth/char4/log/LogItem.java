/*
 * Decodes one 6-byte firmware log record into type, parameter and a timestamp in seconds, and maps
 * type codes to display strings; LogDownloader builds one per record and branches on getType.
 */
package com.sollatix.redesign.bluetooth.char4.log;

import com.sollatix.demo.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import ndk.ECGUtils;

/**
 * 描述：设备固件log的数据实体类
 */
public class LogItem {

    public static final String TAG = "LogItem";

    // 正常开机 log 类型
    public static final int LOG_TYPE_BOOT = 1;
    // 正常关机 log 类型
    public static final int LOG_TYPE_SHUTDOWN = 2;
    // 采样率错误 log 类型
    public static final int LOG_TYPE_ADC_ERROR = 3;
    // RTC 错误 log 类型
    public static final int LOG_TYPE_RTC_TIME_ERROR = 4;
    // 异常关机 log 类型
    public static final int LOG_TYPE_SHUTDOWN_ERROR = 5;
    // 事件记录 log 类型
    public static final int LOG_TYPE_EVENT_RECORD = 6;

    private int type;
    private int param;
    // 时间戳
    private int timestamp;

    private boolean isValid;

    /**
     * Copy of the raw record; it stays zero-filled when the three-argument constructor is used.
     */
    private byte[] originData = new byte[6];

    /**
     * 构造器：第1个byte为类型，第2个byte为参数，后4个byte为时间戳
     * @param data 6个字节的log数据
     */
    public LogItem(byte[] data) {
        // Copies exactly 6 bytes, so data must hold at least 6 or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(data,0, originData, 0, 6);
        // type keeps Java's signed byte, so a code byte of 0x80 or above becomes negative and
        // falls through to the unknown-type string.
        type = originData[0];
        param = originData[1];

        // 转成 无符号整型 （因为 byte 类型是有符号的，在java中，byte 的范围是 -128 ~ 127， 如果是负数，
        // 转成无符号整型后需要加上 256）
        if(param < 0) {
            param += 256;
        }

        byte[] currentLogBytes = new byte[4];
        System.arraycopy(originData, 2, currentLogBytes, 0, 4);
        // Bytes 2 to 5 give the timestamp in seconds via ECGUtils.reverseByteToInt, the same
        // conversion LogDownloader uses for packet addresses.
        timestamp = ECGUtils.reverseByteToInt(currentLogBytes);

        Logger.v(TAG, "[设备log]解析出一条新的设备log：" + toString());
    }

    /**
     * @param type : log 类型
     * @param param : log 参数
     * @param timestamp : 日志时间戳
     */
    public LogItem(int type, int param, int timestamp) {
        this.type = type;
        this.param = param;
        this.timestamp = timestamp;
    }

    public boolean isLogValid() {
        return isValid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getParam() {
        return param;
    }

    public byte[] getOriginData() {
        return originData;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("LogItem{");
        sb.append("类型=").append(getTypeString(type));
        sb.append(", 参数=").append(param);
        sb.append(", 时间戳=").append(timestamp)
                .append("[")
                .append(timstampFormat(timestamp))
                .append("]");
        sb.append('}');
        return  sb.toString();
    }

    /**
     * 将秒级时间戳格式化为日期字符串
     */
    private String timstampFormat(int timestamp) {
        // Multiplies by 1000L so seconds become milliseconds without int overflow; the format uses
        // the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000L));
    }


    /**
     * Unknown codes, including negative ones, return text carrying the numeric code, so logs still
     * show the value.
     */
    public static String getTypeString(int type) {
        String result = "未知类型[code:" + type + "]";
        switch (type) {
            case LOG_TYPE_BOOT:
                result = "正常开机[code:1]";
                break;
            case LOG_TYPE_SHUTDOWN:
                result = "正常关机[code:2]";
                break;
            case LOG_TYPE_ADC_ERROR:
                result = "采样率错误[code:3]";
                break;
            case LOG_TYPE_RTC_TIME_ERROR:
                result = "RTC错误[code:4]";
                break;
            case LOG_TYPE_SHUTDOWN_ERROR:
                result = "异常关机[code:5]";
                break;
            case LOG_TYPE_EVENT_RECORD:
                result = "事件记录[code:6]";
                break;
        }
        return result;
    }
}
