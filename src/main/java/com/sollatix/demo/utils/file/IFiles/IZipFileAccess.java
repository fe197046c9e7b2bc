/*
 * Declares the import of a downloaded ECG archive: set the device serial, unzip the archive with a
 * key into a directory, then read that directory's block files into the database.
 */
package com.sollatix.demo.utils.file.IFiles;

import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public interface IZipFileAccess {

    void setDeviceSn(String deviceSn);

    /**
     * 解压压缩包.
     */
    void onUnzip(File ecgZipFile, String saveDirPath, String key) throws ZipException;

    /**
     * 读取解压文件夹中的block文件并将数据入库.
     */
    void onReadBlockData(String readPath, String saveDirPath, int length, NetECGSegmentData netECGSegmentData) throws IOException;
}
