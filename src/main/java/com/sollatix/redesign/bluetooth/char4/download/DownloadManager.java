/*
 * Routes ECG data packets received over Bluetooth into a download executor, as tasks tagged with
 * the logged-in user's id and the bound device's serial. A session opens with startDownloadMode,
 * which loads the account fields and resets state. setDownloadScope checks free storage and
 * records the address range in the shared DownloadCacheHelper. addTask then queues packets,
 * parking them in waits while account info is missing. endDownloadMode and unbindBleDevice close
 * the session and drop queued work; unbinding also submits an unbind task.
 */
package com.sollatix.redesign.bluetooth.char4.download;

import android.content.Intent;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.DataCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.ExecutorManager;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.ProcessLock;
import com.sollatix.redesign.bluetooth.char4.alganalyze.ALGAnalyzedManager;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;

import ndk.ECGUtils;

/**
 * Description :数据下载代理类
 */
public final class DownloadManager implements BLEManager {
    /**
     * Values passed to cancelAllDownloadTasks; only NEGASTATE_UBIND makes it submit an UnbindTask,
     * and NEGASTATE_REINIT just clears state.
     */
    private static final int NEGASTATE_REINIT = 2;
    private static final int NEGASTATE_UBIND = 1;
    private static final String TAG = "DownloadManager";
    /**
     * -1 marks an account that is not loaded yet, and checkValid treats it as invalid.
     */
    private long userId = -1L;
    private String deviceSn;

    /**
     * 是否允许添加下载任务
     */
    private boolean allowAddDownloadTask = false;

    /**
     * 账号信息未就绪时收到的数据，先行缓存
     */
    private final List<byte[]> waits = new ArrayList<>();

    /**
     * 手机剩余空间不足发送广播
     */
    private final Intent spaceIntent = new Intent("com.sollatix.phone.space.not.enough");

    /**
     * Download and unbind tasks run here; clearDownloadTask empties its queue, which removes tasks
     * not yet started but leaves a running one alone.
     */
    private final ThreadPoolExecutor downloadThreadPool = ExecutorManager.getSingleThreadPoolExecutor("xgj_bledata_download");

    private static volatile DownloadManager instance;

