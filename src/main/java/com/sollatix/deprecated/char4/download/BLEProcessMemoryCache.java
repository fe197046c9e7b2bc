/*
 * Singleton holding the mutable state of a BLE compressed-data download. The state covers a load
 * state from three constants, flags for refusing data, waiting mode and recording, previous and
 * current timestamps, start and end addresses, and lists of the current compressed bytes and
 * decoded short samples. Other code reads and writes this state through the getters and setters.
 * Only the transferring flag's accessors take a lock. reset returns most fields to their defaults,
 * while clear empties only the buffered data.
 */
package com.sollatix.deprecated.char4.download;

import android.support.annotation.IntDef;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理BLE Compressed Data下载过程的内存缓存
 */
@Deprecated
public class BLEProcessMemoryCache {

    /**
     * Lets lint check that the values passed to setLoadState and returned by getLoadState are 0, 1
     * or 2.
     */
    @IntDef({STATE_LOAD_IDEL, STATE_LOAD_PARSING, STATE_LOAD_SAVING})
    public @interface LoadState {
    }

    public static final int STATE_LOAD_IDEL = 0;
    public static final int STATE_LOAD_PARSING = 1;
    public static final int STATE_LOAD_SAVING = 2;

    /**
     * -1 marks "no timestamp". It is also the initial value of the start and end addresses.
     */
    public static final int TIMESTAMP_NONE = -1;

    private static final String TAG = BLEProcessMemoryCache.class.getSimpleName();

    private int loadState = STATE_LOAD_IDEL;
    private long lastTransferTime;

    private boolean refuseData = false;
    private boolean waitingMode = false;
    private boolean startRecord = false;
    private boolean firstRun = true;
    private boolean afterWaitingMode = false;

    private byte[] waitingAddress = null;
    private byte[] mPreviousData;
    private int mPreviousTimeStamp = TIMESTAMP_NONE;
    private int waitingCount = 0;
    /**
     * Starts at Integer.MIN_VALUE, and reset puts it back to that value.
     */
    private int downloadPointer = Integer.MIN_VALUE;
    private int currentTimeStamp = TIMESTAMP_NONE;
    private int mEndAddress = TIMESTAMP_NONE;
    private int mStartAddress = TIMESTAMP_NONE;
    private boolean checkExist = true;
    /**
     * A boxed Boolean. The accessors read and write it while holding dataTransferingLock.
     */
    private volatile Boolean isDataTransfering = false;
    private final Object dataTransferingLock = new Object();
    private boolean isUserAutoUnbind = false;

    private boolean handControlUploadNow = false;

    //两个时间戳之间的数据包数量
    private int packageCountBetweenTimestamp = 0;

    /**
     * Reached only through the deprecated previous-timestamp accessors. Both reset and clear empty
     * it.
     */
    private List<Short> mPreviousTimeStampData = new ArrayList<>();

    /**
     * 当前获取的同一时间戳的Original Data集
     */
    private List<Byte> mCurrentCompressedData = new ArrayList<>();

    /**
     * 当前Original Data转换得到的抽样序列集
     */
    private List<Short> mCurrentTimeStampData = new ArrayList<>();

    private BLEProcessMemoryCache() {
    }

    public boolean isHandControlUploadNow() {
        return handControlUploadNow;
    }

    public void setHandControlUploadNow(boolean handControlUploadNow) {
        this.handControlUploadNow = handControlUploadNow;
    }

    public int getPackageCountBetweenTimestamp() {
        return packageCountBetweenTimestamp;
    }

    public void setPackageCountBetweenTimestamp(int packageCountBetweenTimestamp) {
        this.packageCountBetweenTimestamp = packageCountBetweenTimestamp;
    }

    public boolean isUserAutoUnbind() {
        return isUserAutoUnbind;
    }

    public void setUserAutoUnbind(boolean userAutoUnbind) {
        isUserAutoUnbind = userAutoUnbind;
    }

    public boolean isCheckExist() {
        return checkExist;
    }

    public void setCheckExist(boolean checkExist) {
        this.checkExist = checkExist;
    }

    /**
     * Synchronizes on a private lock object, so this read and setDataTransfering do not overlap.
     */
    public boolean isDataTransfering() {
        synchronized (dataTransferingLock) {
            return isDataTransfering;
        }
    }

    public void setDataTransfering(boolean dataTransfering) {
        synchronized (dataTransferingLock) {
            isDataTransfering = dataTransfering;
        }
    }

    public static BLEProcessMemoryCache getInstance() {
        return Factory.instance;
    }

