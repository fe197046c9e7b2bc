package com.sollatix.redesign.bluetooth.char4.download;

/**
 * ECG数据下载回调
 */
public interface BLEDownloadProgressCallback {

    /**
     * 数据开始下载的回调
     */
    void onDownloadStart();

    /**
     * 下载进度的回调
     * @param startAddress 下载开始的地址
     * @param endAddress 下载结束的地址
     * @param downloadedAddress 当前下载的地址
     * @param timeStamp 当前下载的时间部分
     */
    void onDownload(int startAddress, int endAddress, int downloadedAddress, int timeStamp);

    /**
     * 数据结束下载的回调
     */
    void onDownloadEnd();

}
