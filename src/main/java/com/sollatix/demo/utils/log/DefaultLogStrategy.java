/*
 * Log strategy whose upload asks the server, through RetrofitManger.loadLogReq, which days of log
 * files it wants, then passes each matching file in the log directory to uploadLogFileAndDelete.
 * The path and header hooks return empty strings, and onFileCreated and uploadOnceImmediately do
 * nothing, so in this class upload(from) is the only path that sends files.
 */
package com.sollatix.demo.utils.log;

import android.text.TextUtils;

import com.tencent.mars.xlogger.XLogger;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.file.FileUtils;
import com.obdero.extern.network.SubDataEntity;

import java.io.File;
import java.io.FileFilter;

public class DefaultLogStrategy implements ILoggerStrategy {
    public static final String TAG = "DefaultLogStrategy";

    /**
     * Accepts only existing regular files that XLogger.isLogFile recognises; a null path is
     * rejected before any file call.
     */
    protected FileFilter LOG_FILE_FILTER =new FileFilter(){
        @Override
        public boolean accept(File pathname) {
            return pathname != null && pathname.exists() && pathname.isFile() && XLogger.isLogFile(pathname);
        }
    };

    @Override
    public synchronized String getPath(int level, String stacks, Throwable throwable) {
        return "";
    }

    /**
     * Ends with the separator so upload can append a file name directly to build zxyl_<day>.xlog
     * paths.
     */
    public String getDirPath() {
        return FileUtils.APP_DIR + "logs" + Logger.DIR_SEP;
    }

    @Override
    public synchronized void upload(int from) {
        Logger.d(TAG, "[应用日志]upload()called:fromCode = " + from);
        RetrofitManger.loadLogReq()
                .subscribe(new HttpObserver<SubDataEntity<String>>() {
                    @Override
                    public void onSuccess(SubDataEntity<String> s) {
                        // The server replies with a comma-separated list of days. Each entry must
                        // be exactly 8 characters and names the XLogger file of that day,
                        // zxyl_<day>.xlog, in the log directory.
                        String days = s.getSubData1();
                        Logger.d(TAG, "[应用日志]查询是否需要上传日志文件，查询结果：" + days);
                        if (TextUtils.isEmpty(days)) {
                            Logger.d(TAG, "[应用日志]没有需要上传的log文件");
                        } else {
                            // String.split drops trailing empty entries but keeps inner ones,
                            // which then fail the length check. Example: "12345678,,99" uploads
                            // zxyl_12345678.xlog and logs errors for "" and "99".
                            String[] sp = days.split(",");
                            String appLogDirPath = getDirPath();
                            for (String day : sp) {
                                if (day.length() != 8) {
                                    Logger.e(TAG, "[应用日志]day的内容可能存在问题，day=" + day + " ,days=" + days);
                                } else {
                                    String filePath = appLogDirPath + "zxyl_" + day + ".xlog";
                                    File file = new File(filePath);
                                    // Missing files and directories are only logged, and the loop
                                    // goes on to the next day.
                                    if (!file.exists()) {
                                        Logger.w(TAG, "[应用日志]无法上传log文件，该文件不存在:" + filePath);
                                    } else {
                                        if (!file.isFile()) {
                                            Logger.w(TAG, "[应用日志]无法上传log文件，该文件不是一个文件，可能是个目录");
                                        } else {
                                            uploadLogFileAndDelete(file, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The two helpers differ only in the second LogUploadTask argument, true here and false below,
     * and both queue the task through excute.
     */
    protected void uploadLogFileAndDelete(File file, boolean needCheck) {
        new LogUploadTask(file, true, needCheck).excute();
    }

    protected void uploadLogFileNotDelete(File file, boolean needCheck) {
        new LogUploadTask(file, false, needCheck).excute();
    }

    /**
     * Returns true only for an existing directory; a null, missing or non-directory path is logged
     * and gives false.
     */
    protected boolean isLogDirValidate(String path) {
        if (path == null) {
            Logger.w(TAG, "[应用日志]停止log文件上传，原因：log文件夹" + path + "==null");
            return false;
        } else {
            File dir = new File(path);
            if (!dir.exists()) {
                Logger.w(TAG, "[应用日志]停止log文件上传，原因：log文件夹" + path + "不存在");
                return false;
            } else if (!dir.isDirectory()) {
                Logger.w(TAG, "[应用日志]停止log文件上传，原因：og文件夹" + path + "不是一个目录");
                return false;
            }
        }
        return true;
    }

    @Override
    public String getFileLogHeader(int level, String stacks) {
        return "";
    }

    @Override
    public void onFileCreated(File file) {
    }

    @Override
    public void uploadOnceImmediately(boolean blockWhenUploading) {
    }

}