    /**
     * reset leaves lastTransferTime, afterWaitingMode, waitingCount, the start and end addresses
     * and isUserAutoUnbind unchanged. Callers must reset those separately.
     */
    public void reset() {
        refuseData = false;
        mPreviousData = null;
        startRecord = false;
        firstRun = true;
        waitingMode = false;
        waitingAddress = null;
        mPreviousTimeStamp = TIMESTAMP_NONE;
        mPreviousTimeStampData.clear();
        mCurrentCompressedData.clear();
        mCurrentTimeStampData.clear();
        downloadPointer = Integer.MIN_VALUE;
        currentTimeStamp = TIMESTAMP_NONE;
        checkExist = true;
        isDataTransfering = false;
        packageCountBetweenTimestamp = 0;
        loadState = STATE_LOAD_IDEL;
        handControlUploadNow = false;
    }

    /**
     * Empties only the buffered data, previous data, waiting address and package count. Flags,
     * timestamps, load state and download pointer keep their values.
     */
    public void clear(){
        mPreviousTimeStampData.clear();
        mCurrentCompressedData.clear();
        mCurrentTimeStampData.clear();
        mPreviousData = null;
        waitingAddress = null;
        packageCountBetweenTimestamp = 0;
    }

    @LoadState
    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(@LoadState int loadState) {
        this.loadState = loadState;
    }

    public long getLastTransferTime() {
        return lastTransferTime;
    }

    public void setLastTransferTime(long lastTransferTime) {
        this.lastTransferTime = lastTransferTime;
    }

    public boolean isRefuseData() {
        return refuseData;
    }

    public void setRefuseData(boolean refuseData) {
        this.refuseData = refuseData;
    }

    public boolean isWaitingMode() {
        return waitingMode;
    }

    public void setWaitingMode(boolean waitingMode) {
        this.waitingMode = waitingMode;
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    public void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public boolean isAfterWaitingMode() {
        return afterWaitingMode;
    }

    public void setAfterWaitingMode(boolean afterWaitingMode) {
        this.afterWaitingMode = afterWaitingMode;
    }

    /**
     * Returns the stored array itself, and the setter stores the caller's array, so changes to its
     * contents are shared.
     */
    public byte[] getWaitingAddress() {
        return waitingAddress;
    }

    public void setWaitingAddress(byte[] waitingAddress) {
        this.waitingAddress = waitingAddress;
    }

    public byte[] getmPreviousData() {
        return mPreviousData;
    }

    public void setmPreviousData(byte[] mPreviousData) {
        this.mPreviousData = mPreviousData;
    }

    public int getmPreviousTimeStamp() {
        return mPreviousTimeStamp;
    }

    public void setmPreviousTimeStamp(int mPreviousTimeStamp) {
        this.mPreviousTimeStamp = mPreviousTimeStamp;
    }

    /**
     * Pre-increments, so from 0 the first call returns 1. reset does not touch this counter;
     * setWaitingCount is the only way to restart it.
     */
    public int plusWaitingCountOne() {
        return ++waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    @Deprecated
    public List<Short> getPreviousTimeStampData() {
        return mPreviousTimeStampData;
    }

    @Deprecated
    public void addPreviousTimeStampData(short data) {
        this.mPreviousTimeStampData.add(data);
    }

    @Deprecated
    public void clearPreviousTimeStampData() {
        mPreviousTimeStampData.clear();
    }

    /**
     * Returns the live list, so a caller's additions or removals change the cache, and clear or
     * reset empty it for every holder of the reference.
     */
    public List<Short> getCurrentTimeStampData() {
        return mCurrentTimeStampData;
    }

    public void addCurrentTimeStampData(short data) {
        this.mCurrentTimeStampData.add(data);
    }

    /**
     * Also returns the live list. Elements are boxed Byte values added one at a time through
     * addCurrentCompressedData.
     */
    public List<Byte> getCurrentCompressedData() {
        return mCurrentCompressedData;
    }

    public void addCurrentCompressedData(Byte data) {
        this.mCurrentCompressedData.add(data);
    }

    public void clearCurrentTimeStampData() {
        mCurrentTimeStampData.clear();
    }

    public void clearCurrentCompressedData() {
        mCurrentCompressedData.clear();
    }

    public int getDownloadPointer() {
        return downloadPointer;
    }

    @Deprecated
    public void setDownloadPointer(int downloadPointer, boolean isParsing) {

    }

    public int getEndAddress() {
        return mEndAddress;
    }

    public void setEndAddress(int mEndAddress) {
        this.mEndAddress = mEndAddress;
    }

    public int getStartAddress() {
        return mStartAddress;
    }

    public void setStartAddress(int startAddress) {
        this.mStartAddress = startAddress;
    }

    public int getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public void setCurrentTimeStamp(int currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    /**
     * The instance is created when Factory is first initialized, which happens on the first
     * getInstance call.
     */
    private static final class Factory {

        private static final BLEProcessMemoryCache instance = new BLEProcessMemoryCache();
    }

}
