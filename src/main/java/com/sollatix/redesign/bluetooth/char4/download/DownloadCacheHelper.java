/*
 * Holds the shared state of one ECG download through a single lazily created instance. It tracks
 * the flash address scope being read, the address reached, the current timestamp with its minute
 * start address, and the compressed bytes being gathered. It also keeps one ShortList per channel
 * for a minute of samples, with the channel count taken from CardioguardDeviceUtils.getCount for
 * the device mode. Setting the scope start, setting a timestamp and finding the scope finished
 * notify registered listeners with onDownloadStart, onDownload and onDownloadEnd.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.basiclist.ByteList;
import com.obdero.custom.basiclist.ShortList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载缓存管理类
 */
public class DownloadCacheHelper {

    private static final String TAG = "DownloadCacheHelper";

    /**
     * 无效的时间戳/地址
     */
    public static final int TIMESTAMP_NONE = Integer.MIN_VALUE;

    /**
     * 是否不需要重新解析压缩后数据
     */
    private boolean isRefuseParseSetted = false;

    /**
     * 时间戳
     */
    private int currentTimeStamp = TIMESTAMP_NONE;

    /**
     * 是否开始记录原始数据
     */
    private boolean startRecord = false;

    /**
     * 当前压缩后的hex数据
     */
    private final ByteList mCurrentCompressedData = new ByteList();

    /**
     * 当前下载数据缓存
     */
    private ShortList[] mCurrentTimeStampData;

    /**
     * Field initializers run before this body, so the lists that resetCache touches already exist.
     * The channel buffers stay sized for the default deviceMode 0 until setDeviceMode is called.
     */
    private DownloadCacheHelper(){
        resetCache();
    }
    private static volatile DownloadCacheHelper mHelper;
    public static DownloadCacheHelper getInstance(){
        if (mHelper == null){
            synchronized (DownloadCacheHelper.class){
                if (mHelper == null){
                    mHelper = new DownloadCacheHelper();
                }
            }
        }
        return mHelper;
    }

    /************ 1min加载数据start地址补偿 ************************/

    /**
     * 1min数据开始位置的地址
     */
    private int minuteDataStartAddress;

    /**
     * 1min数据开始位置的地址
     */
    public int getMinuteDataStartAddress() {
        return minuteDataStartAddress;
    }

    /**
     * 从1min数据的start地址到current时间戳地址所对应的 下载包的个数
     */
    private int reloadFromPreMinuteEndAddressCount;
    public int getReloadFromPreMinuteEndAddressCount() {
        return reloadFromPreMinuteEndAddressCount;
    }

    /**
     * Decrements the counter on every call, so this is not a pure query. After setCurrentTimeStamp
     * sets the counter to 5, the next five calls return false (4, 3, 2, 1, 0) and the sixth
     * returns true (-1). It returns true at once while minuteDataStartAddress is TIMESTAMP_NONE.
     */
    public boolean ignoreParseResult(){
        return --reloadFromPreMinuteEndAddressCount < 0 || minuteDataStartAddress == TIMESTAMP_NONE;
    }

    /*************** 设备模式 *********************/
    private int deviceMode;

    /**
     * 设置当前设备模式,重置数据缓存器
     * @param mode 模式
     */
    public void setDeviceMode(int mode){
        // The channel buffers are rebuilt, losing their samples, only when the new mode has a
        // different channel count. A mode with the same count keeps the buffered samples.
        deviceMode = mode;
        initCurrentTimeStampData();
    }

    /**************** 设备数据已满状态 ********************/
    private int deviceDataFullStatus = DEVICE_DATA_FULL_NO;
    @Retention(RetentionPolicy.SOURCE)
    private @interface DeviceDataFullStatus{}
    /**
     * The three states set by setDeviceDataFullStatus; only DEVICE_DATA_FULL_NO means not full.
     */
    private static final int DEVICE_DATA_FULL_NO = 0;
    private static final int DEVICE_DATA_FULL_WRITER_READ = 1;
    private static final int DEVICE_DATA_FULL_READ_WRITER = 2;

