/*
 * Declares cache housekeeping for ECG data: listing cache directories, totaling and clearing their
 * size, loading the cached files of one segment, and deleting cache files once a size limit or an
 * upload-attempt count is exceeded.
 */
package com.sollatix.demo.utils.file.IFiles;

import android.content.Context;

import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;

import java.io.File;
import java.util.List;

public interface ICacheFinder {

    /**
     * 获取缓存文件夹.
     */
    List<String> obtainCacheDir(Context context);

    /**
     * 获取缓存大小.
     */
     long obtainCacheSize(Context context, List<String> paths);

    /**
     * 清理缓存文件夹.
     */
    boolean clearCache(Context context, List<String> paths);

    /**
     * 加载某一数据段的缓存数据文件.
     *
     * @param localData 本地数据段
     */
    List<File> loadCacheSegmentFile(ECGSegmentData localData);

    /**
     * 缓存超出限制时删除缓存文件.
     */
    void deleteCacheFileWhenOutLimit(Context context);

    /**
     * 删除上传数次超过规定次数的心电数据.
     */
    void deleteCacheOriginFileWhenOutCount(Context context);

}
