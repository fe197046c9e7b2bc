/*
 * Local record of one piece of a long recording that has been split up, extending ECGData with
 * byte addresses, the source file, device and cache file locations, wear position and analysis
 * state. Its slices are loaded on demand: fetchDBDataSegments asks the
 * LocalECGSectionDataSQLManger singleton for the ECGSectionData list it returns for this object
 * and caches it in an array. getdBDataSegments then returns that cached array without querying, so
 * call fetch first when current slices are needed.
 */
package com.sollatix.demo.entity.ecgEntity;

import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;

import java.util.List;

/**
 * 心电片段数据类，长文件会分割成多个段落
 */

public class ECGSegmentData extends ECGData {
    /**
     * 该段落的创建时间
     */
    private int createTime;

    private long accessDate;
    /**
     * 当前段落的开始址
     */
    private int startAddress;
    /**
     * 当前段落的结束始址
     */
    private int stopAddress;

    /**
     * 当前段落的开始时间
     */
    private String prePartStartTime;

    private int updatedAddress;

    /**
     * 该片段是由那个文件分割得到的
     */
    private String lastCompressedFile;


    /**
     * 原始文件的存放路径
     */
    private String peripheralOriginDir;

    /**
     * 压缩文件的存放路径
     */
    private String peripheralZipFilePath;


    /**
     * 原始文件的存放路径
     */
    private String cacheOriginDir;

    /**
     * 压缩文件的存放路径
     */
    private String cacheZipFilePath;

    /**
     * 佩戴部位
     */
    private String wearMethod;

    private int partOrder;

    /**
     * 段落数组
     */
    private ECGSectionData[] dBDataSegments;


    public int getPartOrder() {
        return partOrder;
    }

    public void setPartOrder(int partOrder) {
        this.partOrder = partOrder;
    }

    /**
     * Returns the cached array as is, with no query, so it stays null until set or fetched.
     */
    public ECGSectionData[] getdBDataSegments() {
        return dBDataSegments;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through this
     * object.
     */
    public void setdBDataSegments(ECGSectionData[] segments) {
        this.dBDataSegments = segments;
    }

    public String getWearMethod() {
        return wearMethod;
    }

    public void setWearMethod(String wearMethod) {
        this.wearMethod = wearMethod;
    }

    public ECGSectionData[] fetchDBDataSegments() {
        // Passes this whole object to the manager, so the query sees every field currently set,
        // not just an id.
        final List<ECGSectionData> list = LocalECGSectionDataSQLManger.getInstance().queryAllByLocalECGData(this);
        // When the query gives null, the previous array, possibly null, is kept and returned
        // unchanged.
        if (list != null) {
            // Sizing the array to the list makes toArray fill it in place instead of allocating a
            // new one, so dBDataSegments holds the result; an empty list gives a zero-length
            // array, not null.
            dBDataSegments = new ECGSectionData[list.size()];
            list.toArray(dBDataSegments);
        }
        return dBDataSegments;
    }

    public int getSegmentStatus() {
        return segmentStatus;
    }

    public void setSegmentStatus(int segmentStatus) {
        this.segmentStatus = segmentStatus;
    }

    /**
     * Plain int with an unchecked setter; the constants below are 0, 1 and 2, but nothing in this
     * class ties them to this field or to analyzedState.
     */
    private int segmentStatus;


    /**
     * 未分析完毕
     */
    public static final int ANALYZEIDEL = 0;

    /**
     * 正在分析
     */
    public static final int ANALYZING = 1;

    /**
     * 分析完毕
     */
    public static final int ANALYZED = 2;

    public int getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(int startAddress) {
        this.startAddress = startAddress;
    }

    public int getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(int stopAddress) {
        this.stopAddress = stopAddress;
    }

    public int getUpdatedAddress() {
        return updatedAddress;
    }

    public void setUpdatedAddress(int updatedAddress) {
        this.updatedAddress = updatedAddress;
    }

    public String getLastCompressedFile() {
        return lastCompressedFile;
    }

    public void setLastCompressedFile(String lastCompressedFile) {
        this.lastCompressedFile = lastCompressedFile;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getPeripheralOriginDir() {
        return peripheralOriginDir;
    }

    public void setPeripheralOriginDir(String peripheralOriginDir) {
        this.peripheralOriginDir = peripheralOriginDir;
    }

    public String getPeripheralZipFilePath() {
        return peripheralZipFilePath;
    }

    public void setPeripheralZipFilePath(String peripheralZipFilePath) {
        this.peripheralZipFilePath = peripheralZipFilePath;
    }

    public String getCacheOriginDir() {
        return cacheOriginDir;
    }

    public void setCacheOriginDir(String cacheOriginDir) {
        this.cacheOriginDir = cacheOriginDir;
    }

    public String getCacheZipFilePath() {
        return cacheZipFilePath;
    }

    public void setCacheZipFilePath(String cacheZipFilePath) {
        this.cacheZipFilePath = cacheZipFilePath;
    }

    public long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }

    /**
     * 分析状态
     */
    private int analyzedState;

    public int getAnalyzedState() {
        return analyzedState;
    }

    public void setAnalyzedState(int analyzedState) {
        this.analyzedState = analyzedState;
    }

    public String getPrePartStartTime() {
        return prePartStartTime;
    }

    public void setPrePartStartTime(String prePartStartTime) {
        this.prePartStartTime = prePartStartTime;
    }


}
