/*
 * Parses one Bluetooth notification packet of ECG download data byte by byte, holding the download
 * lock so that packets are handled one at a time. The tag parser and cache helper carry state from
 * packet to packet. The packet's address is first checked against the address the cache expects.
 * Then a small state machine runs over the body: it finds the first timestamp, collects each
 * compressed block from header to tail, and decompresses it into the current minute's data. When
 * the next timestamp follows a tail, it writes the finished minute to per-lead files and the
 * database and moves the device read pointer. Errors either restart the minute from its start
 * address or ask the device to resend, and every accepted packet ends with a check of the download
 * range.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.NextPackageIdCommand;
import com.sollatix.demo.bluetooth.delegate.command.WriterPointerCommand;
import com.sollatix.demo.db.local.DBMangerDelegate;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.FileSizeException;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.Indexer;
import com.sollatix.redesign.bluetooth.char4.ProcessLock;
import com.sollatix.redesign.bluetooth.char4.delegate.BleProcessHelperCompat;
import com.sollatix.redesign.bluetooth.char4.exist.Exist;
import com.sollatix.redesign.bluetooth.char4.exist.ExistImpl;
import com.sollatix.redesign.bluetooth.char4.lead.ILead;
import com.sollatix.redesign.bluetooth.char4.lead.LeadFactory;
import com.sollatix.redesign.bluetooth.char4.lead.ParseResult;
import com.sollatix.redesign.bluetooth.char4.throwables.OutofRangerException;
import com.obdero.custom.basiclist.ShortList;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ndk.ECGUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Each instance handles one packet, and run is its only entry point; the constructor alone decides
 * single- or multi-lead handling from the device model.
 */
public class DownloadTask implements Runnable {
    private final static String TAG = "DownloadTask";

    /**
     * Raw packet as received: it starts with the reversed-order address bytes read by
     * captureAddress, and captureBody takes the data body from it.
     */
    private byte[] mValues;
    private long mUserId;
    private String mSn;

    private boolean isMultiLead;
    private Exist mExist;
    private ILead leadParse;
    private BLEProcessTagParser mTagParser;
    private DownloadCacheHelper mCacheHelper;

    /**
     * The model picks both the lead decoder and the multi-lead flag, which changes the file-name
     * suffix in cacheToFile; mExist is bound to this user and serial number for local existence
     * lookups.
     */
    private DownloadTask(byte[] values, long userId, String sn, int model) {
        mValues = values;
        mUserId = userId;
        mSn = sn;
        mTagParser = BLEProcessTagParser.getInstance();
        mCacheHelper = DownloadCacheHelper.getInstance();
        mExist = ExistImpl.newInstance(mUserId, mSn);
        isMultiLead = CardioguardDeviceUtils.isMultiLead(model);
        leadParse = LeadFactory.getInstance().getLeadParse(model);
    }

    public static DownloadTask newInstance(byte[] values, long userId, String sn, int model) {
        return new DownloadTask(values, userId, sn, model);
    }

    @Override
    public void run() {
        // The parser and cache state is changed byte by byte and depends on packets arriving in
        // order, so packet tasks sharing this lock never interleave.
        final Lock lock = ProcessLock.DOWNLOADING_LOCK;
        try {
            lock.lock();
            parseByteValues();
        } finally {
            lock.unlock();
        }
    }

