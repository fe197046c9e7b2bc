/*
 * Manages a single repeating query of the device's flash write pointer, choosing the strategy from
 * the device version. queryDownloadScopeDispose holds either that polling subscription or a
 * 10-second char4 watchdog. All reads and writes of it go through the static LOCK, which every
 * instance shares. startQueryDownloadScopeDispose opens a subscription only when none is live, and
 * closeQueryDownloadScopeDispose decides by mode and version whether to tear it down.
 */
package com.sollatix.redesign.bluetooth;

import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_4;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.download.DownloadCacheHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Describe:用于做一些ble 设备的兼容处理
 */
public class BleDeviceVersionCompat {

    private static final Object LOCK = new Object();
    /**
     * True when the 884-architecture flag is set or StringUtils.isUpper1_3_5 accepts the version
     * string. It selects between the watchdog path and plain polling.
     */
    private boolean isUpper1_3_5;
    private static final String TAG = "BleDeviceVersionCompat";
    private String mac;
    private Disposable queryDownloadScopeDispose;
    private NotityCallback callback;

    private BleDeviceVersionCompat(boolean isUpper884BLEArch,String deviceVersion,String mac,NotityCallback callback){
        this.mac = mac;
        this.callback = callback;
        if(isUpper884BLEArch){
            isUpper1_3_5 = true;
        }else{
            isUpper1_3_5 = StringUtils.isUpper1_3_5(deviceVersion);
        }
    }

    public static BleDeviceVersionCompat create(boolean isUpper884BLEArch,String deviceVersion,String mac,NotityCallback callback){
        Logger.d(TAG,"BleDeviceVersionCompat create() called:" +
                        "deviceVersion = " + deviceVersion+",mac = "+mac);
        return new BleDeviceVersionCompat(isUpper884BLEArch,deviceVersion,mac,callback);
    }

    /**
     * Ignored while a live subscription exists, including a pending watchdog timer. On newer
     * devices polling starts at once only if the current scope is fully downloaded. Otherwise the
     * char4 watchdog decides later.
     */
    public void startQueryDownloadScopeDispose(boolean downloadProcess,int downloadedAddress){
            synchronized (LOCK) {
                if (queryDownloadScopeDispose == null || queryDownloadScopeDispose.isDisposed()) {
                    Logger.d(TAG,"[ECG数据下载]startQueryDownloadScopeDispose() called:" +
                                    "downloadedAddress = "+downloadedAddress+
                                    ",downloadProcess = "+downloadProcess+
                                    ",cacheDownloadedAdd = "+ DownloadCacheHelper.getInstance().getDownloadedAddress()+
                                    ",cacheEndAdd = "+DownloadCacheHelper.getInstance().getCurrentScopeEndAddress()
                            );
                    if (isUpper1_3_5) {
                        if (DownloadCacheHelper.getInstance().isNowScopeDownloadFinish()) {
                            // A downloadedAddress of -1 means none was supplied. If a cached
                            // download exists, polling resumes at the cached scope end with
                            // downloadProcess true. For example, a cached end of 4096 becomes the
                            // start address.
                            if (DownloadCacheHelper.getInstance().hasDownloading() && downloadedAddress == -1) {
                                downloadedAddress = DownloadCacheHelper.getInstance().getCurrentScopeEndAddress();
                                downloadProcess = true;
                            }
                            queryDownloadScopeDispose = BluetoothStewarder.intervalQueryCurrentWriteFlashPointerLocation(mac, downloadProcess, downloadedAddress, callback);
                        }else{
                            startQueryDownloadScopeDisposeIfChar4Disable();
                        }
                    }else{
                        // Older devices always poll directly with the caller's values, with no
                        // char4 check.
                        queryDownloadScopeDispose = BluetoothStewarder.intervalQueryCurrentWriteFlashPointerLocation(mac, downloadProcess, downloadedAddress, callback);
                    }
                }
            }

    }

    /**
     * 10s 后检测char4的通道是否被系统disable了,如果可能是，则重新查询
     */
    private void startQueryDownloadScopeDisposeIfChar4Disable(){
        // Any char4 packet stamped after this moment counts as proof the channel is still
        // delivering.
        long beginTime = System.currentTimeMillis();
        Logger.d(TAG,"[ECG数据下载]发现当前数据段还在下载中，开始检查char4通道运行状态 beginTime="+ beginTime);
        // A one-element array lets the callback reach the disposable that subscribe returns. That
        // disposable exists only after subscribe returns, while the timer fires 10 s later.
        final Disposable[] timer = new Disposable[1];
        timer[0] = Observable.timer(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // For example, beginTime 1000 and a last receive time of 5000 mean data
                        // arrived during the wait, so no polling is started.
                        if (BleNotifyResponseImpl_4.sLastChar4DataReceiveTime > beginTime){
                            Logger.d(TAG,"[ECG数据下载]char4通道正常接收数据中," +
                                    "最近收到char4数据的时间="+BleNotifyResponseImpl_4.sLastChar4DataReceiveTime);
                        }else{
                            Logger.w(TAG,"[ECG数据下载]char4通道可能被手机系统disable了，10秒内都没有接收到新的char4数据, "
                                    + "最近收到char4数据的时间="+BleNotifyResponseImpl_4.sLastChar4DataReceiveTime+
                                    " ，开启读写指针轮询,等待通道恢复");
                            synchronized (LOCK) {
                                // If close or a restart replaced or cleared the field during the
                                // 10 s, this timer is stale and must not start polling.
                                if (queryDownloadScopeDispose != timer[0]) {
                                    return;
                                }
                            if (queryDownloadScopeDispose != null){
                                queryDownloadScopeDispose.dispose();
                                queryDownloadScopeDispose = null;
                            }
                            // Starts polling with no download in progress and the -1 address, so
                            // no resume position is passed.
                            queryDownloadScopeDispose = BluetoothStewarder.intervalQueryCurrentWriteFlashPointerLocation(mac, false, -1, callback);
                            }

                        }
                    }
                });
        queryDownloadScopeDispose = timer[0];
    }

    /**
     * force always disposes. Without force, only older devices in realMode dispose, and newer
     * devices keep polling.
     */
    public void closeQueryDownloadScopeDispose(boolean realMode,boolean force){
        Logger.d(TAG,"[ECG数据下载]closeQueryDownloadScopeDispose() called with: force = ["+force +
                "],realMode = "+realMode+",isUpper1_3_5 = "+isUpper1_3_5);
        synchronized (LOCK) {
            if (queryDownloadScopeDispose != null && !queryDownloadScopeDispose.isDisposed()) {
                if (force){
                    queryDownloadScopeDispose.dispose();
                    queryDownloadScopeDispose = null;
                    Logger.d(TAG,"[ECG数据下载]queryDownloadScopeDispose被重置");
                } else{
                    if(!isUpper1_3_5){
                        if (realMode){
                            queryDownloadScopeDispose.dispose();
                            queryDownloadScopeDispose = null;
                            Logger.d(TAG,"[ECG数据下载]queryDownloadScopeDispose被重置");
                        }
                    }
                }
            }
            // Ends download mode for older devices in realMode even when no subscription was live.
            if (realMode && !isUpper1_3_5 ){
                BLEDownloadCompat.getInstance().endDownloadMode();
            }
        }
    }
}