    /**
     * Works only from the scope addresses, and equal addresses leave the status at NO. With start
     * > end the status is WRITER_READ when end + 30720 passes start; for start 1000 and end 500,
     * 31220 > 1000. With start < end it is READ_WRITER when end + 30720 - maxFlashAddress is still
     * above start.
     */
    public void setDeviceDataFullStatus(){
        // 下载长度是否超过设备存储地址空间
        deviceDataFullStatus = DEVICE_DATA_FULL_NO;
        int start = currentScopeStartAddress;
        int end = currentScopeEndAddress;
        if (start > end){
            end += 30720;
            if (end > start) {
                deviceDataFullStatus = DEVICE_DATA_FULL_WRITER_READ;
            }
        } else if (start < end){
            end += 30720;
            if ((end - BluetoothForwardService.maxFlashAddress) > currentScopeStartAddress){
                deviceDataFullStatus = DEVICE_DATA_FULL_READ_WRITER;
            }
        }

        Logger.d(TAG,"setDeviceDataFullStatus()called:[ECG数据下载],start = "+currentScopeStartAddress+",end = "+currentScopeEndAddress+",deviceDataFullStatus = "+deviceDataFullStatus);
    }

    /**
     * 设备数据是否已满
     */
    public boolean isDeviceDataFull(){
        return deviceDataFullStatus != DEVICE_DATA_FULL_NO;
    }

    /**
     * 调整读指针: 地址加100K,并按设备数据已满状态限制在范围内
     */
    public int adjustReadPointer(int value){
        // In WRITER_READ, a value at or past maxFlashAddress wraps back by maxFlashAddress and is
        // capped at end - 1024. In READ_WRITER it is capped at end - 1024 once it reaches the end,
        // and with no full status it is not bounded. For example, READ_WRITER with value 0 and end
        // 50000 gives 102400, then 48976. A result of 0 or less becomes 512.
        value = value + MIN_FREQUENCY_DATALEN;
        if (deviceDataFullStatus == DEVICE_DATA_FULL_WRITER_READ){// 情况1
            if (value >= BluetoothForwardService.maxFlashAddress){
                value = value - BluetoothForwardService.maxFlashAddress;
                if (value >= currentScopeEndAddress){
                    value = currentScopeEndAddress - 1024;
                }
            }
        } else if (deviceDataFullStatus == DEVICE_DATA_FULL_READ_WRITER){// 情况2
            if (value >= currentScopeEndAddress){
                value = currentScopeEndAddress - 1024;
            }
        }
        if (value <= 0){
            value = 512;
        }
        return value;
    }

    /************* 下载进度 *************/
    private int downloadedAddress;
    public int getDownloadedAddress() {
        return downloadedAddress;
    }
    public void setDownloadedAddress(int downloadedAddress) {
        this.downloadedAddress = downloadedAddress;
    }
    /**
     * True while the downloaded address still holds the TIMESTAMP_NONE value written by
     * resetCache.
     */
    public boolean isNeedsetDownloadedAddress() {
        return downloadedAddress == Integer.MIN_VALUE;
    }

    public boolean isRefuseParseSetted() {
        return isRefuseParseSetted;
    }
    public void setRefuseParseSetted(boolean refuseParseSetted) {
        isRefuseParseSetted = refuseParseSetted;
    }

    public int getCurrentTimeStamp() {
        return currentTimeStamp;
    }
    public void setCurrentTimeStamp(int stamp,int minuteStartAddress){
        // Also stores the minute start address and resets the ignoreParseResult counter to 5.
        // Every listener then gets the scope, the downloaded address and the new stamp.
        currentTimeStamp = stamp;
        minuteDataStartAddress = minuteStartAddress;//设置1分钟数据开始地址
        reloadFromPreMinuteEndAddressCount = 5;

        if (mProgressCallbacks != null && !mProgressCallbacks.isEmpty()) {
            for (BLEDownloadProgressCallback callback : mProgressCallbacks) {
                callback.onDownload(currentScopeStartAddress, currentScopeEndAddress, downloadedAddress, stamp);
            }
        }
    }
    public boolean isCurrentTimeStampSetted(){
        return currentTimeStamp != TIMESTAMP_NONE;
    }

    public boolean isStartRecord() {
        return startRecord;
    }
    public void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    public void addCurrentCompressedData(byte cData){
        mCurrentCompressedData.add(cData);
    }
    public byte[] getCurrentCompressedData(){
        return mCurrentCompressedData.getValues();
    }
    public void clearCurrentCompressedData(){
        mCurrentCompressedData.clear();
    }


    /*********** 1min的各通道数据 *****/
    /**
     * 1min每个通道的数据点数
     */
    private static final int ONE_MINUTE_CACHE_LEN = 15000;

