/*
 * Singleton that owns a single-thread executor and a DownloadDataComputor built from three
 * FileUtils paths. reset first clears the BLEProcessMemoryCache and BLEProcessTagParser
 * singletons. It then sets the computor to idle and gives it the same three paths again. clear and
 * getTasks act only on the executor's pending queue.
 */
package com.sollatix.deprecated.char4.download;

import com.sollatix.demo.utils.ExecutorManager;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.deprecated.DownloadDataComputor;
import com.sollatix.redesign.bluetooth.char4.download.BLEProcessTagParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

@Deprecated
public class BLEDownloadProcessManager {

    private ThreadPoolExecutor mThreadPoolExecutor = ExecutorManager.getSingleThreadPoolExecutor("zxyl_peripheral_download_thread");
    private DownloadDataComputor dataComputor;


    /**
     * This constructor is private, so Factory.instance is the only instance. It is built when
     * getInstance first loads Factory.
     */
    private BLEDownloadProcessManager() {
        dataComputor = DownloadDataComputor
                .newInstance(FileUtils.getObjectBeyondBDACPath(),
                        FileUtils.getObjectECGFilterPath(),
                        FileUtils.getObjectBeyondBDACVersionPath());
        // Runs reset once here, so the shared cache and parser start from defaults when the
        // manager is first obtained.
        reset();
    }

    public static BLEDownloadProcessManager getInstance() {
        return Factory.instance;
    }

    public void reset() {
        resetBLEProcess();
        resetBDAC();
    }

    private void resetBLEProcess() {
        BLEProcessMemoryCache.getInstance().reset();
        BLEProcessTagParser.getInstance().reset();
    }

    public void dailyResetBDAC() {
        dataComputor.dailyResetBDAC(0);
    }

    /**
     * Passes the same three paths the constructor used, so the computor points at the same files
     * after being set to idle.
     */
    private void resetBDAC() {
        dataComputor.resetIdel();
        dataComputor.setResetPath(FileUtils.getObjectBeyondBDACPath(),
                FileUtils.getObjectECGFilterPath(),
                FileUtils.getObjectBeyondBDACVersionPath());
    }

    /**
     * Deletes the cache and sets the computor to idle before saving, so the save runs on the
     * emptied computor.
     */
    public void createNewBDAC() {
        dataComputor.deleteCache();
        dataComputor.resetIdel();
        dataComputor.saveRealTimeBeyondBDAC();
    }

    /**
     * Drops only tasks still waiting in the queue. A task that is already running continues. If
     * three tasks are queued, this returns 3 and leaves the queue empty.
     */
    public int clear() {
        BlockingQueue<Runnable> q = mThreadPoolExecutor.getQueue();
        int size = q.size();
        q.clear();
        return size;
    }

    /**
     * Counts queued tasks only. A task that is currently running is not included.
     */
    public int getTasks() {
        return mThreadPoolExecutor.getQueue().size();
    }

    public void submit(byte[] datas) {
    }

    private static final class Factory {

        private static final BLEDownloadProcessManager instance = new BLEDownloadProcessManager();
    }

}
