package com.sollatix.demo.utils.file.IFiles;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Write forms take a path or a File and bytes, shorts, strings or byte lists. The write(fileDir,
 * fileName, isAppend) form only creates the file. Offsets in readSpecificByteLen count from 0. The
 * isSmooth/truncate forms read length bytes and, with truncate, also remove them from the file.
 * shearSpecificByteLen cuts a length into a destination file, removeSpecificByteLenFromStart drops
 * leading bytes, and shearFile cuts a file to a new path.
 */
public interface IFileAccess {

    /**
     * 写文件
     */
    public boolean write(String path, byte[] bytes, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(File file, byte[] bytes, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(String path, short[] array, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(String fileDir, String fileName, List<Byte> list, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(String fileDir, String fileName, String string, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(File file, String string, boolean isAppend) throws IOException;

    /**
     * 创建文件
     */
    public boolean write(String fileDir, String fileName, boolean isAppend) throws IOException;

    /**
     * 写文件
     */
    public boolean write(File file, List<Byte> data, boolean isAppend) throws IOException;


    /**
     * 读文件
     */
    public String read(String filePath) throws IOException;

    /**
     * 提取指定文件的特定字节长度为byte数组.
     *
     * @param offset   从0开始
     */
     byte[] readSpecificByteLen(String filePath, int offset, int length) throws IOException;

   /**
     * 提取指定文件的特定字节长度为byte[]
     *
     * @param offset 从0开始
     */
     byte[] readSpecificByteLen(File file, int offset, int length) throws IOException;

    /**
     * 提取指定文件的特定字节长度为byte数组.
     *
     * @param filePath 文件路径
     * @param length   指定截取长度大小.
     * @param isSmooth 是否平滑截取
     * @param truncate 是否移除指定长度
     */
    public byte[] readSpecificByteLen(String filePath, int length, boolean isSmooth, boolean truncate) throws IOException;

    /**
     * 提取指定文件的特定字节长度为byte[]
     *
     * @param file     文件
     * @param length   指定截取长度大小.
     * @param isSmooth 是否平滑截取
     * @param truncate 是否移除指定长度文件字节
     */
    public byte[] readSpecificByteLen(File file, int length, boolean isSmooth, boolean truncate) throws IOException;

    /**
     * 截取文件的指定长度.
     */
    public boolean shearSpecificByteLen(String filePath, String destFilePath, int length) throws IOException;

    /**
     * 截取文件的指定长度.
     */
    public boolean shearSpecificByteLen(File sourceFile, File destFile, int length) throws IOException;

    /**
     * 删除文件从头开始指定长度的数据.
     */
    public boolean removeSpecificByteLenFromStart(String filePath, int len) throws IOException;

    /**
     * 删除文件从头开始指定长度的数据
     */
    public boolean removeSpecificByteLenFromStart(File file, int len) throws IOException;
    /**
     * 剪切文件
     *
     * @param pathFile    源文件路径
     * @param newPathFile 目标文件路径
     */
        boolean shearFile(String pathFile, String newPathFile);

}
