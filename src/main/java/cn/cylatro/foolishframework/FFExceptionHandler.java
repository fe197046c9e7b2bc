/*
 * Installs itself as the process's default uncaught-exception handler, writes a crash report, lets
 * a callback show something to the user, and then kills the process. init must run first: it
 * stores the log directory, package info and callback, and remembers the previously installed
 * handler as a fallback. On a crash, uncaughtException calls handleException. That method logs the
 * throwable, has saveCrashInfo build and write the report, and starts a Looper thread for the
 * callback. The crashing thread then sleeps for the exit delay and kills its own process.
 */
package cn.cylatro.foolishframework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常信息（应用版本、设备信息、堆栈）写入日志目录，
 * 通过回调提示用户，然后结束进程
 */
public class FFExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "FFExceptionHandler";

    /**
     * How long the callback (e.g. a toast) is given to show before the process is killed.
     */
    private static final long EXIT_DELAY_MILLIS = 3000;

    /**
     * Created lazily inside the synchronized getInstance; every access goes through that method.
     */
    private static FFExceptionHandler sInstance;

    /**
     * Formats the crash time into the log file name using only digits, dashes and underscores, so
     * the name needs no escaping.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);

    private Context mContext;
    private String mLogFilePath;
    private PackageInfo mPackageInfo;
    private ExceptionHandleCallback mCallback;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public interface ExceptionHandleCallback {
        /**
         * Runs on a thread with its own Looper, so a Toast can be shown from here.
         */
        void onHandleException(Throwable ex);
    }

    private FFExceptionHandler() {
    }

    public static synchronized FFExceptionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FFExceptionHandler();
        }
        return sInstance;
    }

    /**
     * @param logFilePath crash logs are written into this directory; null or empty writes none
     * @param packInfo    version name/code written at the head of each log; may be null
     */
    public void init(Context context, String logFilePath, PackageInfo packInfo, ExceptionHandleCallback callback) {
        // Prefers the application context so the singleton does not keep an activity alive after
        // init.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLogFilePath = logFilePath;
        mPackageInfo = packInfo;
        mCallback = callback;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // init may be called again; never chain to ourselves.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable. In that case the earlier
        // handler, when there is one, takes over and this handler does not kill the process.
        // Without an earlier handler, control falls through to the delay and the kill.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            // Blocks the crashing thread, not the callback thread, so the callback's Looper keeps
            // processing messages during the wait.
            Thread.sleep(EXIT_DELAY_MILLIS);
        } catch (InterruptedException e) {
            Log.e(TAG, "uncaughtException: ", e);
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * @return false when there is nothing to handle, so the system handler takes over
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.e(TAG, "handleException: ", ex);
        saveCrashInfo(ex);
        if (mCallback != null) {
            // The callback gets a new thread because the crashing thread may be the main thread,
            // which is stuck in this handler. Looper.prepare lets the callback create Handlers or
            // a Toast there, and Looper.loop keeps the thread serving them until the process is
            // killed.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    mCallback.onHandleException(ex);
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    private void saveCrashInfo(Throwable ex) {
        if (TextUtils.isEmpty(mLogFilePath)) {
            return;
        }
        // Report layout: the version lines when package info was given, then brand, model, SDK
        // level and release, then the full stack trace including its causes.
        StringBuilder sb = new StringBuilder();
        if (mPackageInfo != null) {
            sb.append("versionName=").append(mPackageInfo.versionName).append('\n');
            sb.append("versionCode=").append(mPackageInfo.versionCode).append('\n');
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(stringWriter.toString());

        File dir = new File(mLogFilePath);
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "saveCrashInfo: cannot create " + mLogFilePath);
            return;
        }
        // Names have one-second resolution; FileWriter without append replaces an existing file of
        // the same name.
        File file = new File(dir, "crash-" + mFormat.format(new Date()) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(sb.toString());
        } catch (IOException e) {
            Log.e(TAG, "saveCrashInfo: ", e);
        } finally {
            // close runs whether or not write failed, so the file handle is always released.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