    /**
     * Appends row i of srcData to buffer i for as many channels as both sides have; extra rows or
     * extra buffers are left unchanged.
     */
    public void addCurrentTimeStampData(short[][] srcData){
        initCurrentTimeStampData();
        int min = Math.min(srcData.length, mCurrentTimeStampData.length);
        for (int i=0;i<min;i++){
            mCurrentTimeStampData[i].addAll(srcData[i]);
        }
    }
    public boolean isCurrentTimeStampDataValueAble(){
        initCurrentTimeStampData();
        return mCurrentTimeStampData[0].size() > 0;
    }
    public int[] currentTimeStampDataLen(){
        initCurrentTimeStampData();
        int[] lens = new int[mCurrentTimeStampData.length];
        for (int i=0;i<mCurrentTimeStampData.length;i++){
            lens[i] = mCurrentTimeStampData[i].size();
        }
        return lens;
    }
    /**
     * Pads or trims every buffer in place to exactly 15000 points and returns the internal array
     * rather than a copy. For example, 14990 points get 10 loss markers appended, and 15004 points
     * keep their first 15000.
     */
    public ShortList[] getFilledCurrentTimeStampData() {
        initCurrentTimeStampData();
        // 如果数据小于15000不足1分钟,在后面补位0x8000;如果多于,那就直接去掉;
        for (ShortList dataList : mCurrentTimeStampData) {
            int dataLength = dataList.size();
            if (dataLength < ONE_MINUTE_CACHE_LEN){
                addCurrentTimeStampLoseData(dataList,ONE_MINUTE_CACHE_LEN-dataLength);
            } else if (dataLength > ONE_MINUTE_CACHE_LEN){
                deleteSomePoint(dataList,dataLength-ONE_MINUTE_CACHE_LEN);
            }
        }
        return mCurrentTimeStampData;
    }
    /**
     * Rebuilds the list from its first ONE_MINUTE_CACHE_LEN points; it is only called when the
     * list is longer than that.
     */
    private void deleteSomePoint(ShortList src,int len){
        ShortList dest = new ShortList();
        for (int i=0;i<ONE_MINUTE_CACHE_LEN;i++){
            dest.add(src.get(i));
        }
        src.clear();
        src.addAll(dest.getValues());
    }
    public void addCurrentTimeStampLoseData(int len){
        initCurrentTimeStampData();
        // 每个通道补len个丢失数据点
        for (ShortList dataList : mCurrentTimeStampData) {
            addCurrentTimeStampLoseData(dataList,len);
        }
    }
    private void addCurrentTimeStampLoseData(ShortList src,int len){
        for (int i=0;i<len;i++){
            // (short) 0x8000 is -32768.
            src.add((short) 0x8000);//丢失数据标识
        }
    }
    /**
     * Recreates the buffers only when they are absent or the mode's channel count differs from the
     * array length. Each public buffer accessor calls this first so the array matches the current
     * mode.
     */
    private void initCurrentTimeStampData() {
        int channelCount = CardioguardDeviceUtils.getCount(deviceMode);
        if (mCurrentTimeStampData == null || mCurrentTimeStampData.length != channelCount){
            Logger.w(TAG,"[ECG数据下载]initCurrentTimeStampData()called: init mCurrentTimeStampData");
            mCurrentTimeStampData = new ShortList[channelCount];
            for (int i = 0;i<channelCount;i++){
                mCurrentTimeStampData[i] = new ShortList();
            }
        }
    }
    /**
     * Empties each buffer but keeps the array and its channel count.
     */
    public void clearCurrentTimeStampData(){
        initCurrentTimeStampData();
        for (ShortList dataList : mCurrentTimeStampData) {
            dataList.clear();
        }
    }


    /************* 当前下载页下载地址start ***********/
    private int currentScopeStartAddress = TIMESTAMP_NONE;
    private int currentScopeEndAddress = TIMESTAMP_NONE;
    private boolean isNeedCheckExist = true;
    public int getCurrentScopeStartAddress() {
        return currentScopeStartAddress;
    }
    public void setCurrentScopeStartAddress(int address) {
        this.currentScopeStartAddress = address;

        // Every call notifies all listeners with onDownloadStart.
        if (mProgressCallbacks != null && !mProgressCallbacks.isEmpty()) {
            for (BLEDownloadProgressCallback callback : mProgressCallbacks) {
                callback.onDownloadStart();
            }
        }
    }
    public int getCurrentScopeEndAddress() {
        return currentScopeEndAddress;
    }
    public void setCurrentScopeEndAddress(int address) {
        this.currentScopeEndAddress = address;
    }
    /**
     * Step that adjustReadPointer adds before clamping, 102400 bytes.
     */
    private static final int MIN_FREQUENCY_DATALEN = 102400;//100K


