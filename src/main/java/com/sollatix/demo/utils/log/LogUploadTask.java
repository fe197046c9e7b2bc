/*
 * Compresses one log file into a zip at the path XLogger derives for it, checks that the archive
 * is a valid zip, and hands it to the upload call on the shared single-thread executor. run does
 * this while holding the fair lock from LoggerHelper. It releases the lock as soon as the upload
 * is subscribed, so the HTTP callbacks run later, outside the lock. A zip already at the target
 * path ends the task before any compression. The zip is removed after success or failure; the
 * source log is removed only after a success, and only when the task was built with needDelete.
 */
package com.sollatix.demo.utils.log;

import com.tencent.mars.xlogger.XLogger;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.medical.model.AppMode;
import com.obdero.extern.network.SubDataEntity;
import com.obdero.extern.zip4j.Zip4jImpl;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class LogUploadTask extends LogTask
{
    public static final String TAG = "LogUploadTask";

    /**
     * When true, archives larger than 50 MB are deleted instead of uploaded; the two-argument
     * constructor keeps it true.
     */
    private boolean sizeLimit = true;

    private File mFile;
    /**
     * Whether the source log is deleted after a successful upload; the zip is deleted either way.
     */
    private boolean needDelete;


    public LogUploadTask(File file, boolean needDelete,boolean sizeLimit)
    {
        this.mFile = file;
        this.needDelete = needDelete;
        this.sizeLimit = sizeLimit;
    }

    public LogUploadTask(File file, boolean needDelete)
    {
        this(file, needDelete,true);
    }

    @Override
    public void run()
    {
        // Skips the whole task, without taking the lock, when the app mode refuses data upload.
        if (AppMode.dataUploadIsRefused(AppContext.mAppContext))
        {
            Logger.d(TAG,"[应用日志]医疗版生产模式不执行日志上传流程");
            return;
        }
        try
        {
            LoggerHelper.LOCK.lock();
            String logFilePath = mFile.getAbsolutePath();
            String zipFilePath = XLogger.toZipPath(mFile);
            // A leftover zip at the target path ends the task here, and the finally block still
            // releases the lock.
            if (hasZipFile(zipFilePath))
            {
                return;
            }
            final File zipFile = generateZipFile(logFilePath, zipFilePath);
            if (zipFile == null || !zipFile.exists())
            {
                Logger.e(TAG,"[应用日志]zip文件=" + zipFilePath + "不存在，停止上传log文件");
                return;
            }
            long zipSize = FileUtils.getFileSize(zipFile.getAbsolutePath());
            Logger.d(TAG,"[应用日志]开始上传日志文件：" + zipFile.getAbsolutePath() + ",zipSize = " + zipSize+",sizeLimit = "+sizeLimit);

            //超过50MB的压缩文件不上传，直接删除
            if(sizeLimit&&zipSize>50*1024*1024) {
                FileUtils.deleteFile(zipFile);
                return;
            }

            // Subscription and callbacks both run on LoggerHelper's single-thread executor, so
            // uploads started by several tasks are processed one after another.
            RetrofitManger.uploadLog(zipFile)
                    .subscribeOn(Schedulers.from(LoggerHelper.mSingleThreadExecutor))
                    .observeOn(Schedulers.from(LoggerHelper.mSingleThreadExecutor))
                    .subscribe(new HttpObserver<SubDataEntity>()
                    {
                        @Override
                        public void onSuccess(SubDataEntity subDataEntity)
                        {
                            Logger.d(TAG,"[应用日志]日志文件(" + zipFile.getAbsolutePath() + ")上传结果：onSuccess!");
                            if(needDelete)
                            {
                                delete(mFile);
                            }
                            delete(zipFile);
                        }

                        @Override
                        public boolean onException(Throwable throwable)
                        {
                            Logger.e(TAG,"[应用日志]日志文件(" + zipFile.getAbsolutePath() + ")上传失败:" + throwable.getMessage());
                            delete(zipFile);
                            // Only the zip is removed on failure, so the source log remains for a
                            // later attempt; the return value is whatever HttpObserver's own
                            // handling gives.
                            return super.onException(throwable);
                        }
                    });
        }
        finally
        {
            LoggerHelper.LOCK.unlock();
        }
    }

    /**
     * Returns true only for an existing regular file at the path; otherwise it calls deleteFile on
     * the path so that compression starts from a free location.
     */
    private boolean hasZipFile(String zipFilePath)
    {
        File zipFile = new File(zipFilePath);
        if (zipFile.isFile() && zipFile.exists())
        {
            Logger.w(TAG,"[应用日志]zip文件" + zipFilePath + "已存在");
            return true;
        }
        else
        {
            FileUtils.deleteFile(zipFile);
        }
        return false;
    }

    /**
     * Returns a new File for the zip only when compression succeeded and zip4j reports the archive
     * valid; every other outcome deletes the partial zip and returns null, which run treats as a
     * reason to stop.
     */
    private File generateZipFile(String logFilePath, String zipFilePath)
    {
        Logger.i(TAG,"[应用日志]开始压缩日志文件，logFilePath=" + logFilePath + " zipFilePath=" + zipFilePath);
        File zipFile = new File(zipFilePath);
        if (zipFile.isFile() && zipFile.exists())
        {
            Logger.w(TAG,"[应用日志]zip文件" + zipFilePath + "已存在，正在删除，以创建新的zip文件");
            FileUtils.deleteFile(zipFile);
        }

        Zip4jImpl zipUtils = new Zip4jImpl();
        boolean result = zipUtils.zip(new File(logFilePath), zipFile);
        if (result)
        {
            try
            {
                ZipFile file = new ZipFile(zipFile);
                if (file.isValidZipFile())
                {
                    Logger.i(TAG,"[应用日志]压缩结果：成功有效");
                    return new File(zipFilePath);
                }
                else
                {
                    Logger.e(TAG,"[应用日志]压缩结果：无效的压缩文件="+zipFilePath);
                }
            }
            catch (ZipException e)
            {
                e.printStackTrace();
                Logger.e(TAG,"[应用日志]",e);
            }
        }
        else
        {
            Logger.e(TAG,"[应用日志]文件压缩失败：" + zipFilePath);
        }
        FileUtils.deleteFile(zipFile);
        return null;
    }

    /**
     * Deletes only existing regular files, logging instead of throwing for null, missing or
     * non-file arguments.
     */
    private void delete(File file)
    {
        if (file == null)
        {
            Logger.e(TAG,"[应用日志]日志文件删除失败：file==null");
            return;
        }
        if (!file.exists())
        {
            Logger.e(TAG,"[应用日志]日志文件删除失败:" + file.getAbsolutePath() + "不存在!");
            return;
        }
        if (!file.isFile())
        {
            Logger.e(TAG,"[应用日志]日志文件删除失败：!file.isFile()");
            return;
        }
        if (FileUtils.deleteFile(file))
        {
            Logger.d(TAG,"[应用日志]日志文件删除成功：" + file.getAbsolutePath());
        }
        else
        {
            Logger.e(TAG,"[应用日志]日志文件删除失败：" + file.getAbsolutePath());
        }
    }
}
