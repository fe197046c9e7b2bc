/*
 * Extends the default strategy with an hourly timer that, while a user is logged in, runs the base
 * upload and then sends every non-today log file, deleting each one afterwards. The timer and
 * uploadOnceImmediately both go through uploadUnuploadLogFile, which is synchronized and shares
 * lastUploadTime. Because of this, an immediate upload also restarts the ten-minute throttle for
 * the timer.
 */
package com.sollatix.demo.utils.log;

import com.tencent.mars.xlogger.XLogger;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.XUser;
import com.sollatix.medical.model.AppMode;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Uploads finished-day log files, and the days the server asks for, once an hour, for as long as a
 * user is logged in.
 */
public class UploadAllLogStrategy extends DefaultLogStrategy
{
    public static final String TAG = "UploadAllLogStrategy";
    /**
     * Time of the last pass that got past the throttle; starting at 0 makes the first check always
     * pass.
     */
    private long lastUploadTime = 0;
    private Disposable mUploadDisposable;

    private void dispose()
    {
        if (mUploadDisposable != null && !mUploadDisposable.isDisposed())
        {
            mUploadDisposable.dispose();
        }
        mUploadDisposable = null;
    }

    @Override
    public synchronized void upload(int flag)
    {
        Logger.d(TAG,"[应用日志]upload()called:fromCode = " + flag);
        // Cancels any earlier timer so that repeated calls never stack timers; the new interval
        // fires its first tick at once and then every 60 minutes.
        dispose();
        // The one-element array lets the callback reach its own Disposable, which is assigned only
        // after subscribe returns.
        final Disposable[] timer = new Disposable[1];
        mUploadDisposable = timer[0] = Observable.interval(0, 60, TimeUnit.MINUTES)
                .subscribe(new Consumer<Long>()
                {
                    @Override
                    public void accept(Long aLong) throws Exception
                    {
                        //检查用户是否已登出，如果已登出，则停止log上传功能
                        if (XUser.getLocalUser(AppContext.mAppContext) == null)
                        {
                            Logger.d(TAG,"[应用日志]当前没有账号登录，停止log上传功能");
                            synchronized (UploadAllLogStrategy.this)
                            {
                                timer[0].dispose();
                                // Clears the field only if it still holds this timer, so a newer
                                // timer set up by a later upload call is not lost.
                                if (mUploadDisposable == timer[0])
                                {
                                    mUploadDisposable = null;
                                }
                            }
                            return;
                        }

                        Logger.d(TAG,"[应用日志]upload.interval()called:aLong = " + aLong);
                        // The days the server asks for (u/loadLogReq) are sent as by the base strategy.
                        UploadAllLogStrategy.super.upload(flag);
                        String path = getDirPath();
                        if (isLogDirValidate(path))
                        {
                            File logDir = new File(path);
                            //不上传当天日志
                            uploadUnuploadLogFile(logDir, false,true,true);
                        }
                    }
                });
    }

    protected synchronized void uploadUnuploadLogFile(File logDir, final boolean needUploadTodayLog, boolean sizeFilter, boolean checkDuration)
    {
        if (AppMode.dataUploadIsRefused(AppContext.mAppContext))
        {
            Logger.d(TAG,"[应用日志]医疗版生产模式不执行日志上传流程");
            return;
        }

        final long current = System.currentTimeMillis();
        final long duration = (current - lastUploadTime);
        Logger.d(TAG,"[应用日志]开始启动log文件上传流程：needUploadTodayLog = [" + needUploadTodayLog + "],lastUploadTime = " + lastUploadTime + ",current = " + current + ",duration = " + duration + ",checkDuration = "+checkDuration);

        //10分钟内，不重复执行log日志上传功能
        // 参数：checkDuration，true：检查；false：不检查，立即执行
        if (checkDuration &&  duration < 10 * 60 * 1000)
        {
            return;
        }

        // Set before the files are listed, so even a pass with nothing to upload starts a new
        // throttle window.
        lastUploadTime = current;

        //保证当前日志立即写入文件
        XLogger.flush();

        File[] fileList = logDir.listFiles(LOG_FILE_FILTER);
        if (fileList != null && fileList.length > 0)
        {
            for (File logFile : fileList)
            {
                // Today's file is still being written, so it is sent only when requested and is
                // kept; older files are sent and then deleted.
                if (XLogger.isTodayLogFile(logFile))
                {
                    if (needUploadTodayLog)
                    {
                        //上传当天的log文件,但是不删除文件
                        uploadLogFileNotDelete(logFile, sizeFilter);
                    }
                }
                else
                {
                    uploadLogFileAndDelete(logFile, sizeFilter);
                }
            }
        }
        else
        {
            Logger.d(TAG,"[应用日志]log文件夹" + logDir.getAbsolutePath() + "中没有需要上传的log文件");
        }
    }

    @Override
    public void uploadOnceImmediately(boolean needUploadTodayLog)
    {
        String path = getDirPath();
        if (!isLogDirValidate(path))return;

        File logDir = new File(path);
        // Bypasses both the size filter and the throttle, but the call still updates
        // lastUploadTime.
        uploadUnuploadLogFile(logDir, needUploadTodayLog,false,false);
    }
}