    /********* 当前下载页下载结束时,每个channel的数据是否够15000 **************/
    public boolean isDataComplete() {
        // True only when every channel holds exactly 15000 points, as after
        // getFilledCurrentTimeStampData; a single short or long channel makes it false.
        boolean isComplete = false;
        int[] lens = currentTimeStampDataLen();
        for (int len : lens) {
            if (len != ONE_MINUTE_CACHE_LEN) {
                return isComplete;
            }
        }
        isComplete = true;
        return isComplete;
    }

    /****** 压缩数据包计数 ********/
    private int packageCount = 0;
    public int getPackageCount() {
        return packageCount;
    }
    public void setPackageCount(int count){
        packageCount = count;
    }

    /********** 是否当前页面数据下载完成  ********/
    public boolean isNowScopeDownloadFinish(){
        // Each call that finds downloadedAddress equal to the scope end fires onDownloadEnd again,
        // so repeated calls give repeated notifications.
        boolean finish = false;
        finish = downloadedAddress == currentScopeEndAddress;
        if (finish){
            if (mProgressCallbacks != null && !mProgressCallbacks.isEmpty()) {
                for (BLEDownloadProgressCallback callback : mProgressCallbacks) {
                    callback.onDownloadEnd();
                }
            }
        }
        return finish;
    }


    /***********  分散收包容错 ********************/
    public boolean isOutOfRange(){
        // Accepts an address slightly past the end: with end 1000, downloaded 1001 to 1016 returns
        // true, while 1000 or 1017 returns false.
        int endaddr = currentScopeEndAddress + 16;
        return downloadedAddress > currentScopeEndAddress && downloadedAddress <= endaddr;
    }

    public boolean hasDownloading(){
        // All three addresses must differ from Integer.MIN_VALUE, the same value as TIMESTAMP_NONE
        // that resetCache writes.
        return downloadedAddress != Integer.MIN_VALUE && currentScopeEndAddress != Integer.MIN_VALUE && currentScopeStartAddress != Integer.MIN_VALUE;
    }

    /**
     * 断开重连,需要判断是否存在数据下载中，断开后，如果有数据下载中则不需要在去下载新的数据
     * @return 是否需要去检查 存在数据下载中
     */
    public boolean isNeedCheckExist() {
        return isNeedCheckExist;
    }
    public void setNeedCheckExist(boolean needCheckExist) {
        isNeedCheckExist = needCheckExist;
    }


    /**
     * Leaves deviceMode, deviceDataFullStatus, the ignoreParseResult counter and registered
     * listeners unchanged. The channel buffers are emptied but not resized.
     */
    public void resetCache(){
        Logger.d(TAG,"[ECG数据下载]resetCache() called:...");
        downloadedAddress = TIMESTAMP_NONE;
        minuteDataStartAddress = TIMESTAMP_NONE;

        isRefuseParseSetted = false;
        currentTimeStamp = TIMESTAMP_NONE;
        startRecord = false;
        mCurrentCompressedData.clear();
        clearCurrentTimeStampData();
        currentScopeStartAddress = TIMESTAMP_NONE;
        currentScopeEndAddress = TIMESTAMP_NONE;
        isNeedCheckExist =  true;

        packageCount = 0;
    }

    /*********** 下载进度回调 *************/
    private List<BLEDownloadProgressCallback> mProgressCallbacks = new ArrayList<>();

    public void registerBLEDownloadProgressListener(BLEDownloadProgressCallback listener){
        // A listener already in the list (by equals) is not added again, so it gets one
        // notification per event.
        if (mProgressCallbacks.contains(listener)){
            return;
        }
        mProgressCallbacks.add(listener);
    }

    public void unregisterBLEDownloadProgressListener(BLEDownloadProgressCallback listener){
        if (mProgressCallbacks.contains(listener)){
            mProgressCallbacks.remove(listener);
        }
    }

    /***
     * 地址是否有效
     * @param timestamp 地址
     * @return true,有效
     */
    public static boolean isAddressValid(int timestamp){
        // Integer.MIN_VALUE equals TIMESTAMP_NONE, so only the unset marker is rejected.
        return timestamp != Integer.MIN_VALUE;
    }

}
