/*
 * Declares three writers that store ECG samples at a path as filtered floats, raw shorts or raw
 * bytes, either appending or not, each returning a success flag.
 */
package com.sollatix.demo.utils.file.IFiles;

public interface IECGWriter {

    /**
     * 将滤波后的数据写入本地.
     */
    boolean onWriterFilterEcgData(float[] ecgData, String path, boolean isAppend);

    /**
     * 将原始心电数据(short[])写入本地.
     */
     boolean onWriteOriginEcgData(short[] ecgData, String path, boolean isAppend);

    /**
     * 将原始心电数据(byte[])写入本地.
     */
    boolean onWriteoriginEcgData(byte[] ecgData, String path, boolean isAppend);

}
