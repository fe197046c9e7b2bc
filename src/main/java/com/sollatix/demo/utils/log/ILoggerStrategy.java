/*
 * Strategy a logger calls for file paths, header text and new-file notices, all three deprecated,
 * and for two upload operations: upload with a source code, and a one-off immediate upload.
 */
package com.sollatix.demo.utils.log;

import java.io.File;

public interface ILoggerStrategy {

    /**
     * 获取日志文件路径
     */
    @Deprecated
    String getPath(int from, String type, Throwable throwable);

    /**
     * 获取写入文件的内容
     */
    @Deprecated
    String getFileLogHeader(int from, String type);

    /**
     * 当新的日志来到时，如果需要新创建日志文件，那么通过该函数通知其他功能；
     * 之前写到文件的日志内容，都属于非当前生成日志来源
     */
    @Deprecated
    void onFileCreated(File file);

    /**
     * 上传日志文件
     */
    void upload(int from);

    /**
     * 立即上传一次当前日志文件
     *
     * @param blockingUpload 是否阻塞正在上传日志
     */
    void uploadOnceImmediately(boolean blockingUpload);
}
