/*
 * Wraps the Mars xlog native logger behind static methods. Loading XLogger runs its static block,
 * which loads the native libraries. init then opens a file appender in logPath, named with the
 * "zxyl" prefix and cached under the app files directory, and installs Xlog as the Log
 * implementation. The logging methods go to that appender only after init has run. The file
 * helpers find log files, build zip names from them and check whether a zip already exists.
 */
package com.tencent.mars.xlogger;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLogger {

    /** 用于匹配日志文件名中的日期 */
    private static final SimpleDateFormat FORAMT_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private static final SimpleDateFormat FORAMT_HHmmss = new SimpleDateFormat("_HHmmss", Locale.CHINA);
    /** 用于生成zip的文件名 */
    private static final SimpleDateFormat FORAMT_MMddHH = new SimpleDateFormat("_MMddHH", Locale.CHINA);

    /** 加载xlog所需的native库 */
    static {
        // The shared C++ runtime is loaded before marsxlog, which links against it.
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");
    }
    /**
     * Accepts a file only if its name ends in ".zip" and contains the given text anywhere in it.
     */
    private static final class ZipFilenameFilter implements FilenameFilter {
        private final String fileName;
        public ZipFilenameFilter (String filterName) {
            this.fileName = filterName;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".zip") && name.contains(fileName);
        }
    }

    /**
     *
     * @param context getFilesDir（）时候用
     * @param logPath 文件路径
     * @param logConsole 未使用，控制台输出始终关闭
     * @param appinfo 未使用
     */
    public static void init(Context context, String logPath, boolean logConsole, String appinfo) {

        // These settings go straight into the Xlog config below; cachedays gets keepDays, which is
        // 0.
        final int mode = 0, compress = 0, level = 0, keepDays = 0;
        final String fileName = "zxyl", publicKey = "";
        final String cacheDir = context.getFilesDir() + "/" + "zxyl_logs";

        Xlog.XLogConfig config = new Xlog.XLogConfig();

        config.mode = mode;
        config.logdir = logPath;
        config.nameprefix = fileName;
        config.pubkey = publicKey;
        config.compressmode = compress;
        config.compresslevel = level;
        config.cachedir = cacheDir;
        config.cachedays = keepDays;
        config.level = 1;

        Xlog.appenderOpen(config);
        // Console output is turned off here whatever logConsole says.
        Xlog.setConsoleLogOpen(false);

        Log.setLogImp(new Xlog());
    }

    public static void close() {
        // Closes the appender opened by init; messages logged afterwards do not reach the file
        // through it.
        Log.appenderClose();
    }

    public static void flush() {
        // Passes true, whereas d, i, w and e pass false after each message; v does not flush at
        // all.
        Log.appenderFlush(true);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        Log.appenderFlush(false);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        Log.appenderFlush(false);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        Log.appenderFlush(false);
    }

    public static void e(String tag, Throwable throwable, String msg) {
        if (throwable == null) {
            Log.e(tag, msg);
        } else {
            // With a throwable, its stack trace is written along with msg; the null format-args
            // array means msg is used as given.
            Log.printErrStackTrace(tag, throwable, msg, (Object[]) null);
        }
        Log.appenderFlush(false);
    }

    /**
     * Only the extension is checked: both ".log" and ".xlog" count.
     */
    public static boolean isLogFile(File logFile) {
        String fileName = logFile.getName();
        return fileName.endsWith(".log") || fileName.endsWith(".xlog");
    }

    /** 生成日志文件对应的zip文件路径 */
    public static String toZipPath(File logFile) {
        String filePath = logFile.getAbsolutePath();
        final String fileName = logFile.getName();
        if (fileName.endsWith(".log")) {
            // replace acts on the whole absolute path and on every match, so "zxyl_" or ".log" in
            // a directory name is removed too.
            filePath = filePath.replace(".log", "").replace("zxyl_", "");
        } else if (fileName.endsWith(".xlog")) {
            filePath = filePath.replace(".xlog", "").replace("zxyl_", "");
        }
        // For example "/d/zxyl_app.xlog" becomes "/d/app", then gets "_" plus the current month,
        // day and hour and ".zip" appended.
        filePath = filePath + FORAMT_MMddHH.format(new Date()) + ".zip";
        return filePath;
    }

    public static boolean hasLogFileZip(File logFile) {
        File parent = logFile.getParentFile();
        String name = logFile.getName();
        if (name.endsWith(".log")) {
            // Strips the name the same way toZipPath does, so a zip made from that path contains
            // this stripped name and the filter matches it.
            name = name.replace(".log", "").replace("zxyl_", "");
        } else if (name.endsWith(".xlog")) {
            name = name.replace(".xlog", "").replace("zxyl_", "");
        }
        File[] childs = parent.listFiles(new ZipFilenameFilter(name));
        // listFiles returns null when the parent cannot be listed, which is reported here as no
        // zip.
        return childs != null && childs.length > 0;
    }

    /**
     * 判断是否为今天生成的xlog日志文件
     */
    public static boolean isTodayLogFile(File logFile) {
        final String fileName = logFile.getName();
        final Date now = new Date();
        String timeString = FORAMT_yyyyMMdd.format(now);
        // A date formatted as yyyyMMdd should be eight characters; any other length is only
        // logged, and the check below still runs.
        if (timeString.length() != 8)
            XLogger.w("XLogger", "isTodayLogFile()出现异常，timeString=" + timeString + " ,now=" + now.toString() + " ,filePath=" + logFile.getAbsolutePath());
        // Matches today's date anywhere in the name, and only for ".xlog" files, so a ".log" file
        // is never treated as today's.
        return fileName.contains(timeString) && fileName.endsWith(".xlog");
    }

    /** 获取当前系统的运行情况 */
    public static String getSysInfo() {
        return Log.getSysInfo();
    }
}
