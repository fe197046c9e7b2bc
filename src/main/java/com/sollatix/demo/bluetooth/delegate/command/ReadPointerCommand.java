/*
 * Reads the device's read pointer and pairs it with the end address given at construction to
 * decide the next download step. nextCommand rejects addresses outside 0..maxFlashAddress and
 * ignores spans of 0 to 30 KB. For other spans it saves the range per user in SpCacheManager.
 * Comparing that range with the previous one can return ClearDataCommand when the pointers appear
 * to have reversed; otherwise DownloadedPointerCommand receives start, end and the download flag.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.download.DownloadScope;

import ndk.ECGUtils;

/**
 * 蓝牙指令：读写指针位置查询
 */
public class ReadPointerCommand extends Command {
    /**
     * End address of the range, set by the caller; it is range-checked only once the reply
     * arrives.
     */
    private int end;
    /**
     * Passed unchanged to DownloadedPointerCommand; the one-argument constructor leaves it false.
     */
    private boolean isDownloadProcess = false;


    public ReadPointerCommand(final int end) {
        this.end = end;
    }

    public ReadPointerCommand(final int end, final boolean isDownloading) {
        this.end = end;
        this.isDownloadProcess = isDownloading;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x05, 0x02};
    }

    @Override
    public int commandType() {
        return CommandType.QUERY_READ_POINTER;
    }

    @Override
    public Command nextCommand(final int commandType, final byte... values) {
        if (commandType == commandType()) {
            final int firstAddress = ECGUtils.reverseByteToInt(values);
            Logger.d("Command", "[ECG数据下载]nextCommand: 读指针位置查询完毕，判断是否写入下载范围,downloadPointer_reset:end - start = " + (end - firstAddress) + ",start = " + firstAddress + ",end = " + end);

            // An out-of-range start or end posts a PointerExcpetion to Bugly and returns null, so
            // no download starts.
            if (firstAddress < 0 || firstAddress > BluetoothForwardService.maxFlashAddress
                    || end < 0 || end > BluetoothForwardService.maxFlashAddress) {
                Logger.e("Command", "[ECG数据下载]读写指针异常:start = [" + firstAddress + "],end = [" + end + "]");
                CrashReport.postCatchedException(new PointerExcpetion(firstAddress, end));
                return null;
            }

            // Spans from 0 to 30720 bytes return null, for example start 1000 and end 2000. Larger
            // spans and negative ones, where end lies below start, go on.
            if (end - firstAddress > 30 * 1024 || end - firstAddress < 0) {
                final String userKey = XUser.getUserKey();
                // Without a user key the history check is skipped, and the range falls through to
                // DownloadedPointerCommand.
                if (null != userKey) {
                    final DownloadScope newScope = new DownloadScope(firstAddress, end, System.currentTimeMillis());
                    // The previous scope is read before the new one is saved, since saving
                    // overwrites the same per-user entry.
                    final DownloadScope lastScope = SpCacheManager.getDownloadScope(AppContext.mAppContext, userKey);
                    SpCacheManager.setDownloadScope(AppContext.mAppContext, userKey, newScope);

                    if (null != lastScope) {
                        Logger.d("Command", "[ECG数据下载],上一次下载范围数值:" + lastScope.toString());
                        final int lastEnd = lastScope.getEnd();
                        // A suspected flip needs all three conditions: the new end lies below the
                        // last end, the gap is under 512000 bytes, and the new range comes within
                        // one hour (3600000 ms) of the last saved one.
                        if (end < lastEnd && lastEnd - end < 500 * 1024 && newScope.getTime() - lastScope.getTime() < 60 * 60 * 1000) {
                            Logger.d("Command", "[ECG数据下载]疑似出现读写指针顺序翻转，可能造成重读整个flash内容。进一步判断读写指针是否同向！");
                            RetrofitManger.reportDataUploadError(1, "疑似出现读写指针顺序翻转，可能造成重读整个flash内容。进一步判断读写指针是否同向！");

                            // Example: a last range of 100 to 50000 (end above start) and a
                            // current range of 60000 to 40000 (end below start) make
                            // currentDownloadPointMode true and the second clause true.
                            // ClearDataCommand is then returned instead of a download.
                            final boolean lastDownloadPointMode = lastScope.getEnd() <= lastScope.getStart();
                            final boolean currentDownloadPointMode = newScope.getEnd() <= newScope.getStart();
                            // 两次下载范围的读写指针方向不一致时，清除数据
                            if ((lastDownloadPointMode || currentDownloadPointMode)
                                    && (lastScope.getEnd() >= lastScope.getStart() || newScope.getEnd() >= newScope.getStart())) {
                                Logger.d("Command", "[ECG数据下载]确认读写指针翻转，执行清除数据命令！");
                                RetrofitManger.reportDataUploadError(1, "确认读写指针翻转，执行清除数据命令！");
                                return new ClearDataCommand();
                            }
                        }
                    }
                }
            } else {
                return null;
            }

            // Reached for valid spans over 30720 bytes, or negative spans, when no flip is
            // confirmed.
            return new DownloadedPointerCommand(firstAddress, end, isDownloadProcess);
        }
        return null;
    }

    @Override
    public Command getTimeOutCommand(final int commandType) {
        if (commandType == commandType()) {
            Logger.w("Command", "------>: 查询心电仪读指针超时...");
        }
        return super.getTimeOutCommand(commandType);
    }

    @Override
    public int getCommandMarkLength() {
        return 2;
    }

    @Override
    public String description() {
        return "查询读指针命令[" + toString() + "]";
    }

    private final static class PointerExcpetion extends Exception {
        public PointerExcpetion(final int start, final int end) {
            super("读写指针异常:start = [" + start + "],end = [" + end + "]");
        }
    }
}