    private DownloadManager() {
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void autoIntervention() {

    }

    @Override
    public void initLoginAccount() {
        // On any failure the fields keep their earlier values, so a previously loaded account
        // stays in use.
        User user = XUser.getLocalUser(AppContext.mAppContext);
        if (user == null) {
            Logger.e(TAG, "[ECG数据下载]initLoginAccount()called:未获得账号登录信息");
            return;
        }
        BleDevice device = user.getBleDevice();
        if (device != null && !TextUtils.isEmpty(device.getSn())) {
            userId = user.getUserId();
            deviceSn = device.getSn();
            Logger.d(TAG, "[ECG数据下载]initLoginAccount()called:userId = " + userId + ",deviceSn = " + deviceSn);
        } else {
            Logger.e(TAG, "[ECG数据下载]initLoginAccount()called:未获得登录账号绑定的心电仪信息");
        }
    }

    @Override
    public void startDownloadMode(boolean forceInit) throws NullPointerException {
        // Already in download mode, so re-initialising is skipped unless forceInit asks for it.
        if (!forceInit && allowAddDownloadTask) {
            Logger.d(TAG, "[ECG数据下载]心电仪正处于下载状态，无需再次设置初始化...");
            return;
        }
        Lock lock = ProcessLock.DOWNLOADING_LOCK;
        try {
            lock.lock();
            // The flag is set before the account check, so with no user addTask still accepts
            // packets and parks them in waits.
            allowAddDownloadTask = true;
            User user = XUser.getLocalUser(AppContext.mAppContext);
            if (user == null) {
                Logger.e(TAG, "[ECG数据下载]startDownloadMode()called:未获得账号登录信息");
                return;
            }
            BleDevice device = user.getBleDevice();
            if (device != null && !TextUtils.isEmpty(device.getSn())) {
                userId = user.getUserId();
                deviceSn = device.getSn();
                Logger.d(TAG, "[ECG数据下载]startDownloadMode()called:userId = " + userId + ",deviceSn = " + deviceSn);

                // Stale queue, cache and parser state are cleared only when a valid account and
                // device were found.
                clearDownloadTask();
            } else {
                Logger.e(TAG, "[ECG数据下载]startDownloadMode()called:未获得登录账号绑定的心电仪信息");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean setDownloadScope(byte[] start, byte[] end) {
        long size;
        // 剩余空间低于 50MB 时不下载
        if ((size = DataCacheManager.getAvailableSpace(AppContext.mAppContext)) < 52428800L) {
            Logger.w(TAG, "[ECG数据下载]手机存储空间不足! size = [" + size + "]");
            AppContext.mAppContext.sendBroadcast(spaceIntent);
            RetrofitManger.reportDataUploadError(1, "手机存储空间不足");
            return false;
        }

        //重置标记
        clearDownloadTask();

        //转换地址
        final int startAdds = ECGUtils.reverseByteToInt(start);
        // Both range boundaries are decoded the same way and stored as ints in the cache.
        final int endAdds = ECGUtils.reverseByteToInt(end);
        Logger.d(TAG, "[ECG数据下载]setDownloadScope()called:startAdds=["
                + startAdds + "],endAdds=[" + endAdds + "]");

        Lock lock = ProcessLock.DOWNLOADING_LOCK;
        try {
            lock.lock();
            DownloadCacheHelper cache = DownloadCacheHelper.getInstance();
            cache.setCurrentScopeStartAddress(startAdds);
            cache.setCurrentScopeEndAddress(endAdds);
            cache.setDeviceDataFullStatus();
            cache.setNeedCheckExist(true);

            // When the cache asks for it, the downloaded position restarts at the beginning of the
            // new scope.
            if (cache.isNeedsetDownloadedAddress()) {
                //以起始地址作为已下载地址
                cache.setDownloadedAddress(ECGUtils.reverseByteToInt(start));
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    @Override
    public void addTask(byte[] value, int deviceModel) {
        // Packets that arrive outside download mode are dropped without a log.
        if (allowAddDownloadTask) {
            if (!checkValid()) {
                Logger.e(TAG, "[ECG数据下载]error account device info:userId = "
                        + userId + ",deviceSn = " + deviceSn + ",deviceModel = " + deviceModel);
                // The packet is kept and sent on the next addTask call that finds the account
                // valid; until then it waits unless clearDownloadTask empties the list.
                waits.add(value);
                initLoginAccount();
                return;
            }

            // Parked packets are submitted first so they reach the executor in arrival order, all
            // tagged with the current call's deviceModel.
            if (waits.size() > 0) {
                DownloadTask task;
                for (byte[] bytes : waits) {
                    task = DownloadTask.newInstance(bytes, userId, deviceSn, deviceModel);
                    downloadThreadPool.execute(task);
                }
                waits.clear();
            }

            DownloadTask task = DownloadTask.newInstance(value, userId, deviceSn, deviceModel);
            downloadThreadPool.execute(task);
        }
    }

    @Override
    public void unbindBleDevice() {
        cancelAllDownloadTasks(NEGASTATE_UBIND);
    }

    @Override
    public void endDownloadMode() {
        Logger.d(TAG, "[ECG数据下载]endDownloadMode() called...");
        cancelAllDownloadTasks(NEGASTATE_REINIT);
    }

    //取消所有下载任务
    private void cancelAllDownloadTasks(@NegaState int negaState) {
        Logger.d(TAG, "[ECG数据下载]cancelAllDownloadTasks() called: negaState = " + negaState);
        // Cleared before taking the lock, because addTask reads this flag without the lock and
        // should stop queueing at once.
        allowAddDownloadTask = false;
        Lock lock = ProcessLock.DOWNLOADING_LOCK;
        try {
            lock.lock();
            clearDownloadTask();
            //解绑时提交解绑任务
            if (negaState == NEGASTATE_UBIND) {
                // The unbind task is submitted whether or not the reload succeeds, carrying
                // whatever userId and deviceSn then hold.
                if (!checkValid()) {
                    Logger.w(TAG, "[ECG数据下载]验证账号和设备号不通过,userId = "
                            + userId + ",deviceSn = " + deviceSn);
                    initLoginAccount();
                }
                // The queue was just cleared, so this task does not wait behind pending downloads.
                downloadThreadPool.execute(UnbindTask.newInstance(userId, deviceSn));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Resets all per-session download state: queued tasks, parked packets, the address cache and
     * the tag parser.
     */
    private void clearDownloadTask() {
        if (downloadThreadPool.getQueue().size() > 0) {
            downloadThreadPool.getQueue().clear();
        }
        waits.clear();
        DownloadCacheHelper.getInstance().resetCache();
        BLEProcessTagParser.getInstance().reset();
    }

    /**
     * Source-only marker for the negaState parameter; it is dropped before compilation output and
     * enforces nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface NegaState {
    }

    /**
     * Delegates to ALGAnalyzedManager.
     */
    public void wakeUpAnalyzedThread() {
        ALGAnalyzedManager.getInstance().wakeUpAnalyzedThread();
    }

    /**
     * 验证下载条件是否满足
     */
    private boolean checkValid() {
        // True only when both a user id and a non-empty device serial have been loaded.
        return userId != -1L && !TextUtils.isEmpty(deviceSn);
    }
}
