/*
 * Static logging facade: each call writes to Android logcat under a "zxyl_"-prefixed tag, and d,
 * i, w and e also write to the XLogger file log with the unprefixed tag when storage permission is
 * granted. init must run first to choose the upload strategy and set up XLogger in the logs
 * directory. Until a strategy exists, the upload methods do nothing.
 */
package com.sollatix.demo.utils.log;

import android.content.Context;
import android.util.Log;

import com.tencent.mars.xlogger.XLogger;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileUtils;
import com.obdero.custom.utils.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Logger {

    private static final String TAG = "zxyl_";

    public final static String DIR_SEP = System.getProperty("file.separator");
    public final static String LINE_SEP = System.getProperty("line.separator");

    /**
     * These level values equal android.util.Log's priority constants, from VERBOSE (2) through
     * ASSERT (7).
     */
    public static final int V = 0x02;
    public static final int D = 0x03;
    public static final int I = 0x04;
    public static final int W = 0x05;
    public static final int E = 0x06;
    public static final int A = 0x07;
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    private static ILoggerStrategy sLoggerStrategy;


    /**
     * Both upload entry points check this gate, together with a non-null strategy.
     */
    private static boolean sIsLogFileUploadEnable = true;

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * A non-null custom strategy always replaces the current one, while a null one keeps any
     * existing strategy or creates a DefaultLogStrategy the first time, so repeated init(context)
     * calls don't reset it. The app version code and name go to XLogger as extra info.
     */
    public static void init(Context context, ILoggerStrategy customerStrategy) {
        if (customerStrategy == null) {
            if (sLoggerStrategy == null) {
                sLoggerStrategy = new DefaultLogStrategy();
            }
        } else {
            sLoggerStrategy = customerStrategy;
        }
        String extraInfo = "APP.VERSION_CODE:[" + AppUtils.getVersionCode(context) + "]" + "\n"
                + "APP.VERSION_NAME:[" + AppUtils.getAppVersionName(context) + "]";
        //初始化日志文件
        XLogger.init(context, FileUtils.getLogsDir(), true, extraInfo);
    }

    public static void upload(int i) {
        if (sLoggerStrategy != null && sIsLogFileUploadEnable)
            sLoggerStrategy.upload(i);
    }

    /**
     * 由日期变化广播调用，写入一条日志
     */
    public static void createLogFile(){
        XLogger.i(TAG + "Logger","createLogFile() called by DateChangeReceiver...");
    }


    /**
     * 立即触发一次日志文件上传的流程，不检查上传间隔
     */
    public static void uploadOnceImmediately(boolean needUploadTodayLog) {
        if (sLoggerStrategy != null && sIsLogFileUploadEnable)
            sLoggerStrategy.uploadOnceImmediately(needUploadTodayLog);
    }


    /**
     * Verbose messages go to logcat only and never reach the file log.
     */
    public static void v(String tag, String msg) {
        Log.v(TAG + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG + tag, msg);
        //在调用此方法前，一定要确认应用是否有sdcard的权限
        if (ZXPermission.isStoragePermissionGranted())
            XLogger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG + tag, msg);
        //在调用此方法前，一定要确认应用是否有sdcard的权限
        if (ZXPermission.isStoragePermissionGranted())
            XLogger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG + tag, msg);
        //在调用此方法前，一定要确认应用是否有sdcard的权限
        if (ZXPermission.isStoragePermissionGranted())
            XLogger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable throwable) {
        // Supplies a fixed placeholder message when only a throwable is logged.
        e(tag, "[应用日志]Empty message:", throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(TAG + tag, msg, throwable);
        //在调用此方法前，一定要确认应用是否有sdcard的权限
        if (ZXPermission.isStoragePermissionGranted())
            XLogger.e(tag, throwable, msg);
    }


}