    private void parseByteValues() {
        // A rejected packet is dropped whole; checkScope is not run for it, and the expected
        // address is left as isPacketIntact set it.
        if (isPacketIntact()) {
            // 四位扭转地址 + 6 命令类型 + 1包数id = 11位 就是数据体的起始位置
            byte[] body = BLEProcessHelper.captureBody(mValues);
            // The index i stays relative to the body because the address arithmetic below adds it
            // to the packet address.
            for (int i = 0, count = body.length; i < count; i++) {
                byte value = body[i];
                mTagParser.addTempBytes(value);
                // 判断是否已经设定了当前的时间戳，如果已经设置，说明已经进入了真正的数据阶段，就不用再重复进行设置时间戳
                if (mCacheHelper.isCurrentTimeStampSetted()) {
                    // While recording, every byte goes into the compressed buffer, the tail bytes
                    // included, before the tail is tested.
                    if (mCacheHelper.isStartRecord()) {
                        mCacheHelper.addCurrentCompressedData(value);
                        // 判断数据区尾，判断是否出现压缩包异常情况，这个需要单独拿出来在这里处理
                        // 每一个包都有可能出现首标志位错误或者尾标志错误（异常现象，偶尔会出现，不排除骩盘/ 垃圾/ etc ）
                        // 那么我就在这里需要进行方法的调用
                        if (mTagParser.findCompressedDataTail(value)) {
                            // A false result means a reload has already moved the expected address
                            // back to the minute start, so the rest of this packet is abandoned;
                            // checkScope still runs after the loop.
                            if (!compressedTail()) break;
                        }
                    } else if (mTagParser.findCompressedDataHeader(value) && mTagParser.isCompressedDataHeaderValuable()) {
                        // 头标志有效才能开始记录数据
                        mCacheHelper.setStartRecord(true);
                        // The buffer is cleared and then seeded with two -91 bytes. The header
                        // bytes that were just matched were never appended to it, so the block
                        // handed to the decoder starts with these two seeded bytes.
                        mCacheHelper.clearCurrentCompressedData();
                        mCacheHelper.addCurrentCompressedData((byte) -91);
                        mCacheHelper.addCurrentCompressedData((byte) -91);
                        // Clears timestamp and tail tracking so that the tail search for this
                        // block starts from the header.
                        mTagParser.resetTimestampAndDataTail();
                    } else {
                        // 遍历到这里，说明没有找到有效的压缩数据头，那么就还是找时间戳，如果找到了时间戳，代表上一包的数据已经结束了，绝对可以开始进行解析
                        // 没找到时间戳，那么继续进行头标志判断
                        int timestamp = mTagParser.findTimestamp(value);
                        // findTimestamp gives -1 until a full timestamp has been matched. A
                        // timestamp counts as the next minute only when a compressed-data tail
                        // came before it.
                        if (timestamp != -1 && mTagParser.isCompressedDataTailBeforeTimestamp()) {
                            // 可以保存数据，说明这里已经是第二段数据的时间戳，那么可以进行判断是否可以保存数，要看此时间戳之前的数据是可用的。
                            if (mCacheHelper.isCurrentTimeStampDataValueAble()) {
                                // 保存数据
                                int currentTimeStamp = mCacheHelper.getCurrentTimeStamp();
                                // Address of the current byte: packet address plus body index
                                // minus 11, e.g. packet address 1000 and i = 20 give 1009.
                                int currentAddress = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(mValues)) + i - 11;
                                int[] currentTimeStampDataLen = mCacheHelper.currentTimeStampDataLen();
                                String str = "[ECG数据下载]找到下一个时间戳，开始保存数据:" +
                                        "currentTimestamp = " + currentTimeStamp +
                                        ",nextTimestamp = " + timestamp +
                                        ",currentAddress = " + currentAddress +
                                        ",CurrentScopeEndAddress = " + mCacheHelper.getCurrentScopeEndAddress() +
                                        ",currentTimeStampData.len = " + Arrays.toString(currentTimeStampDataLen) +
                                        ",currentPackageCount = " + mCacheHelper.getPackageCount();
                                final int packageCount = mCacheHelper.getPackageCount();
                                // Only an exact minute (300 packages and 15000 values in the first
                                // lead) is logged at debug level; any other count is logged as a
                                // warning.
                                if (packageCount == 300 && currentTimeStampDataLen[0] == 15000) {
                                    Logger.d(TAG, str);
                                } else {
                                    Logger.w(TAG, str);
                                }
                                // A short package count or incomplete data restarts the minute
                                // from its start address and abandons this packet, unless the
                                // cache says parse results are ignored, in which case the
                                // incomplete minute goes on to be handled below.
                                if (mCacheHelper.getPackageCount() != 300 || !mCacheHelper.isDataComplete()) {   // 丢包
                                    if (!mCacheHelper.ignoreParseResult()) {
                                        reloadFromPreMinuteAddressWhenCurMinuteHasPckError(0);
                                        break;  // 退出当前循环并进行接收调整
                                    }
                                }
                                // With a short count and the device storage full, nothing is saved
                                // and only the read pointer is adjusted. When the download is out
                                // of range, nothing is saved either. Only the save branch advances
                                // the current timestamp to the new one.
                                if (mCacheHelper.getPackageCount() != 300 && mCacheHelper.isDeviceDataFull()) {
                                    // 手表存储数据已经满的情况下，丢包也不能重发，并且需要调整指针，不然更新的时候不放心
                                    adjustReadPointer(currentAddress);
                                } else if (!mCacheHelper.isOutOfRange()) {
                                    // 防止其他的问题造成不能写文件，强行不能写文件，不能让指针跳动
                                    long[] result = saveDataToFile(currentTimeStamp, timestamp, currentAddress, currentTimeStampDataLen, mCacheHelper.getFilledCurrentTimeStampData());
                                    // Pointer movement and analysis wake-up depend on the result
                                    // codes set by saveDataToFile.
                                    afterWorkForSave(currentAddress, result);
                                    mCacheHelper.setCurrentTimeStamp(timestamp, currentAddress);
                                }
                            }
                            // 只要找到了时间戳，只要进入了这个if判断，就说明了上一个时间戳的数据已经全部找到，那么需要进行数据的重新填充
                            // 上一个包的所有数据已经找到，那么在这里就可以对数据进行处理保存
                            mTagParser.resetCompressedDataTag();
                            mCacheHelper.clearCurrentTimeStampData();
                            mCacheHelper.setPackageCount(0);
                        }
                    }
                } else { // 更新时间戳 和对应地址
                    // Before any timestamp has been found, bytes are only scanned for one. No
                    // compressed data is collected yet.
                    int timestamp = mTagParser.findTimestamp(value);
                    if (timestamp != -1) {
                        // Uses the same packet-address-plus-index-minus-11 arithmetic as the save
                        // path, so the stored address and later save addresses agree.
                        int address = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(mValues)) + i - 11;
                        mCacheHelper.setCurrentTimeStamp(timestamp, address);
                        // 第一次找到时间戳，说明此时数据区才刚刚开始，需要将复包数量设置为0，准备记录下一个包
                        mTagParser.resetCompressedDataTag();
                        mCacheHelper.setPackageCount(0);
                        Logger.d(TAG, "[ECG数据下载]第一次查找到时间戳：timestamp = " + timestamp + ",address = " + address);
                    }
                }
            }
            // 每一个包都检查一次下载范围
            checkScope();
        }
    }

    /**
     * 调整指针
     *
     * @param currentAddress
     */
    private void adjustReadPointer(int currentAddress) {
        // The cache derives the adjusted pointer from the current address. Making it the expected
        // download address means the next accepted packet must start there.
        int adjustReadPointer = mCacheHelper.adjustReadPointer(currentAddress);
        Logger.w(TAG, "[ECG数据下载]adjustReadPointer()called:curAddress = " + currentAddress + ",adjusted = " + adjustReadPointer + ",start = " + mCacheHelper.getCurrentScopeStartAddress() + ",end = " + mCacheHelper.getCurrentScopeEndAddress());
        mCacheHelper.setDownloadedAddress(adjustReadPointer);
    }

    /**
     * 数据包反摄机制：通过在一个包的数据接收是否完整来决定此包是否继续进行解析 </p>
     * 1.根据此包的地址和当前已下载的地址进行校验，如果位置不正确,那么就需要进行一次重发 </p>
     *
     * @return 是否完整，不完整直接丢弃此包
     */
    private boolean isPacketIntact() {
        // The address bytes are stored in reversed byte order, so they are converted before
        // comparison.
        int currentAddress = ECGUtils.reverseByteToInt(BLEProcessHelper.captureAddress(mValues));
        int downloadedAddress = mCacheHelper.getDownloadedAddress();
        // 已下载地址不合法时跳过当前数据
        if (!DownloadCacheHelper.isAddressValid(downloadedAddress)) {
            Logger.w(TAG, "[ECG数据下载]isPacketIntact() called:" + "downloadedAddress = " + downloadedAddress + ",初始值不合法，说明还没有设置下载范围，跳过当前数据");
            return false;
        }
        Logger.v(TAG, "[ECG数据下载]isPacketIntact() called:currentAddress = " + currentAddress + ",downloadedAddress = " + downloadedAddress);
        // A match clears the refuse flag and moves the expected address to the end of this packet,
        // as computed from its address and length.
        if (currentAddress == downloadedAddress) {
            // 包位置正确，说明没有出现骩盘现象，在这里进行状态的一次恢复，防止出现异常之后不再恢复的情况
            mCacheHelper.setRefuseParseSetted(false);
            // 获取下一个包的起始地址
            int detEndPoint = BLEProcessHelper.getDownloadEndPoiter(downloadedAddress, mValues);
            mCacheHelper.setDownloadedAddress(detEndPoint);
            return true;
        } else {
            // 出现不能对包进行解析的现象，并且当前的下载范围更新之后，仍然出现不能一解析比较差对于地址，那么就执行一次重发的机制
            // 具体的重发范围在新的地址重新设置到新的下载范围里面进行下载
            if (!mCacheHelper.isRefuseParseSetted()) {
                // 出现坏包必须设定一次不能进行数据解析
                mCacheHelper.setRefuseParseSetted(true);
                int resetStartAddress = downloadedAddress;
                Logger.e(TAG, "[ECG数据下载]isPacketIntact() called:出现丢包现象，现在从[" + resetStartAddress + "]地址位置开始重发," + "当前收到的包地址[" + currentAddress + "]");
                resetDownloadScope(resetStartAddress);
            }
            return false;
        }
    }

    /**
     * 当出现数据压缩包错误现象的时候，从上一个分钟开始进行重新下载，录制当前写的流程一样，还是从数据区的头标志位开始，到最终确定某一个分钟正确的才写入文件
     *
     * @param from
     */
    private void reloadFromPreMinuteAddressWhenCurMinuteHasPckError(int from) {
        // The from argument appears only in the log, where 0, 1 and 2 identify the calling path.
        int minuteDataStartAddress = mCacheHelper.getMinuteDataStartAddress();
        Logger.w(TAG, "[ECG数据下载]reloadFromPreMinuteAddressWhenCurMinuteHasPckError()called:出现数据包解压缩有误现象，" + "现在从地址["
                + minuteDataStartAddress + "]开始重新发送！时间戳:" + mCacheHelper.getCurrentTimeStamp() + ",count = " + mCacheHelper.getReloadFromPreMinuteEndAddressCount() + ",from = " + from + ",RELOAD");
        // 清空之前所有的参数状态，使能重新设置为初始状态，是不接收数据的状态
        mCacheHelper.setStartRecord(false);
        mCacheHelper.clearCurrentCompressedData();
        mTagParser.resetTimestampAndDataHeader();
        mTagParser.resetCompressedDataTag();
        mCacheHelper.clearCurrentTimeStampData();
        mCacheHelper.setPackageCount(0);
        // 指针指向分钟数据的起始位置，等待新的分包从这个位置进行接收
        mCacheHelper.setDownloadedAddress(minuteDataStartAddress);
    }

    /**
     * 针对解压缩包尾异常的处理
     *
     * @return 解压缩数据包是否标记为异常
     */
    private boolean compressedTail() {
        // The decoder returns -1 for an invalid block and 0 for a decodable one. For any other
        // value nothing is reset and true is returned, so recording continues and the next tail
        // re-tests a longer buffer.
        byte[] currentCompressedData = mCacheHelper.getCurrentCompressedData();
        int result = leadParse.isCompressedDataValuable(currentCompressedData);
        if (result != -1) {
            if (result == 0) {
                // 数据有效，能够解出来
                ParseResult pResult = leadParse.decompressData(currentCompressedData);
                // When parse results are ignored, a failed decompression is still appended with
                // whatever data it returned, and it still counts as one package.
                if (pResult.isResult() || mCacheHelper.ignoreParseResult()) {
                    mCacheHelper.addCurrentTimeStampData(pResult.getData());
                    mCacheHelper.setStartRecord(false);
                    mCacheHelper.clearCurrentCompressedData();
                    mTagParser.resetTimestampAndDataHeader();
                    mCacheHelper.setPackageCount(mCacheHelper.getPackageCount() + 1);
                } else {
                    reloadFromPreMinuteAddressWhenCurMinuteHasPckError(1);
                    return false;
                }
            }
        } else {
            // With parse results ignored, an invalid block is logged and recorded as 50 lost
            // values. The package count still rises, so the minute can reach its full count, and
            // recording restarts at the next header.
            if (mCacheHelper.ignoreParseResult()) {
                int downloadedAddress = mCacheHelper.getDownloadedAddress();
                Logger.w(TAG, "[ECG数据下载]文件[" + mCacheHelper.getCurrentTimeStamp() + "]有数据包接收异常失败:\n" +
                        "downloadAddress=" + downloadedAddress + "packageCount=" + mCacheHelper.getPackageCount() +
                        ",data = [" + StringUtils.byteToString(currentCompressedData) + "]");
                // 统计一下，每一次出现异常的数据，观察一下出现的数字，是否有某个特定的变化
                FileSizeException.addExp(currentCompressedData);
                // 通过新的统计方式进行数据区的个数控制
                mCacheHelper.addCurrentTimeStampLoseData(50);
                // 当前的数据包已经完成，将结束标记位置为false，继续读取数据，这里不进行工作状态的重新初始化，
                mCacheHelper.setPackageCount(mCacheHelper.getPackageCount() + 1);
                mCacheHelper.setStartRecord(false);
                mCacheHelper.clearCurrentCompressedData();
                mTagParser.resetTimestampAndDataHeader();
            } else {
                reloadFromPreMinuteAddressWhenCurMinuteHasPckError(2);
                return false;
            }
        }
        return true;
    }

    /**
     * <h1>保存数据，返回保存的结果</h1>
     *
     * @param currentTimeStamp
     * @param nextTimeStamp
     * @param currentAddress
     * @param realDataLen
     * @param filledDatas
     * @return 保存数据的结果
     */
    private long[] saveDataToFile(int currentTimeStamp, int nextTimeStamp, int currentAddress, int[] realDataLen, ShortList[] filledDatas) {
        // Saving waits for the algorithm-upgrade lock so that file and database writes do not
        // overlap with the upgrade; isLocked only decides whether to log that the wait happened.
        final ReentrantLock bdacUpgradeLock = ProcessLock.BDAC_UPGRADE_LOCK;
        try {
            if (bdacUpgradeLock.isLocked()) {
                Logger.d(TAG, "[ECG数据下载]遇到算法分析流程中，算法升级加锁...");
            }
            bdacUpgradeLock.lock();
            // The open downloading segment for this user and device may be null, in which case -2
            // is passed as the stop address in the statistics call.
            ECGSegmentData lastDownloadingSegmentData = LocalECGSegmentDataSQLManger.getInstance().queryLastDownloading(mUserId, mSn);
            FileSizeException.post(currentTimeStamp, nextTimeStamp, currentAddress,
                    lastDownloadingSegmentData != null ? lastDownloadingSegmentData.getStopAddress() : -2, realDataLen, mCacheHelper.getPackageCount());
            // result[0] is -4 when the device was turned off, -3 when the minute already exists
            // locally, 0 after a successful write and -1 when a lead file write fails. result[1] holds the database result and is
            // set only when result[0] is 0.
            long[] result = new long[2];
            // 心电仪已经关机
            if (checkIfGiveUp(lastDownloadingSegmentData, currentTimeStamp, nextTimeStamp, currentAddress)) {
                result[0] = -4L;
                mCacheHelper.setNeedCheckExist(true);
            } else if (checkExist(currentTimeStamp, currentAddress)) { // 数据本地有完整存在的数据
                result[0] = -3L;
            } else { // 文件检查工作结束后可以将从哪里开始写文件
                // Returns either the still-open segment or a newly created one, after closing the
                // old one when the minute starts a new segment.
                ECGSegmentData ecgSegmentData = checkOrCreateRealSegmentData(
                        lastDownloadingSegmentData, currentTimeStamp, currentAddress);
                ECGSectionData ecgSectionData = BleProcessHelperCompat.newInstance(
                        currentTimeStamp, currentAddress);
                // File path is the segment's origin directory plus a name built from this minute's
                // timestamp and address. cacheToFile appends a per-lead suffix to it.
                ecgSectionData.setOriginPath(ecgSegmentData.getPeripheralOriginDir() + mExist.fileName(currentTimeStamp, currentAddress));
                cacheToFile(ecgSegmentData, ecgSectionData, filledDatas, result);
            }
            return result;
        } finally {
            bdacUpgradeLock.unlock();
        }
    }

    /**
     * 数据保存之后的工作
     *
     * @param address 关键信息
     * @param result  数据
     */
    private void afterWorkForSave(int address, long[] result) {
        Logger.d(TAG, "[ECG数据下载]afterWorkForSave()called:address = " + address + ",result[0] = " + result[0] + ",result[1] = " + result[1]);
        // Success, a turn-off skip and a locally existing minute all move the device read pointer
        // past this minute. A failed write (-1) leaves it unmoved, and only a real write wakes the
        // analysis thread.
        if (result[0] == 0L || result[0] == -4L || result[0] == -3L) {
            // 保存数据成功/档案重复：更新下载区的结余点
            BLEProcessHelper.moveReadPointer(address, result);
            if (result[0] == 0L) {
                // 通知消费者有新文件数据保存完毕，找数据分析
                DownloadManager.getInstance().wakeUpAnalyzedThread();
            }
        }
    }

    /**
     * 重设指定的下载范围，需要将原来的下载范围消息移除
     *
     * @param startAddress
     */
    private void resetDownloadScope(int startAddress) {
        // The start address is converted back to 4 bytes in the device's reversed byte order.
        byte[] nextPackageId = ECGUtils.reverseIntToByte(startAddress, 4);
        int currentScopeStartAddress = mCacheHelper.getCurrentScopeStartAddress();
        int currentScopeEndAddress = mCacheHelper.getCurrentScopeEndAddress();
        Logger.d(TAG, "[ECG数据下载]丢包,resetDownloadScope() called with: specifiedAddress = [" + startAddress + "]" +
                ",currentScopeStartAddress = [" + currentScopeStartAddress + "]" +
                ",currentScopeEndAddress = [" + currentScopeEndAddress + "]");
        ConsumEvent consumEvent = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        // Inside the current scope, a next-package-id command is enough. Outside it, a
        // write-pointer command is sent instead. Either command reaches its handler as a
        // ConsumEvent posted on EventBus.
        if (BLEProcessHelper.isAddressBetweenStartAndEnd(startAddress, currentScopeStartAddress, currentScopeEndAddress)) {
            consumEvent.command = new NextPackageIdCommand(nextPackageId);
        } else {
            consumEvent.command = new WriterPointerCommand(true, startAddress);
        }
        EventBus.getDefault().post(consumEvent);
    }

    /**
     * 检查当前的下载范围是否已经下载完成或者已经越界
     */
    private void checkScope() {
        // A finished scope triggers a query for the next downloadable range from the current
        // expected address. Out of range is reported as a caught exception and handled by
        // disconnecting and reconnecting with a 5000L argument.
        if (mCacheHelper.isNowScopeDownloadFinish()) {
            // 下载范围已经结束，此时需要获取当前可用的新的下载范围，进行单独的下载
            // 当前的下载范围已经下载完成了，准备接收新的下载指令，对下一段进行下载。新的下载开始地址是上一个结束地址，可以往后累加一点
            Logger.d(TAG, "[ECG数据下载]当前设置的下载范围已经完毕，重写检查读写指针，结束地址 [ " + mCacheHelper.getDownloadedAddress() + "]");
            BLEProcessHelper.queryCheckCanDownloadedAddsRange(mCacheHelper.getDownloadedAddress());
        } else if (mCacheHelper.isOutOfRange()) {
            String str = "[ECG数据下载]当前设置的下载地址已经超出了下载范围: downloadedAddress = [ " + mCacheHelper.getDownloadedAddress() + "]scope: [" + mCacheHelper.getCurrentScopeStartAddress() + "," + mCacheHelper.getCurrentScopeEndAddress() + "]";
            Logger.d(TAG, str);
            //开发人员需要手动Post一个Javacrash异常
            CrashReport.postCatchedException(new OutofRangerException(str));
            ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
            ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 5000L);
        }
    }

    /**
     * 如果第一次出现数据缺失，则每个分钟都会进行本地判断数据文件是否存在
     *
     * @param currentTimeStamp
     * @param currentAddress
     * @return 文件是否存在
     */
    private boolean checkExist(int currentTimeStamp, int currentAddress) {
        Logger.d(TAG, "[ECG数据下载]checkExist() called with: currentTimeStamp = [" + currentTimeStamp + "],"
                + "currentAddress = [" + currentAddress + "],needCheck = [" + mCacheHelper.isNeedCheckExist() + "]");
        // The flag stays true only while minutes keep being found locally. For example, after a
        // turn-off sets it, minutes A and B are looked up; if B is missing, the flag clears and
        // later minutes skip the lookup.
        if (mCacheHelper.isNeedCheckExist()) {
            boolean exist = mExist.isExist(currentTimeStamp, currentAddress);
            mCacheHelper.setNeedCheckExist(exist);
            return exist;
        } else {
            mCacheHelper.setNeedCheckExist(false);
            return false;
        }
    }

    /**
     * 判断当前的数据是否需要放弃保存，因为已经确定出现了关机的情况
     *
     * @param lastDownloadingSegmentData 当前录制的数据
     * @param currentTimeStamp           当前的时间戳
     * @param nextTimeStamp              下一个时间戳
     * @param currentAddress             当前所在地址
     * @return 是否放弃保存
     */
    private boolean checkIfGiveUp(ECGSegmentData lastDownloadingSegmentData, int currentTimeStamp, int nextTimeStamp, int currentAddress) {
        // The turn-off test uses the current and next timestamps and the address, with -2 as the
        // last argument. Without an open segment its result is returned directly.
        boolean peripheralTurnOff = BLEProcessHelper.isPeripheralTurnOff(currentTimeStamp, nextTimeStamp, currentAddress, -2);
        if (lastDownloadingSegmentData == null) {
            Logger.d(TAG, "[ECG数据下载]checkIfGiveUp() called,没有当前正在现在的数据，判断当前时间戳与下一个时间戳是否是心电仪关机需要放弃.");
            return peripheralTurnOff;
        }
        if (peripheralTurnOff) {
            // 说明心电仪已经关机断开
            Logger.d(TAG, "[ECG数据下载]心电仪关机，放弃最后一分钟数据,startTimestamp = " + lastDownloadingSegmentData.getStartTimestamp() +
                    ",stopTimestamp = " + lastDownloadingSegmentData.getStopTimestamp() +
                    ",currentTimeStamp = " + currentTimeStamp +
                    ",nextTimeStamp = " + nextTimeStamp);
            // The segment is closed with the turn-off cause only when the current minute is not
            // before its recorded stop time. The minute is given up either way.
            if (currentTimeStamp >= lastDownloadingSegmentData.getStopTimestamp()) {
                // 上一次写操作并没有记录当前片段的结束时间，但是此次更新确实是断开的下载，所以，需要补一下上次的结束时间。
                BleProcessHelperCompat.finishSegmentRecord(
                        lastDownloadingSegmentData, BLEProcessHelper.SEGMENT_COMPLETED_CAUSE_TURNOFF);
            }
            return true;
        }
        return false;
    }

    /**
     * <h1>判断当前数据是否属于上一个录制片段，不属于则结束上一个片段并创建新的录制片段</h1>
     *
     * @param lastDownloadingSegmentData
     * @param currentTimeStamp
     * @param currentAddress
     * @return 当前数据所属的录制片段
     */
    private ECGSegmentData checkOrCreateRealSegmentData(ECGSegmentData lastDownloadingSegmentData, int currentTimeStamp, int currentAddress) {
        Logger.d(TAG, "[ECG数据下载]checkOrCreateRealSegmentData() called with: currentTimeStamp = [" + currentTimeStamp + "], currentAddress = [" + currentAddress + "]" + ",mUserId = " + mUserId + ",mSn = " + mSn);
        // Any result other than SEGMENT_COMPLETED_NO means a new segment. That result is also
        // passed as the cause when the old segment is closed.
        boolean newSegmentRecord = true;
        if (lastDownloadingSegmentData != null) {
            // 如果数据段不为空，那么进行判断当前的数据属于哪一块
            int isNew = BleProcessHelperCompat.isNewSegmentData(lastDownloadingSegmentData, currentTimeStamp, currentAddress);
            if (isNew == BLEProcessHelper.SEGMENT_COMPLETED_NO) {
                newSegmentRecord = false;
            }
            // 结束时间设置
            Logger.d(TAG, "[ECG数据下载]isNew = " + isNew + ",newSegmentRecord = " + newSegmentRecord);
            if (newSegmentRecord) {
                BleProcessHelperCompat.finishSegmentRecord(lastDownloadingSegmentData, isNew);
            }
        }
        // A null last segment always leads to a new segment for this user, serial number,
        // timestamp and address.
        return newSegmentRecord ? BleProcessHelperCompat.newInstance(mUserId, currentTimeStamp, currentAddress, mSn) : lastDownloadingSegmentData;
    }

    /**
     * 控制层面：需要进行文件的判断保存，判断文件写入在数据库插入之前
     *
     * @param segmentData
     * @param sectionData
     * @param filledDatas
     */
    private void cacheToFile(ECGSegmentData segmentData, ECGSectionData sectionData, ShortList[] filledDatas, long[] result) {
        Logger.v(TAG, "[ECG数据下载]cacheToFile() called:" + "[" + segmentData + "]" + " -- [" + sectionData + "]" + "--[" + sectionData.getOriginPath() + "]");
        boolean writeToFile = false;
        try {
            String originPath = sectionData.getOriginPath();
            // Writes one file per lead and stops at the first failed write. An empty filledDatas
            // leaves writeToFile false, so the minute is reported as a failed write.
            for (int i = 0, count = filledDatas.length; i < count; i++) {
                writeToFile = BLEProcessHelper.writeToFile(originPath + Indexer.toNameIndex(i, isMultiLead), filledDatas[i].getValues());
                if (!writeToFile) {
                    break;
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "[ECG数据下载]一分钟数据保存文件失败:", e);
            writeToFile = false;
        }
        // The database row is appended only after every lead file was written; result[1] takes the
        // value returned by that append.
        if (writeToFile) {
            result[0] = 0L;
            result[1] = DBMangerDelegate.getInstance().appendOneMinuteSectionData(segmentData, sectionData);
        } else {
            Logger.e(TAG, "[ECG数据下载]一分钟数据保存文件失败，不写入数据库");
            result[0] = -1L;
        }
    }
}
