/*
 * Collects raw packets and reports suspected packet loss. Callers buffer bytes with addExp, and
 * post checks one batch's split file sizes and packet count. It sends a crash report with the
 * buffered packets, and a server notice, only when a short time span still came out abnormal.
 */
package com.sollatix.redesign.bluetooth;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describe:数据包长度异常，用于辅助统计数据中的丢包情况
 */
public class FileSizeException extends Exception {

    /**
     * A complete batch is expected to hold this many packets.
     */
    private static final int NORMAL_COUNT = 300;
    /**
     * Each split file is expected to be exactly this size. An empty fileSizes array counts as
     * normal.
     */
    private static final int NORMAL_SIZE = 15000;

    /**
     * Static and shared. Buffered packets are cleared only when a report is sent, so they
     * otherwise keep accumulating across calls.
     */
    private static final List<byte[]> exps = new ArrayList<>();

    public FileSizeException(String msg) {
        super(msg);
    }

    public static void addExp(byte[] bytes){
        exps.add(bytes);
    }

    /**
     *
     * @param firstTimeStamp the current timestamp
     * @param lastTimeStamp the next timestamp
     * @param currentAddress the current address
     * @param top the previous address
     * @param fileSizes the split file sizes
     * @param pckCount the packet count
     */
    public static void post(int firstTimeStamp,int lastTimeStamp,int currentAddress,int top,int[] fileSizes,int pckCount){
        boolean allNormalSize = true;
        for (int fileSize : fileSizes) {
            if (fileSize != NORMAL_SIZE){
                allNormalSize = false;
                break;
            }
        }

        //如果文件大小异常或包数不等于300，且时间戳跨度小于65，则认为丢包
        if (!allNormalSize || pckCount != NORMAL_COUNT) {
            // For example, timestamps 100 and 160 give 60, which is below 65 and is reported. 100
            // and 170 give 70, which is not reported.
            int duration = lastTimeStamp - firstTimeStamp;
            if (duration < 65) {
                StringBuilder builder = new StringBuilder(BLEProcessHelper.getAccountInfo()
                        + ",size = [" + Arrays.toString(fileSizes) + "],pckCount = [" + pckCount + "],currentTimestamp = [" + firstTimeStamp + "],nextTimestamp = [" + lastTimeStamp + "],currentAddress = [" + currentAddress + "],preAddress = [" + top + "]\n");
                for (byte[] bytes1 : exps) {
                    builder.append("[");
                    builder.append(StringUtils.byteToString(bytes1));
                    builder.append("]\n");
                }
                // Clearing after copying keeps the next report from repeating these packets.
                exps.clear();
                CrashReport.postCatchedException(new FileSizeException(builder.toString()));
                //通知服务端有丢包事件
                RetrofitManger.reportEcgDataPckError(String.valueOf(firstTimeStamp * 1000L));
            }
        }
    }
}
