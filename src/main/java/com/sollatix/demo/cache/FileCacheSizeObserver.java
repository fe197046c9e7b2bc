package com.sollatix.demo.cache;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.CacheFinderImpl;
import com.sollatix.demo.utils.log.Logger;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the local data stores and keeps the cache within its limits. The segment and PPG
 * managers notify it when a record is finished, CacheFinderImpl after a segment is loaded; each
 * notice starts one trim pass on a background thread (a notice that comes while a pass runs is
 * dropped, the running pass covers it): files beyond the size ceiling and unpacked origin files
 * beyond their count limit are deleted.
 */
public class FileCacheSizeObserver implements Observer {

    private static final String TAG = "FileCacheSizeObserver";

    private static volatile FileCacheSizeObserver sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    private CacheFinderImpl mCacheFinder;

    private FileCacheSizeObserver() {
    }

    public static FileCacheSizeObserver getInstance() {
        if (sInstance == null) {
            synchronized (FileCacheSizeObserver.class) {
                if (sInstance == null) {
                    sInstance = new FileCacheSizeObserver();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void update(Observable o, Object arg) {
        Logger.d(TAG, "update: from = " + (o == null ? null : o.getClass().getSimpleName()) + ", arg = " + arg);
        if (AppContext.mAppContext == null || !ZXPermission.isStoragePermissionGranted()) {
            return;
        }
        if (!mRunning.compareAndSet(false, true)) {
            return;
        }
        mExecutor.execute(() -> {
            try {
                if (mCacheFinder == null) {
                    mCacheFinder = new CacheFinderImpl();
                }
                mCacheFinder.deleteCacheFileWhenOutLimit(AppContext.mAppContext);
                mCacheFinder.deleteCacheOriginFileWhenOutCount(AppContext.mAppContext);
            } catch (Exception e) {
                Logger.e(TAG, "trim cache failed: ", e);
            } finally {
                mRunning.set(false);
            }
        });
    }
}
