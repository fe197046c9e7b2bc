// Stand-in for the Java side of Tencent Mars xlog (com.tencent.mars.xlog.Log): the static logging front that
// forwards to the installed LogImp (an Xlog appender). Only the members XLogger calls, plus the LogImp contract.
package com.tencent.mars.xlog;

import android.os.Build;

public class Log {

    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;

    /** What Log forwards to; Xlog implements it by appending to the day's log file. */
    public interface LogImp {
        void write(int level, String tag, String msg);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    /** Writes what is buffered to the file; isSync waits for the write to finish. */
    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void v(String tag, String msg) {
        write(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(LEVEL_ERROR, tag, msg);
    }

    /** Logs the formatted message followed by the throwable's stack trace, at error level. */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        String log = format == null ? "" : (obj == null || obj.length == 0 ? format : String.format(format, obj));
        log += "  " + android.util.Log.getStackTraceString(tr);
        write(LEVEL_ERROR, tag, log);
    }

    /** A short description of the device and system the app runs on. */
    public static String getSysInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("VERSION.RELEASE:[").append(Build.VERSION.RELEASE).append("]");
        sb.append(" VERSION.SDK_INT:[").append(Build.VERSION.SDK_INT).append("]");
        sb.append(" VERSION.CODENAME:[").append(Build.VERSION.CODENAME).append("]");
        sb.append(" VERSION.INCREMENTAL:[").append(Build.VERSION.INCREMENTAL).append("]");
        sb.append(" BOARD:[").append(Build.BOARD).append("]");
        sb.append(" DEVICE:[").append(Build.DEVICE).append("]");
        sb.append(" DISPLAY:[").append(Build.DISPLAY).append("]");
        sb.append(" FINGERPRINT:[").append(Build.FINGERPRINT).append("]");
        sb.append(" HOST:[").append(Build.HOST).append("]");
        sb.append(" MANUFACTURER:[").append(Build.MANUFACTURER).append("]");
        sb.append(" MODEL:[").append(Build.MODEL).append("]");
        sb.append(" PRODUCT:[").append(Build.PRODUCT).append("]");
        sb.append(" TAGS:[").append(Build.TAGS).append("]");
        sb.append(" TYPE:[").append(Build.TYPE).append("]");
        sb.append(" USER:[").append(Build.USER).append("]");
        return sb.toString();
    }

    private static void write(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.write(level, tag, msg);
        } else {
            // Before an appender is installed the messages go to the system console only.
            android.util.Log.println(toAndroidPriority(level), tag, msg == null ? "null" : msg);
        }
    }

    static int toAndroidPriority(int level) {
        switch (level) {
            case LEVEL_VERBOSE: return android.util.Log.VERBOSE;
            case LEVEL_DEBUG: return android.util.Log.DEBUG;
            case LEVEL_INFO: return android.util.Log.INFO;
            case LEVEL_WARNING: return android.util.Log.WARN;
            default: return android.util.Log.ERROR;
        }
    }
}
